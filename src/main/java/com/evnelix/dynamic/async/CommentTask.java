/*
 * Sends ServerApi.praiseBlog for one blog id in the background. It reports the server's errno, a
 * message, and the list position it came from to a weakly held adapter under code 2. fetchStatus
 * stores the position and the server's "content" message in fields, which onPostExecute packs into
 * the result map after the background work finishes. Any network, parse or missing-key failure
 * gives a result of -1.
 */
package com.evnelix.dynamic.async;

import android.os.AsyncTask;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.dynamic.adapter.BlogListAdapter2;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.privatevideos.adapter.PrivateVideosAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentTask extends AsyncTask {
	private int position = 0;
	/**
	 * Default message for the case where the response never supplies "content".
	 */
	private String content = "请稍后再试";
    private WeakReference<TaskCallback> callback;

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] aParams = java.util.Arrays.copyOf(params, params.length, String[].class);

        Integer status = fetchStatus(aParams);

        return status;
    }

    @Override
    protected final void onPostExecute(Object objResult) {
    	Integer status = (Integer) objResult;

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("result", status);
        data.put("mPosition", position);
        data.put("content", content);

        if (null != callback) {
            TaskCallback cb = callback.get();
            if (null != cb) {
            	// Only BlogListAdapter2 and PrivateVideosAdapter receivers get the result, and
            	// both get code 2.
            	if (cb instanceof BlogListAdapter2) {
            		 cb.onResult(2, data);
            	}
            	if (cb instanceof PrivateVideosAdapter) {
            		 cb.onResult(2, data);
            	}
            }
        }
    }

    public CommentTask(TaskCallback callback) {
        this.callback = new WeakReference<TaskCallback>(callback);
    }

    private Integer fetchStatus(String... params) {
        int errno = -1;
        JSONObject jsnObj = null;
        HttpResult requestCallBackInfo = ServerApi.praiseBlog(params[0]);
        // The position is parsed before the response is checked, so the receiver gets it even when
        // the request fails.
        position = ConstellationUtils.safeParseInt(params[1]);
        // 获取返回值出错时
        if (!requestCallBackInfo.success || requestCallBackInfo.statusCode != 200
                || requestCallBackInfo.content == null) {
            return errno;
        }

        jsnObj = JsonUtils.parseJsonObject(requestCallBackInfo.content);

        // json数据解析出错
        if (jsnObj == null) {
            return errno;
        }

        if (!jsnObj.has("errno")) {
            return errno;
        }

        // 获得errno值
        try {
            // Example: {"errno":0} without "content" sets errno to 0, then getString throws and
            // the method falls through to return -1.
            errno = jsnObj.getInt("errno");
            CommentTask.this.content = jsnObj.getString("content");
            return errno;
        } catch (JSONException e) {
        }

        return -1;
    }

}
