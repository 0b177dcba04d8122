/*
 * Downloads the gift list, caches it in shared preferences and notifies listeners when the set of
 * gift types changes. The raw body is stored first. For errno 0, each entry of the type array with
 * a non-empty key has its data string saved under giftlist_ plus that key. The saved type array is
 * then compared with the new one to decide whether to clear the last chosen type and send a local
 * refresh broadcast.
 */
package com.evnelix.chat.asynctask;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evnelix.common.service.BaseTaskIntentService;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftListIntentService extends BaseTaskIntentService {

	public GetGiftListIntentService() {
		super("GetGiftListIntentService");
	}

	@Override
	protected void onHandleIntent (Intent intent) {

		HttpHelper.HttpResult result = ServerApi.giftList();
		AppLogs.logWarnWithTag("GetGiftListIntentService", result.content);
		if (result.success && result.statusCode == 200
				&& result.content != null) {
			JSONObject json = null;
			try {
				// Saved before parsing, so the cached string is replaced even when it is not valid
				// JSON.
				SharedPrefsHelper.saveString("allGiftJsonString", result.content);
				json = new JSONObject(result.content);
			} catch (JSONException e) {
				AppLogs.logWarnWithTag("GetGiftListIntentService", "gift list json parse failed.");
			}

			if (json != null && json.optInt("errno", -1) == 0) {
				JSONArray arr = json.optJSONArray("type");
				if (arr != null) {
					JSONObject dataObj = json.optJSONObject("data");
					if (dataObj != null) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.optJSONObject(i);
							if (obj != null) {
								String key = obj.optString("key");
								if (!"".equals(key)) {
									// optString returns an empty string when data lacks the key,
									// and that empty value is what gets stored.
									String value = dataObj.optString(key);
									AppLogs.logWarnWithTag("GetGiftListIntentService", "key: " + key + "---value: " + value);
									SharedPrefsHelper.saveString("giftlist_" + key, value);
								}
							}
						}

						// isUsed starts true only if a type array was cached earlier.
						boolean isUsed = SharedPrefsHelper.getString("giftlist_type_array", null) != null;
						// Compared as exact text. On the first run the empty default never equals
						// the array text. Any change in content or order counts as new, e.g.
						// [{"key":"a"}] versus [{"key":"b"}].
						if (!SharedPrefsHelper.getString("giftlist_type_array", "").equals(arr.toString())) {
							SharedPrefsHelper.saveString("last_chosen_giftlist_type", "");
							isUsed = false;
						}
						SharedPrefsHelper.saveString("giftlist_type_array", arr.toString());
						// The refresh broadcast goes out only on first load or after the types
						// changed; an unchanged list sends nothing.
						if (!isUsed) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LocalBroadcastManager.getInstance(GetGiftListIntentService.this).sendBroadcast(new Intent("com.evnelix.intent.action.GIFT_LIST_REFRESH"));
								}
							});
						}
					}
				}
			}
		}
	}

}
