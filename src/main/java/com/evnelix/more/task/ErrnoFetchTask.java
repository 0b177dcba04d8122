/*
 * Sends a register-gift claim with params[0] and pulls the integer errno field out of the JSON
 * response. The value goes to any non-null callback under key "errno" with result type 1. Every
 * failure path gives -1: a bad status, a blank body, a missing field or a parse exception.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发起请求并返回结果中的errno，失败时为-1
 */
public final class ErrnoFetchTask extends AsyncTask {
	
	/**
	 * 引用的View
	 */
	private TaskCallback callback;
	
	public ErrnoFetchTask(TaskCallback iAscTaskCallBack) {
		this.callback = iAscTaskCallBack;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchErrno((String[]) params);
	}
	
	/**
	 * Needs at least one entry in params; only params[0] is sent.
	 */
	private static Integer fetchErrno(String... params) {
		HttpResult hr = ServerApi.claimRegisterGift(params[0]);
		if (hr.success && hr.statusCode == 200 && hr.content != null) {
			try {
				if (!ConstellationUtils.isBlank(hr.content)) {
					JSONObject docsss = new JSONObject(hr.content);
					if (docsss.has("errno")) {
						final int errno = docsss.getInt("errno");
						return errno;
					}
				}
			} catch (Exception e) {
			}
		}
		// For example, a 500 status, a blank body or a body such as {"ok":1} all end here with -1.
		return -1;
	}

	@Override
	protected final void onPostExecute(Object result) {
		//结果分发
		Integer errno = (Integer) result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("errno", errno);
		if (callback != null) {
			callback.onResult(1, params);
		}
	}

}
