/*
 * Sends a grab-order request with the caller's latitude and longitude strings and reports a
 * Boolean success to a TaskCallback. grabOrder returns true only when the call succeeds with
 * status 200 and the JSON body carries errno 0. Anything else, including a parse exception, yields
 * false. The callback id depends on the callback's class: 1 for IncomeOrderActivity, 2 for
 * IncomeGirlActivity. Any other TaskCallback is never called.
 */
package com.evnelix.view.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.activity.IncomeGirlActivity;
import com.evnelix.view.activity.IncomeOrderActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 抢单任务
 */
public final class GrabOrderTask extends AsyncTask
{
    private TaskCallback callback = null;

    @Override
    protected final Object doInBackground(Object[] arg0)
    {
        // Expects a String[] of at least two elements ordered latitude, longitude; a shorter array
        // throws ArrayIndexOutOfBoundsException.
        String lat = ((String[]) arg0)[0];
        String lng = ((String[]) arg0)[1];

        return grabOrder(lat, lng);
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
            // These are two separate ifs, not else-if, so an object that is an instance of both
            // classes would be notified twice, once with each id.
            if (callback instanceof IncomeOrderActivity)
            {
                callback.onResult(1, data);
            }
            if (callback instanceof IncomeGirlActivity)
            {
                callback.onResult(2, data);
            }
        }
    }

    public GrabOrderTask(final TaskCallback callback)
    {
        this.callback = callback;
    }

    private static Boolean grabOrder(String lat, String lng)
    {
        HttpResult result = ServerApi.robOrder(lat, lng);
        if (result.success && result.statusCode == 200)
        {
            if (!ConstellationUtils.isBlank(result.content))
            {
                AppLogs.logWarnWithTag("zhaopei", "开始抢单:" + result.content);
                try
                {
                    JSONObject jsObj = new JSONObject(result.content);
                    
                    // A body without errno, or with a nonzero errno, falls through to false and
                    // keeps no message.
                    if (jsObj.has("errno"))
                    {
                        if (jsObj.getInt("errno") == 0)
                        {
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
