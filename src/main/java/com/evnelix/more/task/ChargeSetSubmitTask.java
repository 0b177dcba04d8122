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
 * 提交个性签名和通话收费设置
 * 
 */
public final class ChargeSetSubmitTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    public ChargeSetSubmitTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    /**
     * params: audio charge id, video charge id, voice switch, video switch, signature, avatar URL.
     * The result map holds the errno ("errno", -1 when the request failed) and the server's
     * content text.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // Needs at least six strings in this order. Fewer throw ArrayIndexOutOfBoundsException.
        String[] args = (String[]) params;
        Map<String, Object> results = new HashMap<String, Object>();
        // These defaults stand when the request fails or the reply is not JSON: errno -1 and empty
        // content.
        int errno = -1;
        String content = "";
        HttpResult hr = ServerApi.setCallCharge(args[0], args[1], args[2], args[3], args[4], args[5]);
        if (hr.success && hr.statusCode == 200 && hr.content != null) {
            try {
                JSONObject jo = new JSONObject(hr.content);
                errno = jo.optInt("errno", -1);
                content = jo.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // errno goes in boxed as an Integer, unlike AvatarUploadTask's text code.
        results.put("errno", errno);
        results.put("content", content);
        return results;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        if (callback != null) {
            // Result type 4. The map is never null.
            callback.onResult(4, (Map<String, Object>) result);
        }
    }
}
