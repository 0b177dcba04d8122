package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 取消拉黑
 * 
 */
public final class CancelBlackListTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    public CancelBlackListTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    /**
     * params[0] is the target user id. Only the server side is changed here; the caller removes
     * the local blacklist entry once the result says success.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        String tousr = ((String[]) params)[0];
        // Stays false on any HTTP failure, so the callback always gets a plain success flag.
        boolean ret = false;
        HttpResult hr = ServerApi.removeBlack(tousr);
        // 判断数据是否加载成功
        if (hr.success && hr.statusCode == 200) {
            ret = ResponseParser.isSuccess(hr.content);
            AppLogs.logWarnWithTag("chenhao", "取消拉黑" + hr.content);
        }
        return ret;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        Map<String, Object> params = new HashMap<String, Object>();
        // doInBackground always returns a Boolean, so this cast holds.
        params.put("suc", (Boolean) result);
        if (callback != null) {
            // Posted with type 3 even on failure. Read "suc" to learn the outcome.
            callback.onResult(3, params);
        }
    }
}
