/*
 * Fetches the wallet menu and stores the raw body under "mypurseMenu" through SharedPrefsHelper.
 * It reports a Boolean under key "suc" with MyWalletActivity.menuTaskId, and only a
 * MyWalletActivity callback is notified.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.MyWalletActivity;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取钱包菜单
 * 
 */
public final class WalletMenuCacheTask extends AsyncTask{

	// 引用的View
	private TaskCallback callback = null;

	public WalletMenuCacheTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Holds the body only so it can be saved; the Boolean, not this text, is returned.
		String result = "";
		Boolean seccess = false;
		HttpResult hr = ServerApi.purseMenu();

		// 判断数据是否加载成功
		if (hr.success && hr.statusCode == 200) {
			if (hr.content != null) {
				result = hr.content;
				// Saved only when the content is non-null, so a failure keeps the previous cached
				// menu.
				SharedPrefsHelper.saveString("mypurseMenu", result);
				seccess = true;
			}
		}
		// True only after the save above; false for any failed or empty response.
		return seccess;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// 结果分发
		Boolean seccess = (Boolean) result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("suc", seccess);
		// Uses the activity's own task id so that it can tell this result apart in its onResult.
		if (callback != null&&callback instanceof MyWalletActivity) {
			callback.onResult(MyWalletActivity.menuTaskId, params);
		}
	}

}
