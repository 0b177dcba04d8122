/*
 * Asks the server to delete one blog via ServerApi.deleteBlog, using the first parameter, and
 * forwards the response body to the screen that started it. The body is kept only for a successful
 * status-200 response, and a blank one becomes an empty string. The result code depends on the
 * callback type: 1 for MyBlogActivity and PrivatevideosActivity, 2 for DynamicActivity.
 */
package com.evnelix.dynamic.async;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.dynamic.view.DynamicActivity;
import com.evnelix.dynamic.view.MyBlogActivity;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.privatevideos.activity.PrivatevideosActivity;

import java.util.HashMap;
import java.util.Map;

public final class FetchTextTask extends AsyncTask {
	private TaskCallback callback = null;
	@Override
	protected final Object doInBackground(Object[] params) {
		String[] param = java.util.Arrays.copyOf(params, params.length, String[].class);
		String result = param[0];
		String resultStr = null;
		HttpResult requestCallBackInfo = ServerApi.deleteBlog(result);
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
		// A callback of any other type gets no result at all.
		if (null != callback && callback instanceof MyBlogActivity) {
			callback.onResult(1, data);
		}else if (null != callback && callback instanceof DynamicActivity) {
			callback.onResult(2, data);
		}else if (null != callback && callback instanceof PrivatevideosActivity) {
			callback.onResult(1, data);
		}
	}

	public FetchTextTask(TaskCallback callback) {
		this.callback = callback;
	}

}
