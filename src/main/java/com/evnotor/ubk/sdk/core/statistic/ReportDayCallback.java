/*
 * Handles the server's reply to a daily report. When the reply parses and its mapped code is 0 or
 * 102, today's day of year is stored under "report_day" in the "appubk_event" preferences. Code
 * 103 logs that the device was not found and sends empty message 102 through the owner's host.
 * Transport errors, unparsable replies and other codes change nothing.
 */
package com.evnotor.ubk.sdk.core.statistic;

import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.util.ErrorCodeMapper;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.PreferenceUtil;

import java.util.Calendar;

/**
 * 上报回调.
 * 
 * @hide
 */
class ReportDayCallback implements ResponseCallback {

    final StatisticManager owner;

    ReportDayCallback(final StatisticManager mgr) {
        this.owner = mgr;
    }

    @Override
    public void onError(int error) {
        // nothing to do
    }

    @Override
    public void onSuccess(String response) {
        ApiResponse res = new ApiResponse();
        if (res.parse(response)) {
            final int code = ErrorCodeMapper.mapErrorCode(res.getRetcode());
            LogUtil.debug("StatisticManager", "AsyncReportBaseInfo Code =" + code +
            		" ,ErrMsg =" + res.getErrMsg());
            if (code == 0 || code == 102) {
                Calendar calendar = Calendar.getInstance();
                // DAY_OF_YEAR runs from 1 to 366 and starts over each year, so the stored value
                // marks a day only within its year.
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                PreferenceUtil.putPreference(owner.host.getContext(), 
                        "appubk_event", 
                        "report_day", 
                        day);
            } else if (code == 103) {
                LogUtil.info("StatisticManager", "Device Is Not Founded");
                owner.host.sendEmptyMessage(102);
            }
        }
    }

}
