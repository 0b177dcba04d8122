/*
 * Fetches the VIP settings list, parses it into SettingsItemEntity objects and delivers it under
 * key "result" with type 1 to any non-null callback. The params array is not read. On failure the
 * list is empty.
 */
package com.evnelix.more.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.entity.SettingsItemEntity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载设置列表
 * 
 */
public final class SettingsItemsLoadTask extends AsyncTask {

    // 引用的View
    private TaskCallback callback;

    public SettingsItemsLoadTask(TaskCallback iAscTaskCallBack) {
        callback = iAscTaskCallBack;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Starts empty so that a failed request still hands a non-null list to the post step.
        ArrayList<SettingsItemEntity> results = new ArrayList<SettingsItemEntity>();
        HttpResult hr = ServerApi.getVipSetList();
        // 判断数据是否加载成功
        if (hr.success && hr.statusCode == 200) {
            if (hr.content != null) {
                ResponseParser parser = new ResponseParser();
                results = parser.parseSettingsItems(hr.content);
            }
        }
        return results;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 结果分发
        List<SettingsItemEntity> results = (List<SettingsItemEntity>) result;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", results);
        if (callback != null) {
            // Type 1 is fixed, so a screen that shares this callback with other tasks has to tell
            // them apart by key.
            callback.onResult(1, params);
        }
    }

}
