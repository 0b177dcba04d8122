package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步钱包余额(金币、积分)
 * 
 */
public final class PurseSyncTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    // 结果分发
    private int resultType;

    public PurseSyncTask(TaskCallback iAscTaskCallBack, int resultType) {
        callback = iAscTaskCallBack;
        this.resultType = resultType;
    }

    /**
     * params[0] names the balances wanted, comma separated ("goldcoin,jifen"). The result is the
     * reply's data object, null when the request failed.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // params is cast per element, so any Object[] with a String first works, not only a
        // String[].
        String type = (String) params[0];
        HttpResult hr = ServerApi.creditRecords(type);
        if (hr.success && hr.statusCode == 200 && hr.content != null) {
            return ResponseParser.parseDataObject(hr.content);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        Map<String, Object> params = new HashMap<String, Object>();
        // A null result still adds the "result" key, mapped to null. The callback must check for
        // it.
        params.put("result", (JSONObject) result);
        if (callback != null) {
            // The caller chooses the type, so one callback can tell several syncs apart.
            callback.onResult(resultType, params);
        }
    }
}
