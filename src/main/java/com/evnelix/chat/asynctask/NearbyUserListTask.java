/*
 * Fetches a gift list for a longitude, latitude and query level in the background. The list goes
 * under key result with code 12 to a weakly held callback. On success doInBackground hands the
 * body to ResponseParser.parseGifts; otherwise it returns an empty list, so a failed request
 * yields an empty list rather than null.
 */
package com.evnelix.chat.asynctask;

import android.os.AsyncTask;

import com.evnelix.nearby.entity.MyGift;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NearbyUserListTask extends AsyncTask<String, Integer, List<MyGift>> {
    private WeakReference<TaskCallback> callbackRef;
    /**
     * Set to 12 both here and in the constructor, and passed unchanged to onResult.
     */
    private int callbackType = 12;
    public NearbyUserListTask(TaskCallback iAscTaskCallBack) {
        callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
        callbackType = 12;
    }

    @Override
    protected final List<MyGift> doInBackground(String... params) {
	    List<MyGift> lst = new ArrayList<MyGift>();
        // Params are read in order longitude, latitude, query level, and all three are required.
        String myLon = params[0];
        String myLat = params[1];
        String queryLevel = params[2];
        HttpResult result = ServerApi.myGifts(myLon, myLat, queryLevel);
        
        if (result.success && result.statusCode == 200) {
            return new ResponseParser().parseGifts(result.content);
        }
        return lst;
    }

    @Override
    protected final void onPostExecute(List<MyGift> result) {
        Map<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("result", result);
        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onResult(callbackType, hashmap);
            }
        }
    }
}
