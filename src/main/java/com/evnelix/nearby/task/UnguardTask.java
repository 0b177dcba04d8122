/*
 * Asks the server to dissolve a watch for one id. The background step parses errno and content
 * from the reply into fields, and onPostExecute reports those fields to the callback with code 1.
 * The fields start at -1 and "", and the callback sees those values when the request fails or the
 * reply lacks errno.
 */
package com.evnelix.nearby.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 解除我对别人的守护
 * 
 */
public final class UnguardTask extends AsyncTask {
	private TaskCallback callback;
	/**
	 * Written in fetchUnguard on the worker thread and read in onPostExecute; the task's return
	 * value carries nothing.
	 */
	private int errno = -1;
	private String content = "";

	public UnguardTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
	}

    @Override
    protected Object doInBackground(Object[] params) {
        String[] paramArray = (String[]) params;
        return fetchUnguard(paramArray);
    }

    @Override
    protected void onPostExecute(Object result) {
        Map<String, Object> resMap = new HashMap<String, Object>();
        // errno is put into the map as an Integer here, whereas FollowStatusTask sends it as a
        // string.
        resMap.put("errno", errno);
        resMap.put("content", content);
        if (callback != null) {
            callback.onResult(1, resMap);
        }
    }

    /**
     * 解除我对别人的守护
     */
    private Void fetchUnguard(String... params) {
        String id = params[0];
        HttpResult requestCallBackInfo = ServerApi.dissolveWatch(id);
        if (requestCallBackInfo.success && requestCallBackInfo.statusCode == 200) {
            AppLogs.logWarnWithTag("zhaopei", "解除我对别人的守护返回:" + requestCallBackInfo.content);
            try {
                // Blank replies skip parsing. If JsonUtils returns null or any exception is
                // thrown, the defaults remain, although errno may already be set when content is
                // missing.
                if (!ConstellationUtils.isBlank(requestCallBackInfo.content)) {
                    JSONObject docsss = JsonUtils.parseJsonObject(requestCallBackInfo.content);
                    if (docsss != null && docsss.has("errno")) {
                        errno = docsss.getInt("errno");
                        content = docsss.getString("content");
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

}
