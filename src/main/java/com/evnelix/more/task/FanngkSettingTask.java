/*
 * Submits feedback text together with a contact value and returns the raw response body, or null
 * when the request fails or the status is not 200. The body is passed under key "result" with
 * result type 1, but only when the callback is a SetFanngkActivity.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.activity.SetFanngkActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交反馈
 * 
 */
public final class FanngkSettingTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    public FanngkSettingTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String result = null;
        // params[0] is the feedback text and params[1] the contact; sendFeedback takes them the
        // other way round, contact first.
        String info = ((String[]) params)[0];
        String contact = ((String[]) params)[1];
        HttpResult hr = ServerApi.sendFeedback(contact, info);
        // 判断数据是否加载成功
        if (hr.success && hr.statusCode == 200) {
            result = hr.content;
        }
        // A null result, not an empty string, marks failure, so the receiver has to check for
        // null.
        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        String results = (String) result;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", results);
        if (callback != null && callback instanceof SetFanngkActivity) {
            callback.onResult(1, params);
        }
    }
}
