/*
 * Fetches the first guard entries for a target user, replaces that user's locally stored guard
 * rows with them and delivers the list under key "list" with result type 15. The DAO is obtained
 * for the logged-in user id read from shared preferences. The callback is weakly referenced, and
 * only a UserInfoDetailActivity receives the result.
 */
package com.evnelix.more.task;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.user.dao.UserGuardDao;
import com.evnelix.user.model.UserGuardInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 守护信息
 * 
 */
public final class GuardListLoadTask extends AsyncTask {

    // 引用的View
    private WeakReference<TaskCallback> callbackRef;

    public GuardListLoadTask(TaskCallback iAscTaskCallBack) {
        callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] is the target user id, used both in the request and as the key for the stored
        // rows.
        String to = ((String[]) params)[0];
        // Page "0" and size "3" are fixed, so every run asks for the same first page of three.
        String pge = "0";
        String sze = "3";
        ArrayList<UserGuardInfo> results = new ArrayList<UserGuardInfo>();
        HttpResult hr = ServerApi.watchList(to, pge, sze);
        // 判断数据是否加载成功
        if (hr.success && hr.statusCode == 200) {
            if (hr.content != null) {
                // The user id is read only on a successful response, just before the DAO is
                // needed.
                String userId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue(
                        "userid");
                UserGuardDao mDao = UserGuardDao.getInstance(userId);

                ResponseParser parser = new ResponseParser();
                results = parser.parseGuardList(to, hr.content);
                // Old rows for this target are deleted before new ones go in, so a successful
                // response with no entries leaves none stored. A failed request skips this block
                // and leaves the stored rows as they were.
                mDao.delete(to);
                if (results != null && results.size() > 0) {
                    // Rows are inserted one at a time in the order the parser returned them.
                    for (int i = 0; i < results.size(); i++) {
                        mDao.insert(to, results.get(i));
                    }
                }
            }
        }
        return results;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        ArrayList<UserGuardInfo> results = (ArrayList<UserGuardInfo>) result;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("list", results);
        if (callbackRef != null) {
            // Null when the activity has been collected, and then nothing is delivered.
            TaskCallback callback = (TaskCallback) callbackRef.get();
            if (callback != null) {
                if (callback instanceof UserInfoDetailActivity) {
                    callback.onResult(15, params);
                }
            }
        }
    }
}
