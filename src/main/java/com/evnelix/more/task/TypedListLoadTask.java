/*
 * Loads the list for the type given in params[0] through callCharge and parses it using that same
 * type. It delivers both the type and the list, under keys "type" and "result", with result type 1
 * to any non-null callback.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按类型加载列表
 * 
 */
public final class TypedListLoadTask extends AsyncTask {

	// 引用的View
	private TaskCallback callback;
	// 结果分发
	private int resultType = 1;
	/**
	 * Set in the background step and read in the post step, so the post step reports the type of
	 * this run.
	 */
	private String type = "";

	public TypedListLoadTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
		resultType = 1;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The same params[0] is read again for the request and the parser rather than reusing this
		// field.
		type = ((String[]) params)[0];
		List results = new ArrayList();
		HttpResult hr = ServerApi.callCharge(((String[]) params)[0]);
		// 判断数据是否加载成功
		if (hr.success && hr.statusCode == 200) {
			if (hr.content != null) {
				ResponseParser parser = new ResponseParser();
				// The parser also receives the type, so it can shape entries per type.
				results = parser.parseCallChargeList(hr.content, ((String[]) params)[0]);
			}
		}
		return results;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// 结果分发
		List results = (List) result;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("result", results);
		if (callback != null) {
			callback.onResult(resultType, params);
		}
	}

}
