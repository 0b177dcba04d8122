/*
 * Fetches a user's album photos in the background and converts the JSON reply into a list of
 * UserPhoto. onPostExecute passes that list under "resultPhotos", with code 1, but only when the
 * callback is a UserPhotoActivity. fetchUserPhotos returns a list in every case, and the list is
 * empty when the request fails, errno is non-zero, count is not positive, or parsing throws before
 * any photo is added.
 */
package com.evnelix.nearby.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.UserPhoto;
import com.evnelix.nearby.view.UserPhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户照片列表
 */
public final class UserPhotoListTask extends AsyncTask {
	private TaskCallback callback = null;

	public UserPhotoListTask(TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;

	}

    @Override
    protected Object doInBackground(Object[] params) {
        String[] paramArray = (String[]) params;
        return fetchUserPhotos(paramArray);
    }

    @Override
    protected void onPostExecute(Object result) {
        List<UserPhoto> resultPhotos = (List<UserPhoto>) result;
        Map<String, Object> resMap = new HashMap<String, Object>();
        resMap.put("resultPhotos", resultPhotos);
        if (callback != null) {
            if (callback instanceof UserPhotoActivity) {
                callback.onResult(1, resMap);
            }
        }
    }

    /**
     * 获取用户图片
     */
    private static List<UserPhoto> fetchUserPhotos(String... params) {
        String userid = params[0];
        // params are, in order, the user id, the album type, the offset and the limit.
        int paramAlbumtype = ConstellationUtils.safeParseInt(params[1]);
        int offset = ConstellationUtils.safeParseInt(params[2]);
        int limit = ConstellationUtils.safeParseInt(params[3]);
        List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();

        HttpResult requestCallBackInfo = ServerApi.albumNearby(userid, paramAlbumtype);
        if (requestCallBackInfo.success && requestCallBackInfo.statusCode == 200) {
            try {
                JSONObject jsonObj = JSONObject.parseObject(requestCallBackInfo.content);
                // Photos are read only when errno is present and equal to 0, a "data" object
                // exists, and count is above 0. For example, count 0 with a non-empty photos array
                // still yields an empty list.
                if (jsonObj.containsKey("errno")) {
                    int errno = jsonObj.getIntValue("errno");
                    // 0表示返回成功
                    if (errno == 0) {
                        if (jsonObj.containsKey("data")) {
                            JSONObject jsonData = jsonObj.getJSONObject("data");
                            if (jsonData != null && jsonData.getIntValue("count") > 0) {
                                JSONArray photos = jsonData.getJSONArray("photos");
                                if (photos != null && photos.size() > 0) {
                                    for (int i = 0; i < photos.size(); i++) {
                                        // Each element is serialised back to JSON text and bound
                                        // to UserPhoto by fastjson's field matching.
                                        UserPhoto userPhoto = JSONObject.parseObject(
                                                photos.getJSONObject(i).toJSONString(), UserPhoto.class);
                                        userPhotoList.add(userPhoto);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception partway through the loop leaves already-added photos in place, so a
                // partial list can be returned.
                e.printStackTrace();
            }
        }
        return userPhotoList;
    }

}
