/*
 * Background task that sends the first string to ServerApi.rejectWatch and passes the server's
 * errno and content back to the callback as task type 2. The worker step writes the two fields.
 * onPostExecute runs after it and copies them into a map under the keys errno and content. The
 * value returned by doInBackground is not used.
 */
package com.evnelix.nearby.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CancelGuardTask extends AsyncTask {

	private TaskCallback callback;

	@Override
	protected final Object doInBackground(Object[] params) {
		String[] args = (String[]) params;
		return this.removeGuard(args);
	}

	@Override
	protected final void onPostExecute(Object result) {

		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("errno", this.errno);
		resultMap.put("content", this.content);

		if (this.callback != null) {
			this.callback.onResult(2, resultMap);
		}
	}

	public CancelGuardTask(TaskCallback iAscTaskCallBack) {
		this.callback = iAscTaskCallBack;
	}

	/**
	 * These defaults are reported when the request fails, the status is not 200, the body is
	 * blank, errno is absent, or parsing throws.
	 */
	private int errno = -1;
	private String content = "";

	private Void removeGuard(String... params) {

		HttpHelper.HttpResult res = ServerApi.rejectWatch(params[0]);
		if (res.success && res.statusCode == 200) {
			AppLogs.logWarnWithTag("zhangsan", "解除别人对我的守护返回:" + res.content);
			try {
				if (!ConstellationUtils.isBlank(res.content)) {
					JSONObject json = JsonUtils.parseJsonObject(res.content);
					if (json != null) {
						if (json.has("errno")) {
							this.errno = json.getInt("errno");
							// If getInt succeeds but this call throws, errno keeps the server
							// value while content stays empty.
							this.content = json.getString("content");
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

}
