package com.evnotor.ubk.sdk.util;

import android.content.Context;

import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.bean.EventReport;

import java.util.Map;

/**
 * 用户行为事件埋点
 */
public class EventTracker {
    /**
     * This counter is shared, not synchronized, and restarts at 1 with each process.
     */
    public static int sequence = 1;

    /**
     * The id is returned first, then the counter is incremented.
     */
    private static int nextId() {
        return sequence++;
    }

    /**
     * 用户行为记录
     *
     * @param context
     * @param fromAppId 来源应用ID
     * @param toAppId   被展示的应用ID
     * @param type      事件类型
     * @param subType   子类型
     * @param adId      广告ID
     * @param adType    广告类型
     * @param ubit      Ubit
     */
    public static void recordEvent(Context context, final int fromAppId, final int toAppId,
                                   int type, int subType, int adId, int adType, String ubit) {
        // Time is in seconds, not milliseconds. Start and end are the same instant.
        long time = System.currentTimeMillis() / 1000;
        EventReport report = new EventReport();
        report.setEventId(nextId());
        report.setType(type);
        report.setSubType(subType);
        report.setAdId(adId);
        report.setAdType(adType);
        report.setUbit(ubit);
        report.setFromAppId(fromAppId);
        report.setToAppId(toAppId);
        report.setStartTime(time);
        report.setEndTime(time);
        // Unlike submitEvent, this report is sent immediately.
        AdSdkContext.getInstance(context.getApplicationContext()).sendAdMessage(report);

    }

    /**
     * 用户前后台事件
     *
     * @param context
     * @param start   前台时间
     * @param end     后台时间
     */
    public static void recordSessionEvent(Context context, final long start, final long end) {

        EventReport eventReport = new EventReport();
        eventReport.setEventId(nextId());
        // Type 2 marks a foreground/background session, with every ad field zeroed.
        eventReport.setType(2);
        eventReport.setSubType(0);
        eventReport.setAdId(0);
        eventReport.setAdType(0);
        eventReport.setUbit("");
        eventReport.setFromAppId(0);
        eventReport.setToAppId(0);
        // start and end are passed through as given. No unit conversion is applied.
        eventReport.setStartTime(start);
        eventReport.setEndTime(end);
        AdSdkContext.getInstance(context.getApplicationContext()).sendAdMessage(eventReport);

    }

    /**
     * 保存所有事件
     *
     * @param context
     * @param lst     事件列表
     * @return
     */
    public static boolean saveEventMap(Context context, Map lst) {
        return PreferenceUtil.putPreferences(context, "appubk_event", lst);
    }

    /**
     * 系统埋点
     *
     * @param context
     * @param fromAppId
     * @param toAppId
     * @param type
     * @param subType
     * @param adId
     * @param adType
     * @param ubit
     */
    public static void submitEvent(Context context, final int fromAppId, final int toAppId,
                                   int type, int subType, int adId, int adType, String ubit) {

        long time = System.currentTimeMillis() / 1000;

        EventReport eventReport = new EventReport();
        eventReport.setEventId(nextId());
        eventReport.setType(type);
        eventReport.setSubType(subType);
        eventReport.setAdId(adId);
        eventReport.setAdType(adType);
        eventReport.setUbit(ubit);
        eventReport.setFromAppId(fromAppId);
        eventReport.setToAppId(toAppId);
        eventReport.setStartTime(time);
        eventReport.setEndTime(time);
        // The same report as recordEvent, but sent through the delayed path.
        AdSdkContext.getInstance(context.getApplicationContext())
                .sendAdMessageDelayed(eventReport);
    }


    /**
     * 保存事件
     *
     * @param context
     * @param key     索引
     * @param data    数据
     * @return true 保存成功
     */
    public static boolean saveEventValue(Context context, String key, Object data) {
        return PreferenceUtil.putPreference(context, "appubk_event", key, data);
    }

    /**
     * 获取保存的事件
     *
     * @param context
     * @param key
     * @param def
     * @return
     */
    public static Object getEventValue(Context context, String key, Object def) {
        return PreferenceUtil.getPreference(context, "appubk_event", key, def);
    }
}
