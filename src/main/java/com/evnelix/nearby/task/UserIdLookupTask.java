/*
 * Background task that looks up a user by a numeric id and delivers a three-string array of user
 * id, error code and message. queryUserId builds the array from the server response. onPostExecute
 * passes it to the callback under the key result as task type 1, and only when the callback is a
 * NearbyFilterActivity.
 */
package com.evnelix.nearby.task;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.view.NearbyFilterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserIdLookupTask extends AsyncTask {

	private TaskCallback callback;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Only the first string is used; it is converted with ConstellationUtils.safeParseInt before the lookup.
		String[] args = (String[]) params;
		return queryUserId(args);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String[] resultArray = (String[]) result;
		if (this.callback != null && this.callback instanceof NearbyFilterActivity) {
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("result", resultArray);
			this.callback.onResult(1, resultMap);
		}
	}

	public UserIdLookupTask(TaskCallback ascTaskCallBack) {
		this.callback = ascTaskCallBack;
	}

	// 根据uid查询userid
	private static String[] queryUserId(String... params) {
		String userId = "0";
		String errcode = "-1";
		String errmsg = "";

		HttpHelper.HttpResult response = ServerApi.getUserInfoByName(ConstellationUtils.safeParseInt(params[0]));
		if (response.success && response.statusCode == 200) {
			try {
				JSONObject jsonObj = new JSONObject(response.content);
				if (jsonObj.has("errno")) {// 查询成功时返回userid
					int errno = jsonObj.getInt("errno");

					// Example: errno 0 with userid "123" gives {"123","0",""}, while errno 5 gives
					// {"0","5",content}.
					if(0==errno){
						userId = jsonObj.getString("userid");
					}else{
						errmsg = jsonObj.getString("content");
					}
					errcode = String.valueOf(errno);
					return new String[] { userId, errcode, errmsg };
				}
			} catch (JSONException e) {

			}
		}
		// Reached after a failed request, a JSONException or a body without errno. A 500 or 502
		// status replaces the code with the status number and sets the timeout message; any other
		// status keeps "-1" and an empty message.
		if (response.statusCode == 500 || response.statusCode == 502) {
			errcode = "" + response.statusCode;
			errmsg = "网络超时";
		}
		return new String[] { userId, errcode, errmsg };
	}
}
