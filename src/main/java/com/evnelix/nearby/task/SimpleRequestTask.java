/*
 * Requests a user's photo list in the background, then notifies a weakly held callback with the
 * fixed task id 10 and a null result map. doInBackground records the parsed album list or an error
 * message in a local EventArgs and returns null. The callback therefore learns only that the
 * request finished.
 */
package com.evnelix.nearby.task;

import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.control.task.EventArgs;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.base.AlbumInfoParser;
import com.evnelix.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;

/**
 * 
 * 简单请求任务, 不返回结果
 * 
 */
public final class SimpleRequestTask extends AsyncTask {
    private WeakReference<TaskCallback> callbackRef;
    private int taskId;

    /**
     * 简单请求任务
     */
    public SimpleRequestTask(TaskCallback iAscTaskCallBack) {
        callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
        this.taskId = 10;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] parameters = (String[]) params;
        String userid = parameters[0];
        EventArgs args = new EventArgs(false);
        HttpHelper.HttpResult result = ServerApi.photoList(userid);
        if (result.success) {
            HttpHelper.ServerResponse response = HttpHelper.ServerResponse.parse(result.content);
            // An errorCode of 0 marks success, and the album list is parsed with the user id.
            // Otherwise the server message is recorded, or the raw content when the request itself
            // failed.
            if (response.errorCode == 0) {
                args.setSender(true);
                args.setArgs(AlbumInfoParser.parseAlbumList(result.content, userid));
            } else {
                args.setArgs(response.message);
            }
        } else {
            args.setArgs(result.content);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                // The map argument is null, so a callback handling id 10 must not read from it.
                callback.onResult(taskId, null);
            }
        }
    }

}
