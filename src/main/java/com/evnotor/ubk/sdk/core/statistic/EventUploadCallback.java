package com.evnotor.ubk.sdk.core.statistic;

import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.core.bean.EventReport;
import com.evnotor.ubk.sdk.util.ErrorCodeMapper;

import java.util.List;

/**
 * 事件上报回调. Code 0 takes the events off the session; 103 registers the device again.
 *
 * @hide
 */
class EventUploadCallback implements ResponseCallback {
    final StatisticManager owner;
    final List<EventReport> events;

    EventUploadCallback(final StatisticManager mgr, List<EventReport> events) {
        this.owner = mgr;
        this.events = events;
    }

    @Override
    public void onError(int error) {
        owner.onEventsSent(events, false);
    }

    @Override
    public void onSuccess(String response) {
        ApiResponse res = new ApiResponse();
        int code = res.parse(response) ? ErrorCodeMapper.mapErrorCode(res.getRetcode()) : -1;
        owner.onEventsSent(events, code == 0);
        if (code == 103) {
            owner.host.sendEmptyMessage(102);
        }
    }
}
