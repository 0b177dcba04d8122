/*
 * Uploads a chat attachment in the background after setting state 4 on the matching local message
 * in the logged-in user's chat table. Params are content type, file path and message target id.
 * The listener receives the raw HttpResult with code 1 on the main thread.
 */
package com.evnelix.chat.asynctask;

import android.os.AsyncTask;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;

public final class ChatRequestWithDaoTask extends AsyncTask<String, Integer, HttpResult> {
	/**
	 * Held strongly, unlike the tasks that use WeakReference, so the listener stays reachable
	 * until the task finishes.
	 */
	private ResultListener callback;
	private ChatMessageDao chatDao;
	private String targetId = "";
	public ChatRequestWithDaoTask(ResultListener callback) {
		this.callback = callback;
		// The DAO is picked by the user id stored in preferences when the task is constructed, not
		// when it runs.
		chatDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
	}


	protected final HttpResult doInBackground(String... params) {
		String contentType = params[0];
		String filePath = params[1];
		targetId = params[2];

		// 先更改数据库状态
		chatDao.updateState(targetId, 4);

		// The upload starts only after the state update, so the state is already changed even if
		// the upload then fails.
		return ServerApi.uploadAttachment(contentType, filePath);
	}


	protected final void onPostExecute(HttpResult result) {
		if (this.callback != null) {
			callback.onResult(1, result);
		}

		super.onPostExecute(result);
	}

}
