/*
 * Fetches the full set of blog tabs from the server and caches the raw "tab" value in shared
 * preferences under "allBlogTab". It reports only success or failure to the caller, with task ID 3
 * and a Boolean under "suc". The tab data itself is not passed back; the receiver reads it from
 * preferences.
 */
package com.evnelix.privatevideos.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.privatevideos.activity.PrivatevideosActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FetchBlogTabsTask extends AsyncTask{
    private TaskCallback callback=null;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        return loadBlogTabs();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        // The cast matches the Boolean that loadBlogTabs always returns.
        Boolean resultb = (Boolean)result;
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("suc", resultb);
        // Only a PrivatevideosActivity callback is told. Any other TaskCallback given to the
        // constructor gets no result.
        if(callback != null && callback instanceof PrivatevideosActivity){
            callback.onResult(3, map);
        }
    }
    
    public FetchBlogTabsTask(TaskCallback iAscTaskCallBack) {
        this.callback=iAscTaskCallBack;
    }
    
    private static Boolean loadBlogTabs() {
        HttpResult requestCallBackInfo = ServerApi.allBlogTabs();  
        // Success needs a transport success, HTTP 200, a non-blank body, and "errno" present and
        // equal to 0. Malformed JSON or a missing "tab" key throws into the empty catch and yields
        // false.
        if (requestCallBackInfo.success && requestCallBackInfo.statusCode==200) {
            if(!ConstellationUtils.isBlank(requestCallBackInfo.content)) {
                try {
                    JSONObject jsonObj = new JSONObject(requestCallBackInfo.content);
                    if(jsonObj.has("errno") && jsonObj.getInt("errno")==0) {
                        SharedPrefsHelper.saveString("allBlogTab", jsonObj.getString("tab"));
                        return true;
                    }                                        
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }
}
