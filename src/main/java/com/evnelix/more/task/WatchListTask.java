package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.entity.WatchEntity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 守护列表: 0 守护我的, 1 我守护的
 * 
 */
public final class WatchListTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    private int type;

    public WatchListTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    /**
     * params[0] is the list type (Integer): 0 who guards me, 1 whom I guard. The type is also the
     * result type of the callback.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        type = (Integer) params[0];
        // Empty, not null, when the request fails.
        ArrayList<WatchEntity> results = new ArrayList<WatchEntity>();
        HttpResult hr = type == 0 ? ServerApi.watchMe() : ServerApi.myWatch();
        if (hr.success && hr.statusCode == 200 && hr.content != null) {
            ResponseParser parser = new ResponseParser();
            results = parser.parseWatchList(type, hr.content);
        }
        return results;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("list", (ArrayList<WatchEntity>) result);
        if (callback != null) {
            // type was written in doInBackground, so the callback receives the requested list type
            // as its result type.
            callback.onResult(type, params);
        }
    }
}
