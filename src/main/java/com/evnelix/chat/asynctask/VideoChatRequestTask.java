/*
 * Posts a video request in the background with a user id, a target user id, a time value and a
 * trade number. The response body goes under key result with code 1 to a weakly held callback,
 * which is only called if it is a VideoChatActivity.
 */
package com.evnelix.chat.asynctask;

import android.os.AsyncTask;

import com.evnelix.chat.activity.VideoChatActivity;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class VideoChatRequestTask extends AsyncTask<String, Integer, String> {
    private WeakReference<TaskCallback> callbackRef;
    public VideoChatRequestTask(TaskCallback iAscTaskCallBack) {
        this.callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
    }

    protected final String doInBackground(String... params) {
        String userId = (String) params[0];
        String touserId = (String) params[1];
        String timess = (String) params[2];
        String Tradeno = (String) params[3];
        HttpResult httpResult = ServerApi.videoPlanRequest(userId, touserId, timess, Tradeno);
        // Unlike the other string tasks, the body is not null-checked here, so a 200 reply with no
        // body is passed on as null.
        if (httpResult.success && httpResult.statusCode == 200) {
            return httpResult.content;
        }
        // A failed or non-200 request returns an empty string.
        return "";
    }

    protected final void onPostExecute(String result) {
        Map<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("result", result);
        if (this.callbackRef != null) {
            TaskCallback callback = (TaskCallback) this.callbackRef.get();
            // Any other TaskCallback implementation receives nothing.
            if (callback != null && callback instanceof VideoChatActivity) {
                callback.onResult(1, hashmap);
            }
        }
    }

}
