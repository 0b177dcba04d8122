/*
 * Submits a UserInfo for anchor verification and reports a Boolean to a TaskCallback under the id
 * ApplyForAnchorActivity.taskSubmitAnchor. submitAnchorInfo returns true only when the call
 * succeeds with status 200 and the logged JSON body has errno 0. Any message from the server is
 * discarded, so the caller learns only success or failure.
 */
package com.evnelix.view.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.activity.ApplyForAnchorActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资料提交任务
 */
public final class SubmitAnchorInfoTask extends AsyncTask
{
    private TaskCallback callback = null;

    @Override
    protected final Object doInBackground(Object[] arg0)
    {
        // Expects a UserInfo[]; only its first element is sent, and it is passed to applyVerify
        // without a null check.
        UserInfo userInfo = ((UserInfo[]) arg0)[0];
        return submitAnchorInfo(userInfo);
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
            callback.onResult(ApplyForAnchorActivity.taskSubmitAnchor, data);
        }
    }

    public SubmitAnchorInfoTask(final TaskCallback callback)
    {
        this.callback = callback;
    }

    private static Boolean submitAnchorInfo(UserInfo me)
    {
        HttpResult result = ServerApi.applyVerify(me);
        if (result.success && result.statusCode == 200)
        {
            if (!ConstellationUtils.isBlank(result.content))
            {
                AppLogs.logWarnWithTag("zhaopei", "提交主播资料:" + result.content);
                try
                {
                    JSONObject jsObj = new JSONObject(result.content);
                    
                    // A missing errno, a nonzero errno and a body that is not JSON all end in
                    // false.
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
