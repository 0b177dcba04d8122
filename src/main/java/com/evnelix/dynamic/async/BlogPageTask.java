/*
 * Takes four string parameters in order: user id, start, limit, and a fourth value passed as the
 * last argument of ServerApi.blogList. Start and limit are converted to ints before the request.
 * Only the body of a successful status-200 response is kept.
 */
package com.evnelix.dynamic.async;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one page of the user's blogs and passes the raw body back to the callback with code 0.
 */
public final class BlogPageTask extends AsyncTask {
	private TaskCallback callback = null;
	@Override
	protected final Object doInBackground(Object[] params) {
		String[] param = java.util.Arrays.copyOf(params, params.length, String[].class);
		String userId = param[0];
		// The converted values go to blogList without any range check.
		int start = ConstellationUtils.parseIntegerOrMinusOne(param[1]);
		int limit = ConstellationUtils.parseIntegerOrMinusOne(param[2]);
		String baby = param[3];
		String resultStr = null;
		HttpResult requestCallBackInfo = ServerApi.blogList(userId,start,limit,baby);
		if (requestCallBackInfo.success) {
			if (requestCallBackInfo.statusCode == 200) {
				resultStr = requestCallBackInfo.content;
			}
		} 
		// A failed or non-200 response leaves resultStr null, and a blank result is replaced by an
		// empty string before it is returned.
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
		if (null != callback) {
			callback.onResult(0, data);
		}
	}

	public BlogPageTask(TaskCallback callback) {
		this.callback = callback;
	}

}
