/*
 * Loads one user's details from the server in the background, given the user id and two
 * coordinates as strings. The parsed UserInfo is persisted and then handed to a weakly held
 * callback under "userInfo", using the task id given at construction.
 */
package com.evnelix.nearby.task;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class NearbyUserDetailTask extends AsyncTask {
	private int taskId = 0;
	private WeakReference<TaskCallback> callbackRef;
	UserFacade userStore;

	/**
	 * 获取附近的人的详细信息
	 */
	public NearbyUserDetailTask(TaskCallback iAscTaskCallBack, int taskId) {
		userStore = new UserFacade();
		callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
		this.taskId = taskId;
	}

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] is the user id. params[1] and params[2] go through Double.parseDouble, so
        // non-numeric text throws NumberFormatException on the worker thread.
        String[] paramArray = (String[]) params;
        // 根据用户id获取用户详细信息
        HttpResult requestCallBackInfo = ServerApi.getUserInfo(paramArray[0],
                Double.valueOf(Double.parseDouble(paramArray[1])),
                Double.valueOf(Double.parseDouble(paramArray[2])));
        UserInfo userInfo = null;
        // If the request fails or is not a 200, userInfo stays null and the callback receives a
        // null "userInfo".
        if (requestCallBackInfo.success && requestCallBackInfo.statusCode == 200) {
            ResponseParser resp = new ResponseParser();
            AppLogs.logWarnWithTag("zhaopei", "服务器返回用户详情:" + requestCallBackInfo.content);
            userInfo = resp.parseUserInfo(requestCallBackInfo.content);
            // 持久化用户信息
            if (userInfo != null) {
                // max_pictrues is stored in preferences before the whole record is saved through
                // UserFacade; both steps run on the background thread.
                SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("max_pictrues",
                        userInfo.getMax_pictrues());
                UserFacade.saveUserInfo(userInfo);
            }
        }
        return userInfo;
    }

    @Override
    protected void onPostExecute(Object result) {
        UserInfo userinfo = (UserInfo) result;
        Map<String, Object> resMap = new HashMap<String, Object>();
        resMap.put("userInfo", userinfo);
        // The result is dropped if the callback has already been garbage collected.
        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onResult(taskId, resMap);
            }
        }
    }
}
