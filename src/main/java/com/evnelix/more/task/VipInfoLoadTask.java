/*
 * Fetches VIP info and caches the raw JSON under "VIP_INFOS" in shared preferences, but only when
 * errno is 0. The outcome goes as a Boolean under key "suc" with type 1 to any non-null callback.
 */
package com.evnelix.more.task;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.common.util.ConstellationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员信息
 * 
 */
public final class VipInfoLoadTask extends AsyncTask {

	// 引用的View
	private TaskCallback callback = null;

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchVipInfo();
	}

	public VipInfoLoadTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
	}

	private static Boolean fetchVipInfo() {
		HttpResult hr = ServerApi.vipInfo();
		if (hr.success && hr.statusCode == 200 && hr.content != null
				&& !ConstellationUtils.isBlank(hr.content)) {
			AppLogs.logWarnWithTag("sunlei", "VIP信息" + hr.content);
			try {
				JSONObject baseObj = new JSONObject(hr.content);
				// For example, {"errno":0,...} is saved and gives true; {"errno":3}, or a body
				// with no errno, saves nothing and gives false.
				if (baseObj.has("errno") && baseObj.getInt("errno") == 0) {
					SharePreferenceHelp.getInstance(ApplicationBase.instance)
							.setStringValue("VIP_INFOS", hr.content);
					// Reached only after the body has been stored.
					return true;
				}
			} catch (JSONException e) {
			}
		}
		// Also the result when the body is not valid JSON, since the exception is caught above.
		return false;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// 结果分发
		Boolean results = (Boolean) result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("suc", results);
		if (callback != null) {
			callback.onResult(1, params);
		}
	}
}
