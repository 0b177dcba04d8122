/*
 * Loads one page of followers, parses them and passes the list under key "list" with result type
 * 1. The callback is held only through a WeakReference, so the task does not keep the screen
 * reachable while the request runs, and the result is dropped if the screen has been collected.
 * Only FansListActivity and HelloToFansListActivity receive it, both with the same type.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.FansListActivity;
import com.evnelix.more.view.HelloToFansListActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 粉丝信息
 * 
 */
public final class FansListLoadTask extends AsyncTask {

    // 引用的View
    private WeakReference<TaskCallback> callbackRef;

    public FansListLoadTask(TaskCallback iAscTaskCallBack) {
        // Because of this weak wrapping, get() in the post step may return null.
        callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String start = ((String[]) params)[0];
        String size = ((String[]) params)[1];
        ArrayList results = new ArrayList();
        // The first argument is always an empty string; start and size come from params[0] and
        // params[1].
        HttpResult hr = ServerApi.funsList("", start, size);
        // 判断数据是否加载成功
        if (hr.success && hr.statusCode == 200) {
            if (hr.content != null) {
                ResponseParser parser = new ResponseParser();
                results = parser.parseFollowerUsers(hr.content);
            }
        }
        // Empty list on any failure, so the receiver always gets a non-null list from this path.
        return results;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        ArrayList results = (ArrayList) result;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("list", results);
        if (callbackRef != null) {
            // get() is checked for null because the referent may have been collected during the
            // request.
            TaskCallback callback = (TaskCallback) callbackRef.get();
            if (callback != null) {
                if (callback instanceof FansListActivity) {
                    callback.onResult(1, params);
                } else if (callback instanceof HelloToFansListActivity) {
                    callback.onResult(1, params);
                }
            }
        }
    }
}
