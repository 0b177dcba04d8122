/*
 * Requests one page of nearby users using paging, position and filter parameters, and returns the
 * raw response text to the callback under "resultStr" with the task id given at construction.
 * fetchUserList starts the task with a ten-element string array in this fixed order: last
 * distance, latitude, longitude, offset, page size, gender type, gender level, age range, user id
 * and additions.
 */
package com.evnelix.nearby.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取附近的人的列表信息
 */
public final class NearbyUserListTask extends AsyncTask {
    /**
     * Held as a strong reference, unlike the tasks that use a WeakReference, so the callback stays
     * reachable until the task completes.
     */
    private TaskCallback callback = null;
    private int taskId;

    /**
     * 获取附近的人的task
     */
    public NearbyUserListTask(TaskCallback iAscTaskCallBack, int taskId) {
        callback = iAscTaskCallBack;
        this.taskId = taskId;
    }

    public final void fetchUserList(String[] params) {
        execute((Object[]) params);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] paramArray = (String[]) params;
        String resultStr = "";
        HttpResult requestCallBackInfo = null;
        int lastdistance = 0;
        // When parseIntegerOrMinusOne yields -1, the distance is sent as 0; any other parsed value
        // is sent unchanged.
        if (ConstellationUtils.parseIntegerOrMinusOne(paramArray[0]).intValue() == -1) {
            lastdistance = 0;
        } else {
            lastdistance = ConstellationUtils.parseIntegerOrMinusOne(paramArray[0]).intValue(); // 上一次请求的最大位置距离
        }

        // The remaining numeric fields go through the safeParse helpers, while the four string
        // fields are passed through untouched.
        Double latitude = ConstellationUtils.safeParseDouble(paramArray[1]);
        Double longitude = ConstellationUtils.safeParseDouble(paramArray[2]);
        int offset = ConstellationUtils.safeParseInt(paramArray[3]); // 偏移量
        int per_size = ConstellationUtils.safeParseInt(paramArray[4]); // 每页显示的个数
        String genderType = paramArray[5];
        String genderLevel = paramArray[6];
        String rangeAge = paramArray[7];
        String userId = paramArray[8];
        String additions = paramArray[9];

        AppLogs.logWarnWithTag("zhaopei", "offset2:" + offset);
        requestCallBackInfo = ServerApi.nearbyList(userId, lastdistance, latitude, longitude, offset, per_size,
                genderType, genderLevel, rangeAge, additions);
        // The body is kept only for a successful 200 response; any other result leaves the empty
        // string.
        if (requestCallBackInfo.success && requestCallBackInfo.statusCode == 200) {
            resultStr = requestCallBackInfo.content;
        }

        // A blank body is reported as the empty string, and only a non-blank body is logged.
        if (ConstellationUtils.isBlank(resultStr)) {
            resultStr = "";
        } else {
            AppLogs.logWarnWithTag("zhaopei", "nearbyUserInfo:" + resultStr);
        }
        return resultStr;
    }

    @Override
    protected void onPostExecute(Object result) {
        String resultStr = (String) result;
        Map<String, Object> resMap = new HashMap<String, Object>();
        resMap.put("resultStr", resultStr);
        if (callback != null) {
            callback.onResult(taskId, resMap);
        }
    }

}
