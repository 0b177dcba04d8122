/*
 * Asks the server to remove a user from the blacklist. When the server reports success, it also
 * removes that user from the local blacklist through UserFacade. The local removal depends on the
 * server's answer, so a failed request leaves the local list untouched.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.BlackListActivity;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.user.api.UserFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * 解除和别人的黑名单关系
 * 
 */
public final class RemoveBlackListTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    public RemoveBlackListTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] is the target user id, used for both the server call and the local removal.
        String tousr = ((String[]) params)[0];
        boolean ret = false;
        HttpResult hr = ServerApi.removeBlack(tousr);
        // 判断数据是否加载成功
        if (hr.success && hr.statusCode == 200) {
            ResponseParser parser = new ResponseParser();
            // isSuccess reads the body, and false skips the local change.
            ret = parser.isSuccess(hr.content);
            AppLogs.logWarnWithTag("chenhao", "删除成功" + hr.content);
            if (ret) {
                UserFacade pAImpl = new UserFacade();
                // Runs only after the server has confirmed the removal.
                pAImpl.removeFromBlacklist(tousr);
                return ret;
            }

        }
        // False after any HTTP failure or a negative parser answer.
        return ret;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        Boolean results = (Boolean) result;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("suc", results);
        // Delivered under key "suc" with result type 2 to a BlackListActivity, and with result
        // type 6 to a UserInfoDetailActivity (its remove-from-blacklist button).
        if (callback != null && callback instanceof BlackListActivity) {
            callback.onResult(2, params);
        } else if (callback instanceof UserInfoDetailActivity) {
            // This branch has no null check, but instanceof is false for null, so a null callback
            // gets nothing.
            callback.onResult(6, params);
        }
    }
}
