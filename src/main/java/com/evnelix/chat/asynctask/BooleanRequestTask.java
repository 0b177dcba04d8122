/*
 * Submits a score for a question and reports whether the server accepted it. doInBackground takes
 * question id, user id and grade in that order and passes them to checkSuccess on the worker
 * thread. onPostExecute delivers the Boolean under key result with code 1 to a weakly held
 * callback, if that callback is still reachable.
 */
package com.evnelix.chat.asynctask;

import android.os.AsyncTask;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BooleanRequestTask extends AsyncTask<String, Integer, Boolean> {
    private WeakReference<TaskCallback> callbackRef;
    
    protected final Boolean doInBackground(String... params) {
        // Needs at least three params; fewer throws ArrayIndexOutOfBoundsException on the worker
        // thread.
        String questionId = params[0];
        String userId = params[1];
        String Grade = params[2];
        return checkSuccess(questionId, userId, Grade);
       
    }

    public BooleanRequestTask(TaskCallback iAscTaskCallBack) {
        callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
    }

    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Map<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("result", result);
        if (this.callbackRef != null) {
            TaskCallback callback = (TaskCallback) this.callbackRef.get();
            if (callback != null) {
                callback.onResult(1, hashmap);
            }
        }
    }

    /**
     * Yields true only when the request succeeded with status 200, the body is non-blank and its
     * JSON holds errno 0. For example, {"errno":3} and a malformed body both give false, because a
     * JSON error is swallowed and flag stays false.
     */
    private static Boolean checkSuccess(String... params) {
        String questionId = params[0];
        String userId = params[1];
        String Grade = params[2];
        boolean flag = false;
        HttpResult httpResult;
        
        httpResult = ServerApi.submitScore(questionId, userId, Grade);
        if (!httpResult.success || httpResult.statusCode != 200 || httpResult.content == null)
            return false;
        // A blank body is rejected before it reaches the JSON parser.
        if (ConstellationUtils.isBlank(httpResult.content))
            return false;
        try {
            JSONObject jsonObj = new JSONObject(httpResult.content);
            if (jsonObj.has("errno") && jsonObj.getInt("errno") == 0)
                flag = true;
        } catch (Exception e) {
            
        }
        return flag;
    }

}
