/*
 * Requests one page of the visitor list starting at a string offset, parses it with
 * ResponseParser, and reports the list and its size to a TaskCallback. The callback id is fixed in
 * the constructor, so one callback can receive results from tasks created with different ids.
 * fetchVisitors returns null unless the status is 200 and the body is non-blank.
 */
package com.evnelix.view.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.entity.VisitorEntity;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FetchVisitorsTask extends AsyncTask
{
    private TaskCallback callback = null;
    private int callbackId = 0;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // The params array must be a String[]. Its first element is the offset, passed both to the
        // server call and to the parser.
        String offset = ((String[]) params)[0];
        return fetchVisitors(offset);
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        // result is null when the request failed: the list entry is then null and the count "0".
        List<VisitorEntity> result = (List<VisitorEntity>) object;

        super.onPostExecute(result);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("list", result);
        // visitorNum is text, e.g. a 12-item list gives "12"; it counts only the items on this
        // page.
        data.put("visitorNum", String.valueOf(result == null ? 0 : result.size()));

        if (callback != null)
        {
            callback.onResult(callbackId, data);
        }
    }

    public FetchVisitorsTask(final TaskCallback callback, int callbackId)
    {
        this.callback = callback;
        this.callbackId = callbackId;
    }

    private static List<VisitorEntity> fetchVisitors(String offset)
    {
        List<VisitorEntity> visitors = null;
        HttpResult result = ServerApi.visitorList(offset);
        if (result.statusCode == 200)
        {
            if (!ConstellationUtils.isBlank(result.content))
            {
                String response = result.content;
                if (!ConstellationUtils.isBlank(response))
                {
                	// Whatever parseVisitors returns, possibly null, becomes the task result
                	// unchanged.
                	visitors = new ResponseParser().parseVisitors(response,offset);
                }
            }
        }
        return visitors;
    }

}
