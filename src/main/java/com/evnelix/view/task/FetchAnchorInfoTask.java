/*
 * Loads the current anchor verification details and hands them to a TaskCallback as an AnchorInfo
 * under the key anchorInfo. fetchAnchorInfo builds the object only when the call succeeds with
 * status 200, the body is non-blank and errno is 0. Any other outcome yields null, and
 * onPostExecute still passes that null to the callback. The callback id is read from
 * ApplyForAnchorActivity.taskLoadAnchorInfo.
 */
package com.evnelix.view.task;

import com.evnelix.chatmatch.entity.AnchorInfo;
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

public final class FetchAnchorInfoTask extends AsyncTask
{
    private TaskCallback callback = null;

    @Override
    protected final Object doInBackground(Object[] arg0)
    {
        return fetchAnchorInfo();
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        AnchorInfo info = (AnchorInfo) object;
        Map<String, Object> data = new HashMap<String, Object>();
        // The entry is put even when info is null, so a receiver must check the value rather than
        // whether the key is present.
        data.put("anchorInfo", info);
        
        if (callback != null)
        {
            callback.onResult(ApplyForAnchorActivity.taskLoadAnchorInfo, data);
        }
    }

    public FetchAnchorInfoTask(final TaskCallback callback)
    {
        this.callback = callback;
    }

    private static AnchorInfo fetchAnchorInfo()
    {
        HttpResult result = ServerApi.anchorInfo();
        
        if (result.success && result.statusCode == 200)
        {
            if (!ConstellationUtils.isBlank(result.content))
            {
                AppLogs.logWarnWithTag("zhaopei", "获取主播认证资料:" + result.content);
                try
                {
                    JSONObject jsObj = new JSONObject(result.content);
                    
                    // has() guards the getInt, so a body without errno yields null without an
                    // exception being logged.
                    if (jsObj.has("errno") && jsObj.getInt("errno") == 0)
                    {
                        AnchorInfo anchorInfo = new AnchorInfo();
                        
                        // All five reads must succeed; one missing field throws JSONException, the
                        // catch logs it, and the method returns null instead of a partly filled
                        // object.
                        anchorInfo.avatar_status = jsObj.getString("avatar_status");
                        // verify_avatar is read from the key avatar_verify, not from a key named
                        // verify_avatar.
                        anchorInfo.verify_avatar = jsObj.getString("avatar_verify");
                        anchorInfo.verify_avatar_status = jsObj.getString("verify_avatar_status");
                        anchorInfo.verify_media = jsObj.getString("verify_media");
                        anchorInfo.verify_media_status = jsObj.getString("verify_media_status");
                        return anchorInfo;
                    }
                }
                catch (Exception e)
                {
                    AppLogs.logExceptionWithTag("zhaopei", e);
                }
            }
        }
        return null;
    }

}
