/*
 * Background task that uploads the device token given as the first string and hands the outcome to
 * the callback under the key resultStr, with resultType as the task type.
 */
package com.evnelix.nearby.task;

import android.text.TextUtils;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

public final class StringFetchTask extends AsyncTask {

	private int resultType = -1;
	private TaskCallback callback = null;

	@Override
	protected final Object doInBackground(Object[] os) {
		String[] args = (String[]) os;
		String resultStr = null;
		String deviceToken = args[0];
		// An empty or null token skips the request and yields an empty string. A failed or non-200
		// request yields null instead, so callers can tell the two cases apart.
		if (TextUtils.isEmpty(deviceToken)) {
			resultStr = "";
		} else {
			HttpHelper.HttpResult response = ServerApi.uploadIosToken(deviceToken);
			if (response.success && response.statusCode == 200) {
				resultStr = response.content;
			}

		}

		return resultStr;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String resultStr = (String) result;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("resultStr", resultStr);
		if (this.callback != null) {
			this.callback.onResult(this.resultType, resultMap);
		}
	}

	public StringFetchTask() {
		this.callback = null;
		this.resultType = -1;
	}

}
