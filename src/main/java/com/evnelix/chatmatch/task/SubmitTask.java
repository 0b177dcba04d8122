/*
 * Sends the topic id, topic name and chat type of one ChatOrderInfo to ServerApi.startChat in the
 * background and turns the reply into an errno. On errno 0 the whole JSON reply goes to
 * ImageSaveUtil.handleJson; otherwise the server's content text is kept in a field and added to
 * the result map on the main thread. The callback is held weakly and is skipped if its owner is
 * gone.
 */
package com.evnelix.chatmatch.task;

import com.evnelix.chatmatch.entity.ChatOrderInfo;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.ImageSaveUtil;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Starts a chat for a topic and reports its errno under code 3 to the callback.
 */
public final class SubmitTask extends AsyncTask {
	private WeakReference<TaskCallback> callbackRef;
	/**
	 * Written on the background thread and read in onPostExecute; it stays empty when the failure
	 * comes from the request or from parsing rather than from the server.
	 */
	private String content = "";

	@Override
	protected final void onPostExecute(Object result) {
		Integer errno = (Integer)result;
		if (this.callbackRef != null) {
			TaskCallback callback = this.callbackRef.get();
			if (callback != null) {
				Map<String, Object> retMap = new HashMap<String, Object>();
				retMap.put("result", errno);
				// Any nonzero value, including -1 from local failures, adds content to the map, so
				// the content may be the empty string.
				if(errno != 0){
					retMap.put("content", content);
				}
				callback.onResult(3, retMap);
			}
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The cast holds only when the caller runs the task with a ChatOrderInfo array; a plain
		// Object array fails here.
		return submit((ChatOrderInfo[])params);
	}

	public SubmitTask(TaskCallback iAscTaskCallBack) {
		this.callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
	}

	/**
	 * Example: a reply with errno 5 but no content key makes getString throw, the catch swallows
	 * the exception, and -1 is returned with content still empty. An exception thrown from
	 * handleJson likewise turns errno 0 into -1.
	 */
	private Integer submit(ChatOrderInfo... info) {
		if (info[0] == null)
			return -1;
		HttpHelper.HttpResult httpResult = ServerApi.startChat(info[0].topicId,
				info[0].topicName, info[0].chatType);
		if (httpResult.success
				&& httpResult.statusCode == HttpURLConnection.HTTP_OK
				&& !ConstellationUtils.isBlank(httpResult.content)) {
			AppLogs.logWarnWithTag("zhaopei", ""+ httpResult.content);
			try {
				JSONObject jsonObject = new JSONObject(httpResult.content);
				if (jsonObject.has("errno")) {
					int errno = jsonObject.getInt("errno");
					if (errno == 0) {
						ImageSaveUtil.handleJson(jsonObject);
					} else {
						this.content = jsonObject.getString("content");
					}
					return errno;
				}
			} 
			catch (Exception e) {
			}
		}
		return -1;
	}
}
