/*
 * Requests one page of the blog list for a type, offset, limit and keywords. It hands the raw
 * response body to a PrivatevideosActivity callback under "resultStr", with task ID 0. Parsing is
 * left to the receiver.
 */
package com.evnelix.privatevideos.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.privatevideos.activity.PrivatevideosActivity;

import java.util.HashMap;
import java.util.Map;

public final class PrivateVideoRequestTask extends AsyncTask{
    private TaskCallback callback=null;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        // The task expects four strings in this order: type, offset, limit, keywords. An offset or
        // limit that doesn't parse becomes -1 and is sent as is.
        String[] paramsArr = (String[])params;
        String type = paramsArr[0];
        int offset = ConstellationUtils.parseIntegerOrMinusOne(paramsArr[1]);
        int limit = ConstellationUtils.parseIntegerOrMinusOne(paramsArr[2]);
        String keywords = paramsArr[3];
        String resultStr=null;
        HttpResult requestCallBackInfo = ServerApi.allBlogList(type, offset, limit, keywords);  
        if (requestCallBackInfo.success && requestCallBackInfo.statusCode==200) {
            resultStr = requestCallBackInfo.content;  
        } 
        // A failed request or a blank body becomes "", so the receiver gets an empty string rather
        // than null.
        return ConstellationUtils.isBlank(resultStr)?"":resultStr;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        String resultStr = (String)result;
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("resultStr", resultStr);
        // A callback that is not a PrivatevideosActivity receives nothing.
        if(callback != null && callback instanceof PrivatevideosActivity){
            callback.onResult(0, map);
        }
    }
    
    public PrivateVideoRequestTask(TaskCallback iAscTaskCallBack) {
        this.callback=iAscTaskCallBack;
    }
}
