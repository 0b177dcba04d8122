/*
 * Fetches the product list as raw text, stores it in default preferences under "rechargelist" and
 * passes it under key "result" with type 9 to any non-null callback. On failure it returns "" and
 * leaves the stored copy unchanged.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取充值列表
 * 
 */
public final class RechargeListLoadTask extends AsyncTask {

	// 引用的View
	private TaskCallback callback = null;

	// 结果分发
	private int resultType = 9;

	public RechargeListLoadTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
		resultType = 9;

	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String result = "";

		HttpResult hr = ServerApi.productList();

		// 判断数据是否加载成功
		if (hr.success && hr.statusCode == 200) {
			if (hr.content != null) {
				result = hr.content;
				// commit() writes synchronously, which is acceptable here because this runs in the
				// background step.
				ApplicationBase.defaultPrefs.edit()
						.putString("rechargelist", result).commit();
			}
		}
		// Holds the fresh body on success, otherwise the empty string it started as.
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// 结果分发
		String results = (String) result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("result", results);
		if (callback != null) {
			callback.onResult(resultType, params);
		}
	}
}
