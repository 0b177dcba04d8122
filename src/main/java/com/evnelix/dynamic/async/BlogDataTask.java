/*
 * Requests ServerApi.userPermission with an empty argument on a background thread and hands the
 * response body to the callback as "resultStr" under code 1. The body is kept only when the
 * request succeeded with status 200, and a blank result is replaced by an empty string.
 */
package com.evnelix.dynamic.async;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

public final class BlogDataTask extends AsyncTask {
	private TaskCallback callback = null;
	@Override
	protected final Object doInBackground(Object[] params) {
		String resultStr = null;
		HttpResult requestCallBackInfo = ServerApi.userPermission("");
		if (requestCallBackInfo.success) {
			if (requestCallBackInfo.statusCode == 200) {
				resultStr = requestCallBackInfo.content;
			}
		} 
		if (ConstellationUtils.isBlank(resultStr)) {
			resultStr = "";
		}
		return resultStr;
	}

	@Override
	protected final void onPostExecute(Object objResult) {
		String resultStr = (String) objResult;
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("resultStr", resultStr);
		// With a null callback the result is dropped without any error.
		if (null != callback) {
			callback.onResult(1, data);
		}
	}

	public BlogDataTask(TaskCallback callback) {
		this.callback = callback;
	}

}
