package com.evnotor.ubk.sdk.core.statistic;

import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.util.DeviceHelper;
import com.evnotor.ubk.sdk.util.ErrorCodeMapper;

/**
 * 崩溃信息上报回调. Once the server accepts it, the stored report is cleared.
 *
 * @hide
 */
class ErrorUploadCallback implements ResponseCallback {
    final StatisticManager owner;

    ErrorUploadCallback(final StatisticManager mgr) {
        this.owner = mgr;
    }

    @Override
    public void onError(int error) {
        // kept for the next start
    }

    @Override
    public void onSuccess(String response) {
        ApiResponse res = new ApiResponse();
        if (res.parse(response) && ErrorCodeMapper.mapErrorCode(res.getRetcode()) == 0) {
            DeviceHelper.saveErrorMsg(owner.host.getContext(), "");
        }
    }
}
