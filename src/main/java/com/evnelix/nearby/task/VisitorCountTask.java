/*
 * Background task that asks the server for the number of new visitors, parses it with
 * ResponseParser, and delivers it as a string under the key visitorNum with task type 2.
 */
package com.evnelix.nearby.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.user.api.UserFacade;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于获取访问数量的任务
 * 
 */
public final class VisitorCountTask extends AsyncTask {

	private int taskType = 0;
	UserFacade userApi = new UserFacade();
	/**
	 * Held weakly so a pending task does not keep the callback alive; if the callback has been
	 * collected by the time onPostExecute runs, the result is dropped.
	 */
	private WeakReference<TaskCallback> callbackRef;

	@Override
	protected final Object doInBackground(Object[] objects) {
		// Stays "0" when the request fails or the status is not 200.
		String result = "0";
		HttpHelper.HttpResult response = ServerApi.visitorNewCount();
		if (response.success && response.statusCode == 200) {
			ResponseParser parser = new ResponseParser();
			result = parser.parseVisitorCount(response.content);
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String r = (String) result;

		 Map<String, Object> resultMap = new HashMap<String, Object>();
		 resultMap.put("visitorNum", r);
		if (callbackRef != null) {
			TaskCallback callback = callbackRef.get();
			if (callback != null) {
				callback.onResult(taskType, resultMap);
			}
		}
	}

	public VisitorCountTask(TaskCallback iAscTaskCallBack) {
		callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
		taskType = 2;
	}
}
