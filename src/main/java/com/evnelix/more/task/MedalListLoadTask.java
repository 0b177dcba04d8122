/*
 * Loads the medal list for the user in params[0] and delivers it under key "list" with the result
 * type given to the constructor. Unlike the sibling tasks it does not check the success flag, and
 * it leaves the result null, not an empty list, when the status is not 200 or the content is
 * blank. Delivery goes to MyInfoActivity, UserInfoDetailActivity or GetMedalListActivity through
 * three separate if checks.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.entity.MedalEntity;
import com.evnelix.more.view.MyInfoActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.view.activity.GetMedalListActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取勋章列表
 * 
 */
public final class MedalListLoadTask extends AsyncTask {
	/**
	 * Held by a strong reference; when it is null, nothing is delivered.
	 */
	private TaskCallback callback = null;
	// 结果分发
	private int resultType = 0;

	/**
	 * rtype lets each screen pick the type it will see in onResult.
	 */
	public MedalListLoadTask(TaskCallback iAscTaskCallBack, int rtype) {
		callback = iAscTaskCallBack;
		resultType = rtype;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String uid = ((String[]) params)[0];
		List<MedalEntity> results = null;
		HttpResult hr = ServerApi.medalList(uid);
		// A status of 200 with a blank body also leaves results null.
		if (hr.statusCode == 200 && !ConstellationUtils.isBlank(hr.content)) {
			String result = hr.content;
			if (!ConstellationUtils.isBlank(result)) {
				ResponseParser parser = new ResponseParser();
				results = parser.parseMedals(result);
			}
		}
		return results;
	}

	@Override
	protected final void onPostExecute(Object result) {
		List<MedalEntity> results = (List<MedalEntity>) result;
		super.onPostExecute(results);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("list", results);
		if (callback != null) {
			if (callback instanceof MyInfoActivity) {
				callback.onResult(resultType, params);
			}
			if (callback instanceof UserInfoDetailActivity) {
				callback.onResult(resultType, params);
			}
			if (callback instanceof GetMedalListActivity) {
				callback.onResult(resultType, params);
			}
		}
	}

}
