/*
 * Asks the server to unlock a message by id and reports the errno from its JSON reply. The result
 * reaches the callback with code 9 and key result only when the callback is a NewChatActivity; any
 * other callback gets nothing.
 */
package com.evnelix.chat.asynctask;

import android.os.AsyncTask;

import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrnoTask extends AsyncTask<String, Integer, Integer> {
    /**
     * Plain strong reference, kept for as long as the task object is.
     */
    private TaskCallback callback;
    
    protected final Integer doInBackground(String... params) {
	// Only the first param, the message id, is used.
	String Msgid = params[0];
	HttpResult httpResult = ServerApi.unlockMessage(Msgid);
	// Defaults to -1, so a failed request or a reply without errno is not taken for errno 0.
	Integer errno = -1;
	if (httpResult.success && httpResult.statusCode == 200){
	    try {
		JSONObject jsonObject = new JSONObject(httpResult.content);
		// A reply without an errno key throws JSONException here, so errno stays -1.
		errno = (Integer) jsonObject.get("errno");
	    } catch (JSONException e) {
	    }
	}
        return errno;
    }

    public ErrnoTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    protected final void onPostExecute(Integer result) {
        Map<String, Object> hashmap = new HashMap<String, Object>();
	if (callback != null) {
	    hashmap.put("result", result);
	    if(callback instanceof NewChatActivity){
		callback.onResult(9, hashmap);
	    }
        }
    }
}
