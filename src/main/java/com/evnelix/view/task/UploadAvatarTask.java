/*
 * Resubmits an avatar URL for verification and reports three values to a TaskCallback under
 * ApplyForAnchorActivity.taskUploadAvatar: the returned avatar, the errno as text and the server
 * message. uploadAvatar stores errno and content in fields before checking for success, so
 * onPostExecute can report them for both outcomes. It returns the server's avatar string on errno
 * 0 and an empty string otherwise.
 */
package com.evnelix.view.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.activity.ApplyForAnchorActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传认证头像任务
 */
public final class UploadAvatarTask extends AsyncTask
{
    private TaskCallback callback = null;
    private String errorMessage = "";
    /**
     * -1 is the code reported when no errno was read, e.g. a non-200 response gives code "-1" and
     * an empty message.
     */
    private int errorCode = -1;

    @Override
    protected final Object doInBackground(Object[] arg0)
    {
        String avatarUrl = ((String[]) arg0)[0];
        return uploadAvatar(avatarUrl);
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        // Succeed -> String = avatar_url;
        // Fail -> String = "";
        String result = (String) object;
        
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("avatar", result);
        // Concatenation turns the int into text, e.g. errno 0 becomes "0".
        data.put("code", errorCode + "");
        data.put("message", errorMessage);
        
        if (callback != null)
        {
            callback.onResult(ApplyForAnchorActivity.taskUploadAvatar, data);
        }
    }

    public UploadAvatarTask(final TaskCallback callback)
    {
        this.callback = callback;
    }

    private String uploadAvatar(String avatarUrl)
    {
        HttpResult result = ServerApi.resubmitAvatarVerify(avatarUrl);
        if (result.success && result.statusCode == 200)
        {
            if (!ConstellationUtils.isBlank(result.content))
            {
                AppLogs.logWarnWithTag("zhaopei", "上传认证头像:" + result.content);
                try
                {
                    JSONObject jsObj = new JSONObject(result.content);
                    
                    if (jsObj.has("errno"))
                    {
                        // errorCode is set before content is read. If content is missing,
                        // getString throws, leaving errorCode at the server's errno, the message
                        // empty and the result empty.
                        errorCode = jsObj.getInt("errno");
                        errorMessage = jsObj.getString("content");
                        
                        if (jsObj.getInt("errno") == 0)
                        {
                            // On errno 0, a missing avatar key also throws and yields "", while
                            // code still reports "0".
                            return jsObj.getString("avatar");
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        return "";
    }
}
