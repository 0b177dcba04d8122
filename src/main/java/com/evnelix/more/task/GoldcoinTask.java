package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置通话收费金币
 * 
 */
public final class GoldcoinTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    public GoldcoinTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    /**
     * params[0] is the id of the chosen call charge; it is sent as the voice charge id, the other
     * fields go empty.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // The caller passes a String[]. Another array type fails the cast.
        String cid = ((String[]) params)[0];
        // False unless the request succeeded and the reply reports success.
        boolean ret = false;
        HttpResult hr = ServerApi.setCallCharge(cid, "", "", "", "", "");
        if (hr.success && hr.statusCode == 200) {
            ret = ResponseParser.isSuccess(hr.content);
        }
        return ret;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        Map<String, Object> params = new HashMap<String, Object>();
        // The map always carries "suc", and the task posts type 3 on failure too.
        params.put("suc", (Boolean) result);
        if (callback != null) {
            callback.onResult(3, params);
        }
    }
}
