/*
 * Loads the whole followed-users list in one request with no paging values, parses it with
 * parseUserList and passes it under key "list" with result type 1. The params array is not read at
 * all. Any failure gives an empty list. Only a FocusListActivity callback is notified, and it is
 * held by a strong reference for the task's lifetime.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.FocusListActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 关注信息
 * 
 */
public final class FocusListLoadTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    public FocusListLoadTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ArrayList results = new ArrayList();
        HttpResult hr = ServerApi.followList();
        // 判断数据是否加载成功
        if (hr.success && hr.statusCode == 200) {
            if (hr.content != null) {
                ResponseParser parser = new ResponseParser();
                results = parser.parseUserList(hr.content);
            }
        }
        // Empty unless success is set, the status is 200 and the content is non-null.
        return results;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        ArrayList results = (ArrayList) result;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("list", results);
        if (callback != null && callback instanceof FocusListActivity) {
            callback.onResult(1, params);
        }
    }
}
