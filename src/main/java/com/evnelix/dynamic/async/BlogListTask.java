/*
 * Fetches the first five blogs of one user through ServerApi.blogGeneralList, parses them into
 * BlogBaseEntity objects, and reports the list with the server's "count" string to a weakly held
 * callback. doInBackground expects the user id as its first parameter. fetchBlogs does the request
 * and parsing, and stores the count in a field that onPostExecute reads afterwards. Every failure
 * path returns the empty list rather than null.
 */
package com.evnelix.dynamic.async;

import android.os.AsyncTask;

import com.evnelix.common.util.JsonUtils;
import com.evnelix.dynamic.entity.BlogBaseEntity;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.MyInfoActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.view.UserInfoDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取5条同列表
 *
 */
public final class BlogListTask extends AsyncTask {
    /**
     * Holds the server's "count" string. It stays empty if the response never gets that far or the
     * key is missing.
     */
    private String count = "";
    private int taskId=0;
    /**
     * Held weakly so a finished screen can be collected; if it has been, onPostExecute drops the
     * result.
     */
    private WeakReference<TaskCallback> callback;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Copies the Object varargs into a String array, so a non-String parameter fails here with
        // ArrayStoreException.
        String[] aParams = java.util.Arrays.copyOf(params, params.length, String[].class);
        ArrayList<BlogBaseEntity> noticeList = fetchBlogs(aParams);
        return noticeList;
    }

    @Override
    protected final void onPostExecute(Object objResult) {
        ArrayList<BlogBaseEntity> noticeList = (ArrayList<BlogBaseEntity>) objResult;
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("list", noticeList);
        data.put("count", count);
        if (null != callback) {
            TaskCallback cb = callback.get();
            if (null != cb) {
            	// The code depends on the receiver's type: 4 for MyInfoActivity and 13 for
            	// UserInfoDetailActivity. Any other callback type gets nothing.
            	if (cb instanceof MyInfoActivity) {
					cb.onResult(4, data);
				}
            	if (cb instanceof UserInfoDetailActivity) {
					cb.onResult(13, data);
				}
            }
        }
    }

    public BlogListTask(TaskCallback callback,int taskId) {
        this.callback = new WeakReference<TaskCallback>(callback);
        this.taskId=taskId;
    }

    private ArrayList<BlogBaseEntity> fetchBlogs(String... params) {
        String userid = params[0];
        int errno = -1;
        JSONObject jsnObj = null;
        ArrayList<BlogBaseEntity> noticeList = new ArrayList<BlogBaseEntity>();
        // Always asks for page 0 with a page size of 5.
        int page = 0;
        int count = 5;
        HttpResult requestCallBackInfo = ServerApi.blogGeneralList(userid,String.valueOf(page),String.valueOf(count));

        // 获取返回值出错时
        if (!requestCallBackInfo.success || requestCallBackInfo.statusCode != 200
                || requestCallBackInfo.content == null) {
            return noticeList;
        }

        jsnObj = JsonUtils.parseJsonObject(requestCallBackInfo.content);

        // json数据解析出错
        if (jsnObj == null) {
        	 return noticeList;
        }

        if (!jsnObj.has("errno")) {
        	 return noticeList;
        }
        // 获得errno值
        try {
            // If "count" is missing, errno is already set but the exception leaves the count field
            // unchanged.
            errno = jsnObj.getInt("errno");
            BlogListTask.this.count =  jsnObj.getString("count");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (errno != 0 || !jsnObj.has("data")) {
        	 return noticeList;
        }
        JSONArray jsonArrMusic = JsonUtils.optJsonArray(jsnObj, "data");

        // Example: data holding three objects where the second lacks "picture" gives a two-entry
        // list, because getString throws for that item and the catch skips it before add.
        if (null != jsonArrMusic && jsonArrMusic.length() > 0) {
            for (int i = 0; i < jsonArrMusic.length(); i++) {
                try {
                    JSONObject blogObj = jsonArrMusic.getJSONObject(i);
                    BlogBaseEntity blogEntity = new BlogBaseEntity();
                    blogEntity.setId(blogObj.getString("id") );
                    blogEntity.setPicture(blogObj.getString("picture") );
                    if (blogObj.has("status")) {
                        blogEntity.setStatus(blogObj.getString("status"));
					}
                    if (blogObj.has("is_pay")) {
                        blogEntity.setIs_pay(blogObj.getString("is_pay"));
					}
                    
	                	noticeList.add(blogEntity);
                } catch (JSONException e) {
                	
                }
            }
        }

        return noticeList;
    }

}
