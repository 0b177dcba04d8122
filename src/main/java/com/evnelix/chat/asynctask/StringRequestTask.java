/*
 * Sends an answer request for a question and user in the background. The raw response body, or an
 * empty string on failure, goes under key result with code 11 to a weakly held callback. It needs
 * two params: question id, then user id.
 */
package com.evnelix.chat.asynctask;

import android.os.AsyncTask;

import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class StringRequestTask extends AsyncTask<String, Integer, String> {
    private WeakReference<TaskCallback> callbackRef;
    
    protected final String doInBackground(String... params) {
        
        String questionId = params[0];
        String userId = params[1];
        HttpResult httpResult = ServerApi.answerQuestion(questionId, userId);
        // A failed, non-200 or bodyless response all collapse to "", so the receiver cannot tell
        // these cases apart.
        if (httpResult.success && httpResult.statusCode == 200 && httpResult.content != null)
            return httpResult.content;
        return "";
    }

    public StringRequestTask(TaskCallback iAscTaskCallBack) {
        callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
    }

    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        Map<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("result", result);
        if (this.callbackRef != null) {
            TaskCallback callback = (TaskCallback) this.callbackRef.get();
            // Reached only while the callback is still referenced; otherwise the body is
            // discarded.
            if (callback != null) {
                callback.onResult(11, hashmap);
            }
        }
    }


}
