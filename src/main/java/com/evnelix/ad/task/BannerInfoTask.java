/*
 * Requests banner data for the given argument in the background and parses the JSON body with Gson
 * into a BannerInfoResponse. The response goes to the callback under the key "result", together
 * with the task id given to the constructor. A failed request, a non-200 status, an empty body or
 * a parse error all yield null.
 */
package com.evnelix.ad.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.evnelix.ad.entity.BannerInfoResponse;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

public final class BannerInfoTask extends AsyncTask {

	private TaskCallback mCallback;
	private int taskId;

	@Override
	protected Object doInBackground(Object[] params) {
		// The task must be run with a String array whose first element is the banner request
		// argument.
		return fetchBannerInfo((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		BannerInfoResponse mBannerInfoResponse = (BannerInfoResponse) result;

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("result", mBannerInfoResponse);

		// The map is sent even when the result is null, so callbacks must handle a missing
		// response.
		if (mCallback != null)
			mCallback.onResult(taskId, paramsMap);
	}

	public BannerInfoTask(TaskCallback callback, int taskId) {
		this.mCallback = callback;
		this.taskId = taskId;
	}

	private static BannerInfoResponse fetchBannerInfo(String... params) {
		BannerInfoResponse mBannerInfoResponse = null;
		HttpHelper.HttpResult httpResult = ServerApi.bannerAd(params[0]);
		if (httpResult.success && httpResult.statusCode == 200) {
			try {
				// An empty body is skipped, so Gson is never asked to parse nothing.
				if (!TextUtils.isEmpty(httpResult.content)) {
					mBannerInfoResponse = new Gson().fromJson(
							httpResult.content, BannerInfoResponse.class);
				}
			} catch (Exception e) {
			}
		}
		return mBannerInfoResponse;
	}
}
