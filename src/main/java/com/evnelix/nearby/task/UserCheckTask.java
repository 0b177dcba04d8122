/*
 * Removes a follow for one user id in the background and reports a "suc" flag to the callback.
 * UserInfoDetailActivity receives code 5, FocusListActivity receives code 2, and other callbacks
 * receive nothing.
 */
package com.evnelix.nearby.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.more.view.FocusListActivity;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.view.UserInfoDetailActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 取消关注
 * 
 */
public final class UserCheckTask extends AsyncTask {
	private TaskCallback callback = null;

	public UserCheckTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
	}

    @Override
    protected Object doInBackground(Object[] params) {
        String[] paramArray = (String[]) params;
        String ui = paramArray[0];
        // Long.parseLong throws NumberFormatException for a non-numeric id, so the caller must
        // pass digits.
        HttpResult serverInfo = ServerApi.removeFollow(Long.parseLong(ui));
        boolean suc = false;
        // Success requires both a 200 response and a body that ResponseParser.isSuccess accepts;
        // any other outcome reports false.
        if (serverInfo.success && serverInfo.statusCode == 200) {
            ResponseParser resp = new ResponseParser();
            suc = resp.isSuccess(serverInfo.content);
        }
        return suc;
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean suc = (Boolean) result;
        Map<String, Object> resMap = new HashMap<String, Object>();
        resMap.put("suc", suc);
        if (callback != null) {
            if (callback instanceof UserInfoDetailActivity) {
                callback.onResult(5, resMap);
            } else if (callback instanceof FocusListActivity) {
                callback.onResult(2, resMap);
            }
        }
    }

}
