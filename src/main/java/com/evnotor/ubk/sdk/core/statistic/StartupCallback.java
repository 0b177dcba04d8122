/*
 * Handles the reply to a startup request. A parsed reply whose mapped code is 0 clears the saved
 * use time, then sends empty messages 206 and 208 in that order through the owner's host. A
 * transport error or any other code falls back to the owner's uploadSession, and a reply that
 * fails to parse does nothing.
 */
package com.evnotor.ubk.sdk.core.statistic;

import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.util.ErrorCodeMapper;

/**
 * 启动结果.
 * 
 * @hide
 */
class StartupCallback implements ResponseCallback {

    final StatisticManager owner;

    StartupCallback(final StatisticManager mgr) {
        this.owner = mgr;
    }

    @Override
    public void onError(int error) {
        owner.uploadSession();
    }

    @Override
    public void onSuccess(String response) {
        ApiResponse res = new ApiResponse();
        if (res.parse(response)) {
            final int code = ErrorCodeMapper.mapErrorCode(res.getRetcode());
            if (code == 0) {
            	owner.saveUseTime("");
            	owner.host.sendEmptyMessage(206);
                owner.host.sendEmptyMessage(208);
            } else{
            	owner.uploadSession();   
            }
        }
    }

}
