/*
 * Sends a claim request for the errno value in params[0] and reports whether the server accepted
 * it, as a Boolean under key "result" with result type 7. A transport failure or a non-200 status
 * gives false without parsing the body. Any non-null callback is notified, whatever its type.
 */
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
 * 领取
 * 
 */
public final class ClaimRewardTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    // 结果分发
    private int resultType = 7;

    public ClaimRewardTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
        // Sets resultType to 7 again, the same as its initializer, so every claim reports under
        // type 7.
        resultType = 7;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean ret = false;
        String errno = ((String[]) params)[0];
        HttpResult hr = ServerApi.claimReward(errno);
        // 判断数据是否加载成功
        if (hr.success && hr.statusCode == 200) {
            ResponseParser parser = new ResponseParser();
            // The parser decides success from the body, and that answer is both logged and
            // returned.
            ret = parser.isSuccess(hr.content);
            AppLogs.logWarnWithTag("chenhao", "领取是否成功=" + ret);
            if (ret) {
                return ret;
            }

        }
        // Reached with false after any HTTP failure, or with the parser's false answer.
        return ret;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        Boolean results = (Boolean) result;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", results);
        if (callback != null) {
            callback.onResult(resultType, params);
        }
    }
}
