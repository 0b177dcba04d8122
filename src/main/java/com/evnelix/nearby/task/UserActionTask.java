package com.evnelix.nearby.task;

import com.evnelix.chat.activity.ChatActivity;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.view.activity.ReportPhotosDescAcivity;

import java.util.HashMap;
import java.util.Map;

public final class UserActionTask extends AsyncTask {

	private TaskCallback callback;

	@Override
	protected final Object doInBackground(Object[] objectArray) {
		// Strings in order: user id, report id, picture id, phone; the phone (attachment) may be
		// left off, as ChatActivity does.
		String[] strArray = (String[]) objectArray;
		String userId = strArray[0];
		Integer reportId = ConstellationUtils.safeParseInt(strArray[1]);
		String picId = strArray[2];
		String reportPhone = strArray.length > 3 ? strArray[3] : null;

		HttpHelper.HttpResult result = ServerApi.reportUser(userId, reportId, picId, reportPhone);
		String resultStr = "";

		// Null is returned for any failure, so the callback gets a null "result" rather than an
		// empty string.
		if (result.success && result.statusCode == 200 && result.content != null) {
			resultStr = result.content;
		} else {
			resultStr = null;
		}

		return resultStr;
	}

	@Override
	protected final void onPostExecute(Object result) {

		String resultStr = (String) result;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("result", resultStr);
		if (this.callback != null) {
			// The task type depends on the concrete callback class: 3 for UserInfoDetailActivity,
			// 1 for the others; any other callback is never notified.
			if (this.callback instanceof UserInfoDetailActivity) {
				this.callback.onResult(3, resultMap);
			}

			if (this.callback instanceof NewChatActivity || this.callback instanceof ChatActivity) {
				this.callback.onResult(1, resultMap);
			}

			if (this.callback instanceof ReportPhotosDescAcivity) {
				this.callback.onResult(1, resultMap);
			}

		}
	}

	public UserActionTask(TaskCallback iascTaskCallBack) {
		this.callback = iascTaskCallBack;

	}

}
