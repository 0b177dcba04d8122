package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 给粉丝打招呼
 * 
 */
public final class InviteTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    public InviteTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    /**
     * params[0] is the JSON array text of the chosen fans' user ids. The result map holds the
     * errno ("result", -1 when the request failed) and the server's content text.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // Sent as is, e.g. ["101","102"]. Nothing here checks that it is valid JSON.
        String useridlist = ((String[]) params)[0];
        Map<String, Object> results = new HashMap<String, Object>();
        int errno = -1;
        String content = "";
        HttpResult hr = ServerApi.greetFollowers(useridlist);
        if (hr.success && hr.statusCode == 200 && hr.content != null) {
            try {
                JSONObject jo = new JSONObject(hr.content);
                errno = jo.optInt("errno", -1);
                content = jo.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The key is "result" here, not "errno" as in ChargeSetSubmitTask. Readers must use this
        // key.
        results.put("result", errno);
        results.put("content", content);
        return results;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        if (callback != null) {
            // Result type 6. The map is never null; errno -1 marks a failed request or an
            // unparsable reply.
            callback.onResult(6, (Map<String, Object>) result);
        }
    }
}
