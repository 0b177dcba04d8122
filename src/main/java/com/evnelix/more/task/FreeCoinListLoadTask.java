/*
 * Fetches the earn-coins task list for the client value in params[0], parses it into a List and
 * delivers it under key "result" with result type 4 to any non-null callback. On failure the list
 * is empty. The type is fixed in both the field and the constructor.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免费赚金币列表
 * 
 */
public final class FreeCoinListLoadTask extends AsyncTask {

	// 引用的View
	private TaskCallback callback = null;
	// 结果分发
	private int resultType = 4;

	public FreeCoinListLoadTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
		resultType = 4;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Only params[0] is read; it is passed to the server unchanged.
		String clientappex = ((String[]) params)[0];
		List results = new ArrayList();
		HttpResult hr = ServerApi.taskList(clientappex);
		// 判断数据是否加载成功
		if (hr.success && hr.statusCode == 200) {
			if (hr.content != null) {
				ResponseParser parser = new ResponseParser();
				results = parser.parseTasks(hr.content);
				// The parsed list is logged twice, first in full and then as a count.
				AppLogs.logWarnWithTag("chenhao", "免费赚金币列表为="+results);
				AppLogs.logWarnWithTag("chenhao", "免费赚金币列表为="+results.size());

			}
		}
		// The new ArrayList comes back untouched when the request fails or the content is null.
		return results;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// 结果分发
		List results = (List) result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("result", results);
		if (callback != null) {
			callback.onResult(resultType, params);
		}
	}
}
