/*
 * Calls checkDistributer and, on an HTTP 200 reply with errno 0, stores the reply's "ranklist"
 * string in preferences under "ranklist_type". It returns null and reports nothing, so code that
 * needs the value reads it from preferences later.
 */
package com.evnelix.ranking.task;

import com.evnelix.common.asynctask.AsyncTaskBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class RankListTypeTask extends AsyncTaskBase {	

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchRankListType();
	}
	
    private static Void fetchRankListType() {
		HttpResult requestCallBackInfo = null;
		requestCallBackInfo = ServerApi.checkDistributer();

		if (requestCallBackInfo.success
				&& requestCallBackInfo.statusCode == HttpURLConnection.HTTP_OK) {
			try {
				JSONObject jsonObject = new JSONObject(
						requestCallBackInfo.content);
				// A missing errno defaults to -1, so only an explicit 0 saves. A missing
				// "ranklist" throws JSONException, which is swallowed and leaves any earlier
				// stored value in place.
				int errno = jsonObject.optInt("errno", -1);
				if (errno == 0) {
					SharedPrefsHelper.saveString("ranklist_type", jsonObject.getString("ranklist"));
				}
			} catch (JSONException e) {

			}

		}
		return null;
	}
}
