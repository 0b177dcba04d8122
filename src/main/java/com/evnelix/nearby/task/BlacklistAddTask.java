/*
 * Adds a user to the blacklist on the server in the background. On success it broadcasts the
 * com.evnelix.friend.black.action intent with the user id, then reports the outcome to the
 * callback as a "suc" flag. The result code is chosen by the callback's class.
 */
package com.evnelix.nearby.task;

import android.content.Intent;

import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.view.UserInfoDetailActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 加入黑名单
 * 
 */
public final class BlacklistAddTask extends AsyncTask {
	private TaskCallback callback = null;
	/**
	 * Set in doInBackground and read in onPostExecute, where it becomes the broadcast's "userid"
	 * extra.
	 */
	private String userId = "";

	public BlacklistAddTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;

	}

    @Override
    protected Object doInBackground(Object[] params) {
        String[] paramArray = (String[]) params;
        userId = paramArray[0];
        HttpResult serverInfo = ServerApi.addBlack(ConstellationUtils.parseLongOrZero(userId));
        boolean suc = false;
        // Success requires both a 200 response and a body that ResponseParser.isSuccess accepts;
        // anything else reports false.
        if (serverInfo.success && serverInfo.statusCode == 200) {
            ResponseParser resp = new ResponseParser();
            suc = resp.isSuccess(serverInfo.content);
        }
        return suc;
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean suc = (Boolean) result;
        if (suc) {
            Intent i = new Intent("com.evnelix.friend.black.action");
            i.putExtra("userid", userId);
            // 广播该用户已加入黑名单
            ApplicationBase.instance.sendBroadcast(i);
        }
        Map<String, Object> resMap = new HashMap<String, Object>();
        resMap.put("suc", suc);
        if (callback != null) {
            // These are two independent checks: UserInfoDetailActivity gets code 4 and
            // NewChatActivity gets code 2. Any other callback receives nothing.
            if (callback instanceof UserInfoDetailActivity) {
                callback.onResult(4, resMap);
            }
            if (callback instanceof NewChatActivity) {
                callback.onResult(2, resMap);
            }
        }
    }
}
