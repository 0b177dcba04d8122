/*
 * Sends a follow request for one user id in the background, reads errno, isfollowed and content
 * from the JSON reply, and passes them to the callback as strings. fetchFollowStatus always
 * returns a three-element array and fills in defaults when something fails, so onPostExecute can
 * index it without checks.
 */
package com.evnelix.nearby.task;

import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.view.UserInfoDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FollowStatusTask extends AsyncTask {
    private TaskCallback callback = null;

    public FollowStatusTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] paramArray = (String[]) params;
        return fetchFollowStatus(paramArray);
    }

    @Override
    protected void onPostExecute(Object result) {
        String[] resultStr = (String[]) result;
        Map<String, Object> resMap = new HashMap<String, Object>();
        // All three values arrive as strings, for example errno "-1" and isfollowed "-1" when
        // nothing was parsed.
        resMap.put("errno", resultStr[0]);
        resMap.put("isfollowed", resultStr[1]);
        resMap.put("content", resultStr[2]);
        if (callback != null) {
            // UserInfoDetailActivity gets code 1 and NewChatActivity gets code 13; any other
            // callback is ignored.
            if (callback instanceof UserInfoDetailActivity) {
                callback.onResult(1, resMap);
            } else if (callback instanceof NewChatActivity) {
                callback.onResult(13, resMap);
            }
        }
    }

    private static String[] fetchFollowStatus(String... params) {
        // These defaults, -1 and "", are reported when the request fails, when errno is absent, or
        // when JSON parsing throws.
        int errno = -1;
        String content = "";
        int isfollowed = -1;
        String id = params[0];

        HttpResult requestCallBackInfo = ServerApi.addFollow(id);
        if (requestCallBackInfo.success && requestCallBackInfo.statusCode == 200) {
            try {
                JSONObject jsonObj = new JSONObject(requestCallBackInfo.content);
                // Values are read only when errno is present. If content or isfollowed is then
                // missing, the getter throws JSONException, and values assigned before the throw
                // are kept; for example errno is set while isfollowed stays -1.
                if (jsonObj.has("errno")) {
                    errno = jsonObj.getInt("errno");
                    content = jsonObj.getString("content");
                    isfollowed = jsonObj.getInt("isfollowed");
                }
            } catch (JSONException e) {
            }
        }
        String[] result = new String[3];
        result[0] = String.valueOf(errno);
        result[1] = String.valueOf(isfollowed);
        result[2] = content;
        return result;
    }

}
