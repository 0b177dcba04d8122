/*
 * Fetches one page of the blacklist from the server, parses it into UserBaseInfo entries and
 * passes the list to the callback under key "list" with result type 1. The background step always
 * returns a list, which is empty when the request fails or the body is null, so the post step
 * never casts null. Only a callback that is a BlackListActivity is notified; any other callback
 * gets nothing.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.BlackListActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.UserBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 黑名单信息
 * 
 */
public final class BlackListLoadTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    public BlackListLoadTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params must be a String array with the start offset at index 0 and the page size at
        // index 1; both are sent to the server as they are.
        String start = ((String[]) params)[0];
        String size = ((String[]) params)[1];
        ArrayList<UserBaseInfo> results = new ArrayList<UserBaseInfo>();
        HttpResult hr = ServerApi.blackList(start, size);
        // 判断数据是否加载成功
        if (hr.success && hr.statusCode == 200) {
            if (hr.content != null) {
                ResponseParser parser = new ResponseParser();
                results = parser.parseBaseUsers(hr.content);
                AppLogs.logWarnWithTag("chenhao", "黑名单列表信息=" + hr.content);

            }
        }
        // Stays the empty list unless success is set, the status is 200 and the content is
        // non-null.
        return results;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        ArrayList<UserBaseInfo> results = (ArrayList<UserBaseInfo>) result;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("list", results);
        if (callback != null && callback instanceof BlackListActivity) {
            callback.onResult(1, params);
        }
    }
}
