/*
 * Sends a next-order setting value to the server and reports a Boolean result to a TaskCallback
 * under id 3. On success with status 200 and errno 0, setAnchorRader first sends the app-wide
 * broadcast UPDATE_MORE_SET_ANCHOR_RADER through ApplicationBase.instance, then returns true.
 * Receivers registered for that action are therefore notified. Failures send no broadcast and
 * return false.
 */
package com.evnelix.view.task;

import android.content.Intent;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更多设置:接单雷达
 */
public final class SetAnchorRaderTask extends AsyncTask
{
    private TaskCallback callback = null;

    @Override
    protected final Object doInBackground(Object[] arg0)
    {
        // The first element of a String[] is passed unchanged to ServerApi.nextOrder.
        String nextOrder = ((String[]) arg0)[0];
        return setAnchorRader(nextOrder);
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
            callback.onResult(3, data);
        }
    }

    public SetAnchorRaderTask(final TaskCallback callback)
    {
        this.callback = callback;
    }
    
    private static Boolean setAnchorRader(String nextOrder)
    {
        HttpResult result = ServerApi.nextOrder(nextOrder);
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
                            /**
                             * 抢单、停止接单后修改雷达
                             */
                            Intent intent = new Intent("UPDATE_MORE_SET_ANCHOR_RADER");
                            // The broadcast is sent before true is returned, so it goes out before
                            // the callback sees the result. If ApplicationBase.instance were null,
                            // the NullPointerException would be caught below and the task would
                            // report false even though the server accepted the change.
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
