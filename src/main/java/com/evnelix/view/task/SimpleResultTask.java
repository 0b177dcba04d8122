/*
 * Sends a raise-price request for one topic id and reports a Boolean to a TaskCallback under id 1.
 * When the request is not accepted, the server's content text is added to the map. sendRequest
 * returns true only on success, status 200 and errno 0. A nonzero errno first records content in
 * errorMessage and then returns false. onPostExecute reads errorMessage after sendRequest has
 * written it on the same instance.
 */
package com.evnelix.view.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 简单的请求任务
 */
public final class SimpleResultTask extends AsyncTask
{
    private TaskCallback callback = null;
    /**
     * Stays empty when the failure comes before a nonzero errno is read, e.g. a non-200 status, so
     * the callback then gets an empty content string.
     */
    private String errorMessage = "";

    @Override
    protected final Object doInBackground(Object[] arg0)
    {
        String topicId = ((String[]) arg0)[0];
        return sendRequest(topicId);
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        // Succeed -> Boolean = true;
        Boolean result = (Boolean) object;
        
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("result", result);
        // Unboxing is safe from null because sendRequest returns true or false on every path.
        if (!result)
        {
            data.put("content", errorMessage);
        }
        
        if (callback != null)
        {
            callback.onResult(1, data);
        }
    }

    public SimpleResultTask(final TaskCallback callback)
    {
        this.callback = callback;
    }
    
    private Boolean sendRequest(String topicId)
    {
        HttpResult result = ServerApi.raisePrice(topicId);
        if (result.success && result.statusCode == 200)
        {
            if (!ConstellationUtils.isBlank(result.content))
            {
                try
                {
                    JSONObject jsObj = new JSONObject(result.content);
                    
                    if (jsObj.has("errno"))
                    {
                        if (jsObj.getInt("errno") == 0)
                        {
                            return true;
                        }
                        else
                        {
                            // If content is missing, getString throws, the catch swallows it, and
                            // the result is false with an empty message.
                            errorMessage = jsObj.getString("content");
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        return false;
    }
}
