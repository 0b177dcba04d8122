/*
 * Sends a start-orders request for a StartOrderInfo's topic ids and chat type, then reports an
 * integer result code to a TaskCallback under id 4. acceptOrder returns the server's errno. It
 * returns -1 when the info is null, the request fails, the body is blank or the JSON cannot be
 * read. When errno is nonzero, acceptOrder stores the server's content text in errorMessage, and
 * onPostExecute adds that text to the callback map.
 */
package com.evnelix.view.task;

import com.evnelix.chatmatch.entity.StartOrderInfo;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AcceptOrderTask extends AsyncTask
{
    private TaskCallback callback = null;
    /**
     * Starts empty, so a failure that never reaches the server's content field reports an empty
     * message, e.g. a -1 from a null order info.
     */
    private String errorMessage = "";

    @Override
    protected final Object doInBackground(Object[] arg0)
    {
        // The argument array must be a StartOrderInfo[]; any other array type makes this cast
        // throw ClassCastException. Only the first element is used.
        StartOrderInfo orderInfo = ((StartOrderInfo[]) arg0)[0];
        return acceptOrder(orderInfo);
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        // Succeed -> Integer = 0;
        Integer result = (Integer) object;
        
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("result", result);
        // Unboxing cannot fail here because acceptOrder returns a boxed int on every path. Any
        // nonzero code, including -1, adds the message.
        if (result != 0)
        {
            data.put("content", errorMessage);
        }
        
        if (callback != null)
        {
            callback.onResult(4, data);
        }
    }

    public AcceptOrderTask(final TaskCallback callback)
    {
        this.callback = callback;
    }
    
    private Integer acceptOrder(StartOrderInfo orderInfo)
    {
        if (orderInfo == null)
        {
            return -1;
        }
        HttpResult result = ServerApi.startOrders(orderInfo.topicIds, orderInfo.chatType);
        if (result.success && result.statusCode == 200)
        {
            if (!ConstellationUtils.isBlank(result.content))
            {
                AppLogs.logWarnWithTag("zhaopei", "开始接单:" + result.content);
                try
                {
                    JSONObject jsObj = new JSONObject(result.content);
                    // getInt throws if errno is missing or not numeric; the empty catch then falls
                    // through to -1.
                    int errNo = jsObj.getInt("errno");
                    
                    if (errNo != 0)
                    {
                        // If content is missing, getString throws and the method returns -1 with
                        // the message still empty.
                        errorMessage = jsObj.getString("content");
                    }
                    return errNo;
                }
                catch (Exception e)
                {
                }
            }
        }
        return -1;
    }
}
