/*
 * Commits an order using two values from params and returns the raw response body, or an empty
 * string when the request fails. The body goes under key "result". A PayDialogActivity receives it
 * with that class's resultTaskId, and any other non-null callback receives it with type 10.
 */
package com.evnelix.more.task;

import com.evnelix.common.activity.PayDialogActivity;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取结果
 * 
 */
public final class PayResultTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    // 结果分发
    private int resultType = 10;

    public PayResultTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
        resultType = 10;

    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String result = "";
        String usr = ((String[]) params)[0];
        String psd = ((String[]) params)[1];
        // The last two arguments are always empty strings; only params[0] and params[1] vary.
        HttpResult hr = ServerApi.commitOrder(usr, psd, "", "");

        if (hr.success && hr.statusCode == 200) {
            if (hr.content != null) {
                result = hr.content;
            }
        }
        // An empty string, never null, marks failure.
        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        String results = (String) result;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", results);
        if (callback != null) {
            // PayDialogActivity supplies its own id, so the fixed type 10 is used only for other
            // callbacks.
            if (callback instanceof PayDialogActivity) {
                callback.onResult(PayDialogActivity.resultTaskId, params);
            } else
                callback.onResult(resultType, params);
        }
    }
}
