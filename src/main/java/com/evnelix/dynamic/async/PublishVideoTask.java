/*
 * Publishes a video blog through ServerApi.publishBlog and tells PubVideoBlogActivity whether the
 * server accepted it, along with the server's message. doInBackground needs four string
 * parameters: path, address, fee, and a fourth passed straight through. submitVideo returns the
 * success flag and stores the message in the content field that onPostExecute reads.
 */
package com.evnelix.dynamic.async;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.dynamic.view.PubVideoBlogActivity;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PublishVideoTask extends AsyncTask {
    private TaskCallback callback = null;
    private String content = "";
    @Override
    protected final Object doInBackground(Object[] params) {
        String[] aParams = java.util.Arrays.copyOf(params, params.length, String[].class);

        Boolean result = submitVideo(aParams);

        return result;
    }

    @Override
    protected final void onPostExecute(Object objResult) {
        Boolean result = (Boolean) objResult;

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("result", result);
        data.put("content", content);

        // A callback that is not a PubVideoBlogActivity gets no result.
        if (null != callback && callback instanceof PubVideoBlogActivity) {
        callback.onResult(1, data);
        }
    }

    public PublishVideoTask(TaskCallback callback) {
        this.callback = callback;
    }

    private Boolean submitVideo(String... params) {
    	String path = params[0];
    	String address = params[1];
    	String fee = params[2];
    	
    	
    	HttpResult result = ServerApi.publishBlog(path,address,
    			fee,params[3]);

        if (result.success) {
            if (result.statusCode == 200) {
            	try {
                    // A missing or malformed body throws here, and the broad catch turns that into
                    // false.
                    JSONObject jsonObj = new JSONObject(result.content);
                    if (jsonObj.has("errno")) {
                    	int err = jsonObj.getInt("errno");
                    	// The message is stored before errno is checked, so a rejection still
                    	// carries the server's text. If "content" is missing, the exception yields
                    	// false even for errno 0.
                    	content = jsonObj.getString("content");
                    	if (err == 0) {
                            return true;
						}
                    }
                    
                    
                } catch (Exception e) {

                }
			}
        }
		return false;

    }

}
