/*
 * Calls ServerApi.nextChat with the string passed as the first task parameter and reduces the
 * reply to a Boolean in the background. onPostExecute wraps that Boolean under the key result and
 * reports it to the callback with code 1.
 */
package com.evnelix.chatmatch.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CheckResultTask extends AsyncTask {
	private TaskCallback	callback	= null;
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean createRet = (Boolean)result;
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("result", createRet);
		// With no callback set, the result is discarded.
		if (callback != null) {
			callback.onResult(1, retMap);
		}
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return checkResult((String) params[0]);
	}
	
	/**
	 * True only when the request succeeded with HTTP 200, the body is non-blank and parses as
	 * JSON, and errno equals 0; a missing errno, any other errno or a parse error all give false.
	 */
	private static Boolean checkResult(String... info) {
		HttpHelper.HttpResult httpResult = ServerApi.nextChat(info[0]);
		if (httpResult.success && httpResult.statusCode == HttpURLConnection.HTTP_OK
				&& !ConstellationUtils.isBlank(httpResult.content)) {
			try {
				JSONObject jsonObject = new JSONObject(httpResult.content);
				if (jsonObject.has("errno")) {
					if (jsonObject.getInt("errno") == 0) {
						return true;
					} 
				}
			}
			catch (Exception e) {
			}
		}
		return false;
	}

}
