/*
 * Fetches one ad's details in the background. When the server reports errno 0, it writes the ad's
 * url, duration, content and a type of "1" into the adinfo row with that id. requestAd stores the
 * id and those fields in instance fields, and onPostExecute reads them back and packs them with
 * the result code into a map for the callback, sent under MainTabActivity.adTaskId. The fields
 * start as empty strings, so a failed request still delivers every key.
 */
package com.evnelix.ad.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.database.DbManager;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.ad.dao.AdInfoDao;
import com.evnelix.view.activity.MainTabActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdUpdateTask extends AsyncTask {

	private TaskCallback mCallback;
	private String requestId = "";
	private String url = "";
	private String duration = "";
	private String type = "";
	private String content = "";

	public AdUpdateTask(TaskCallback callback) {
		this.mCallback = callback;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The task must be run with a String array whose first element is the ad id.
		String[] tmp = (String[]) params;
		return Integer.valueOf(requestAd(tmp));
	}

	@Override
	protected void onPostExecute(Object result) {
		Integer resultCode = (Integer) result;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("resultCode", resultCode);
		paramsMap.put("url", url);
		paramsMap.put("duration", duration);
		paramsMap.put("id", requestId);
		paramsMap.put("type", type);
		paramsMap.put("content", content);

		// With no callback the result is dropped, but the database write has already happened.
		if (mCallback != null) {
			mCallback.onResult(MainTabActivity.adTaskId, paramsMap);
		}
	}


	private Integer requestAd(String... params) {
		// Stays -1 unless the server answers 200 with an errno, so any network, status or JSON
		// failure reaches the callback as -1.
		int resultCode = -1;
		this.requestId = params[0];
		HttpHelper.HttpResult httpResult = ServerApi.adDetail(params[0]);
		if (httpResult.success && httpResult.statusCode == 200) {
			try {
				JSONObject respJO = new JSONObject(httpResult.content);
				if (respJO.has("errno")) {
					// The server's errno is passed on, so an expired ad (401) can be deleted.
					resultCode = respJO.getInt("errno");
					if (resultCode == 0) {
						// Each user id has its own database, so the row is updated in the current
						// user's store.
						SQLiteDatabase dbHelper = DbManager.getInstance().getDatabase(
								ApplicationBase.userInfo.getUserid());
						AdInfoDao adInfoDao = new AdInfoDao(dbHelper,
								ApplicationBase.instance);
						// If url, duration or content is missing, getString throws and the update
						// is skipped, but resultCode keeps the errno 0 already read.
						this.url = respJO.getString("url");
						this.duration = respJO.getString("duration");
						// The type is fixed to "1" rather than read from the response.
						this.type = "1";
						this.content = respJO.getString("content");

						ContentValues values = new ContentValues();
						values.put("url", url);
						values.put("type", type);
						values.put("content", content);
						values.put("duration", duration);
						// Only rows whose id matches the requested one change; if no such row
						// exists, nothing is inserted.
						adInfoDao.update("adinfo", values, "id = ?", new String[] { params[0] });
					}
				}
			} catch (JSONException e) {
			}
		}
		return resultCode;
	}
}
