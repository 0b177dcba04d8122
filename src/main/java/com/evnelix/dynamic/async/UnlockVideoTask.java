/*
 * Asks the server to unlock one blog via ServerApi.unlockBlog. It passes errno, message, list
 * position and, for errno 502, extra payment fields to a weakly held adapter under code 1.
 * fetchStatus runs in the background and fills the package-private fields, which onPostExecute
 * then copies into the result map. Once errno and message are parsed, it also sends a broadcast
 * with the update_user_info_detail_after_unlock_video action.
 */
package com.evnelix.dynamic.async;

import android.content.Intent;
import android.os.AsyncTask;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.control.init.ApplicationBase;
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

public final class UnlockVideoTask extends AsyncTask {
	private int position = 0;
	/**
	 * Default message when the server gives none. The string fields below stay empty unless errno
	 * is 502.
	 */
	String content = "请稍后再试";
	String data = "";
	String skipUrl = "";
	String titleDesc = "";
	String payModes = "";
	String url = "";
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
        data.put("content", content);
        data.put("mPosition", position);
        // this.data is needed because the local map named data shadows the field.
        data.put("data", this.data);
        data.put("skipurl", skipUrl);
        data.put("titledesc", titleDesc);
        data.put("url", url);
        data.put("pay_modes", payModes);;
        
        if (null != callback) {
            TaskCallback cb = callback.get();
            if (null != cb) {
            	if (cb instanceof BlogListAdapter2) {
            		 cb.onResult(1, data);
            	}
            	if (cb instanceof PrivateVideosAdapter) {
            		 cb.onResult(1, data);
            	}
            }
        }
    }

    public UnlockVideoTask(TaskCallback callback) {
        this.callback = new WeakReference<TaskCallback>(callback);
    }

    private Integer fetchStatus(String... params) {
        int errno = -1;
        JSONObject jsnObj = null;
        HttpResult requestCallBackInfo = ServerApi.unlockBlog(params[0]);
        // The position is parsed before the response is checked, so it is reported even for
        // failures.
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
            errno = jsnObj.getInt("errno");
            UnlockVideoTask.this.content = jsnObj.getString("content");
            // The broadcast goes out for any errno value, as soon as errno and content have both
            // parsed.
            ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.update_user_info_detail_after_unlock_video"));
            
            // Example: {"errno":502,"content":"m","data":"d"} without "skipurl" stores data, then
            // getString throws and the method returns -1, with the broadcast already sent.
            if (errno == 502) {
            	data = jsnObj.getString("data");
            	skipUrl = jsnObj.getString("skipurl");
            	titleDesc = jsnObj.getString("titledesc");
            	url = jsnObj.getString("url");
            	payModes = jsnObj.getString("pay_modes");
            }
            return errno;
        } catch (JSONException e) {
        }

        return -1;
    }

}
