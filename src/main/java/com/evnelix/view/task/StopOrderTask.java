/*
 * Asks the server to stop taking orders and reports a Boolean to a TaskCallback under id 2.
 * stopOrder logs the response body and returns true only on success, status 200 and errno 0. In
 * that case it first sends the UPDATE_MORE_SET_ANCHOR_RADER broadcast through
 * ApplicationBase.instance. Any other outcome returns false without a broadcast.
 * SetAnchorRaderTask sends the same action, so one receiver can react to both.
 */
package com.evnelix.view.task;

import android.content.Intent;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 停止接单
 */
public final class StopOrderTask extends AsyncTask
{
    private TaskCallback callback = null;

    @Override
    protected final Object doInBackground(Object[] arg0)
    {
        // No arguments are read; the request carries no parameters from the caller.
        return stopOrder();
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        // Succeed -> Boolean = true;
        Boolean result = (Boolean) object;
        
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("result", result);
        
        if (callback != null)
        {
            callback.onResult(2, data);
        }
    }

    public StopOrderTask(final TaskCallback callback)
    {
        this.callback = callback;
    }
    
    private static Boolean stopOrder()
    {
        HttpResult result =ServerApi.stopOrders();
        if (result.success && result.statusCode == 200)
        {
            if (!ConstellationUtils.isBlank(result.content))
            {
                // The whole body is logged before parsing, so a response with a nonzero errno or
                // malformed JSON still appears in the log.
                AppLogs.logWarnWithTag("zhaopei", "停止接单:" + result.content);
                try
                {
                    JSONObject jsObj = new JSONObject(result.content);
                    
                    if (jsObj.has("errno"))
                    {
                        if (jsObj.getInt("errno") == 0)
                        {
                            /**
                             * 抢单、停止接单后修改雷达
                             */
                            Intent intent = new Intent("UPDATE_MORE_SET_ANCHOR_RADER");
                            // Sent only on errno 0. A null ApplicationBase.instance would throw
                            // here, and the exception would be swallowed, turning the result into
                            // false.
                            ApplicationBase.instance.sendBroadcast(intent);
                            return true;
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
