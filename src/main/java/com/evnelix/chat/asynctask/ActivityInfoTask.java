/*
 * Fetches activity info on a background thread and hands it to a weakly held callback on the main
 * thread. doInBackground ignores its params and calls fetchActivityInfo. That method checks the
 * HTTP result, requires errno 0 in the JSON, and maps the whole object onto ActivityInfoEntity
 * with Gson. onPostExecute wraps the result in a map for the callback; the result is null on any
 * failure.
 */
package com.evnelix.chat.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.evnelix.chat.entity.ActivityInfoEntity;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ActivityInfoTask extends AsyncTask<String, Integer, ActivityInfoEntity> {
    /**
     * Weak reference, so a pending task does not keep the callback alive; if the callback has been
     * collected, the result is dropped.
     */
    private WeakReference<TaskCallback> callbackRef;
    public ActivityInfoTask(TaskCallback iAscTaskCallBack) {
        callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
    }

    @Override
    protected final ActivityInfoEntity doInBackground(String... params) {
        return fetchActivityInfo();
    }

    @Override
    protected final void onPostExecute(ActivityInfoEntity result) {
        Map<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("activityInfoEntity", result);
        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                // The receiver gets code 17 and looks up key activityInfoEntity, whose value may
                // be null.
                callback.onResult(17, hashmap);
            }
        }
    }
    
    private static ActivityInfoEntity fetchActivityInfo() {
        ActivityInfoEntity infoEntity = null;
        HttpResult result = ServerApi.activityInfo();
        // A failed, non-200 or bodyless response skips parsing and leaves the result null.
        if (result.success
                && result.statusCode == 200
                && result.content != null) {
            try {
                JSONObject object = JsonUtils.parseJsonObject(result.content);
                if (object != null && object.has("errno")
                        && object.getInt("errno") == 0) {
                    
                    infoEntity = new ActivityInfoEntity();
                    Gson gson = new Gson();
                    // Gson replaces the entity created just above, so the full JSON object, errno
                    // included, is what gets mapped.
                    infoEntity = gson.fromJson(object.toString(), ActivityInfoEntity.class);
                }
            } catch (Exception e) {
                // Parse or mapping errors are only printed, and the method returns null.
                e.printStackTrace();
            }
        }
        return infoEntity;
    }
}
