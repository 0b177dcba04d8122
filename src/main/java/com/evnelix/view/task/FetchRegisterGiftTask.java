/*
 * Downloads the register gift list, binds its data object to a RegisterGift with Gson, and
 * delivers it to a TaskCallback under id 88 and key registerGift. fetchRegisterGift returns null
 * in several cases: the status is not 200, the body is blank or unparseable, errno is missing or
 * nonzero, or data is absent. The callback still receives the map when the value is null.
 */
package com.evnelix.view.task;

import com.google.gson.Gson;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.model.RegisterGift;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FetchRegisterGiftTask extends
		AsyncTask {
	private TaskCallback callback = null;

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return fetchRegisterGift();
	}

	@Override
	protected final void onPostExecute(Object object) {
		RegisterGift registerGift = (RegisterGift) object;
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("registerGift", registerGift);

		if (callback != null) {
			callback.onResult(88, data);
		}
	}

	public FetchRegisterGiftTask(final TaskCallback callback) {
		this.callback = callback;
	}

	private static RegisterGift fetchRegisterGift() {
		HttpResult result = ServerApi.registerGiftList();
		// Only the status code decides whether the body is read; result.success is not consulted
		// here.
		if (result.statusCode == 200) {
			if (!ConstellationUtils.isBlank(result.content)) {
				String response = result.content;
				if (!ConstellationUtils.isBlank(response)) {
					JSONObject json = JsonUtils.parseJsonObject(response);
					// The null check covers a body that parseJsonObject could not turn into an
					// object, which then ends in null rather than an exception.
					if (json != null) {
						if (json.has("errno")) {
							try {
								int errno = json.getInt("errno");
								if (0 == errno && json.has("data")) {
									JSONObject jsonObject = json
											.getJSONObject("data");
									Gson gson = new Gson();
									// The data object is turned back into a string so Gson can
									// bind its fields to RegisterGift by name.
									RegisterGift gift = gson.fromJson(
											jsonObject.toString(),
											RegisterGift.class);
									return gift;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return null;
	}
}
