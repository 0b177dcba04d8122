/*
 * Loads a question by id and type in the background. The raw body, or an empty string on failure,
 * goes under key result with code 10 to a weakly held callback. Params are question id then
 * question type, and both are needed.
 */
package com.evnelix.chat.asynctask;

import android.os.AsyncTask;

import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class StringResultTask extends AsyncTask<String, Integer, String> {
    private WeakReference<TaskCallback> callbackRef;
    
    protected final String doInBackground(String... params) {
        
        HttpResult httpResult;
        String questionId = params[0];
        String questionType = params[1];
        
        httpResult = ServerApi.getQuestion(questionId, questionType);
        // Anything other than a successful 200 response with a body yields "".
        if (httpResult.success && httpResult.statusCode == 200 && httpResult.content != null)
            return httpResult.content;
        return "";
    }

    public StringResultTask(TaskCallback iAscTaskCallBack) {
        callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
    }

    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        Map<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("result", result);
        if (this.callbackRef != null) {
            TaskCallback callback = (TaskCallback) this.callbackRef.get();
            if (callback != null) {
                // Runs only while the weakly held callback is still alive; a collected callback
                // means the result is dropped.
                callback.onResult(10, hashmap);
            }
        }
    }


}
