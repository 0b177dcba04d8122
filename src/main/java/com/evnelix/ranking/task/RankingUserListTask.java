/*
 * Fetches one ranking page for the type, offset and limit passed as the first three strings, and
 * logs them. It returns the response parsed as a JSONObject. It returns null on transport failure,
 * a non-200 status, a null body or invalid JSON.
 */
package com.evnelix.ranking.task;

import com.evnelix.common.asynctask.AsyncTaskBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class RankingUserListTask extends AsyncTaskBase {

	@Override
    protected final Object doInBackground(Object[] params) {
        // The task must be executed with a String array of at least three elements. Any other
        // array type fails the cast, and a shorter array fails on indexing.
        return requestUserList((String[])params);
    }

    private static JSONObject requestUserList(String... params) {
        AppLogs.logWarnWithTag("RequestRankingUserListTask", "type = " + params[0] + " offset = " + params[1] + " limit = " + params[2]);
        HttpResult requestCallBackInfo = ServerApi.rankList(params[0], params[1], params[2]);
        if (requestCallBackInfo.success &&
                requestCallBackInfo.statusCode == HttpURLConnection.HTTP_OK) {
            if (requestCallBackInfo.content != null) {
                try {
                    return new JSONObject(requestCallBackInfo.content);
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }
}
