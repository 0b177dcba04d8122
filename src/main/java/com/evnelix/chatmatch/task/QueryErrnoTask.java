/*
 * Calls ServerApi.quitChat off the main thread and passes the errno from the reply to a callback
 * with code 2, in a map keyed result. The callback is held weakly, so the task does not keep its
 * owner alive; if the owner has been collected by the time the result arrives, the result is
 * dropped.
 */
package com.evnelix.chatmatch.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class QueryErrnoTask extends AsyncTask {
	private WeakReference<TaskCallback> callbackRef;

	@Override
	protected final void onPostExecute(Object result) {
		Integer errno = (Integer)result;
		if (this.callbackRef != null) {
			TaskCallback callback = this.callbackRef.get();
			if (callback != null) {
				Map<String, Object> retMap = new HashMap<String, Object>();
				retMap.put("result", errno);
				callback.onResult(2, retMap);
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return queryErrno();
	}

	public QueryErrnoTask(TaskCallback iAscTaskCallBack) {
		this.callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
	}

	/**
	 * Returns the server errno, or -1 when the request fails, the status is not 200, the body is
	 * blank or cannot be parsed, or the reply has no errno; a server errno of -1 therefore looks
	 * the same as a failure.
	 */
	private static Integer queryErrno() {
		HttpHelper.HttpResult httpResult = ServerApi.quitChat();
		if (httpResult.success
				&& httpResult.statusCode == HttpURLConnection.HTTP_OK
				&& !ConstellationUtils.isBlank(httpResult.content)) {
			AppLogs.logWarnWithTag("zhaopei", ""+ httpResult.content);
			try {
				JSONObject jsonObject = new JSONObject(httpResult.content);
				if (jsonObject.has("errno")) {
					return jsonObject.getInt("errno");
				}
			} 
			catch (Exception e) {
			}
		}
		return -1;
	}
}
