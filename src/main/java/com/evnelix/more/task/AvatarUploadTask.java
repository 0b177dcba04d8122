package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传头像
 * 
 */
public final class AvatarUploadTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback = null;

    public AvatarUploadTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    /**
     * params[0] is the path of the cropped image. The result map holds the new avatar URL
     * ("avatar", empty when refused) and the errno as text ("code"); a failed upload gives null.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // The caller must pass a String[]. Any other array type fails this cast.
        String path = ((String[]) params)[0];
        HttpResult hr = ServerApi.uploadImage(path);
        if (hr != null && hr.success && hr.statusCode == 200 && hr.content != null) {
            try {
                JSONObject jo = new JSONObject(hr.content);
                Map<String, Object> results = new HashMap<String, Object>();
                results.put("avatar", jo.optString("avatar"));
                // A reply without errno gives code "-1". The code is kept as text, like the errno
                // the server sends.
                results.put("code", String.valueOf(jo.optInt("errno", -1)));
                return results;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        if (callback != null) {
            // Result type 3. The result is null on a failed upload or an unparsable reply, so the
            // callback must check for null before reading keys.
            callback.onResult(3, (Map<String, Object>) result);
        }
    }
}
