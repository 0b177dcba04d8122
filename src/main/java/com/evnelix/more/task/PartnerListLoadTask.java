/*
 * Loads partner lists for two screens: the caller's own through myChatters with three values, or
 * another user's through taChatters with one. The callback's type picks both the request and the
 * result type, 1 for MyPartnerActivity and 14 for UserInfoDetailActivity. The parsed list goes
 * under key "list"; on failure it is empty.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.MyPartnerActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.view.UserInfoDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取队友信息
 * 
 */
public final class PartnerListLoadTask extends AsyncTask {

	// 引用的View
	private TaskCallback callback = null;

	public PartnerListLoadTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String[] args = (String[]) params;
		List results = new ArrayList();
		HttpResult hr = null;
		// For MyPartnerActivity, params needs three entries, passed in order.
		if (callback instanceof MyPartnerActivity) {
			hr = ServerApi.myChatters(args[0], args[1], args[2]);
		}
		if (callback instanceof UserInfoDetailActivity) {
			// For UserInfoDetailActivity, only params[0] is used.
			hr = ServerApi.taChatters(args[0]);
		}

		// 判断数据是否加载成功
		if (hr.success && hr.statusCode == 200) {
			if (hr.content != null) {
				ResponseParser parser = new ResponseParser();
				results = parser.parseMyPartners(hr.content);
			}
		}
		return results;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// 结果分发
		List results = (List) result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("list", results);
		if (callback != null) {
			// The same type checks as in the background step choose the result type here.
			if (callback instanceof MyPartnerActivity) {
				callback.onResult(1, params);
			} else if (callback instanceof UserInfoDetailActivity) {
				callback.onResult(14, params);
			}
		}
	}

}
