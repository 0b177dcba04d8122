/*
 * Reminds the user about downloads listed as pending once enough time has passed, in tiers taken
 * from a server-supplied schedule config. initialize fetches that config. When it parses and is
 * switched on, a repeating wake-up alarm aimed at AdReceiver is set; otherwise the stored config
 * is loaded. Message 400 runs scanAdPlans, which checks each pending package's stored reminder
 * record against the tiers and posts a notification when the next tier is due.
 */
package com.evnotor.ubk.sdk.core.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.SdkModule;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.core.bean.DownloadItem;
import com.evnotor.ubk.sdk.core.bean.ScheduleConfig;
import com.evnotor.ubk.sdk.core.bean.TimeCountBean;
import com.evnotor.ubk.sdk.ui.AdReceiver;
import com.evnotor.ubk.sdk.util.DeviceHelper;
import com.evnotor.ubk.sdk.util.ErrorCodeMapper;
import com.evnotor.ubk.sdk.util.HttpRequestProxy;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.NetworkUtil;
import com.evnotor.ubk.sdk.util.PreferenceUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyManager implements SdkModule {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    public static NotifyManager instance;
    private AdSdkContext sdkCore;
    private Context context;
    private ScheduleConfig state;
    private AlarmManager alarmManager;

    private NotifyManager(Context context, AdSdkContext sdkCore) {
        this.sdkCore = sdkCore;
        this.context = context;
    }

    /**
     * The context and sdkCore of the first call are kept; arguments to later calls are ignored.
     */
    public static NotifyManager getInstance(Context context, AdSdkContext sdkCore) {
        if (instance == null) {
            synchronized (NotifyManager.class) {
                if (instance == null) {
                    instance = new NotifyManager(context, sdkCore);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for every message, including 400, which it does handle.
     */
    @Override
    public boolean onMessage(Message message) {
        switch (message.what) {
            case 400:
                scanAdPlans();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 距上次通知时间（未通知过则为 timeStamp）是否已超过下一个配置档位
     */
    private boolean isNotifyDue(long timeStamp, long currentTime, TimeCountBean countBean) {
        // With tiers [1, 3, 7], a stored day of 1 picks 3, so the threshold is (3 - 1) ×
        // 82,800,000 = 165,600,000 ms, or 46 hours. It is counted from the last reminder, or from
        // the download's timestamp when time is 0. A day of 7 or more finds no tier, so reminders
        // stop after the last one. The first larger entry is taken in list order.
        List<Integer> hourList = state.getDays();
        int nextHour = -1;
        for (int i = 0; i < hourList.size(); i++) {
            if (hourList.get(i) > countBean.getDay()) {
                nextHour = hourList.get(i);
                break;
            }
        }
        if (nextHour != -1) {
            // 每个档位按 23 小时计
            if (currentTime - (countBean.getTime() > 0 ? countBean.getTime() : timeStamp) > (nextHour - countBean.getDay()) * 82800000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * fetch the notify config from the server
     *
     * @return true if can notify
     */
    private boolean tryNotify() {
        // Fetches only when the network is up; the reply must parse, map to error code 0 and carry
        // non-empty data. The data is saved right after parsing into state, before success is
        // checked. Returns true only for a successful parse with the feature on.
        if (NetworkUtil.isNetworkAvailable(sdkCore.getContext())) {
            String response = HttpRequestProxy.fetchNotifyConf(sdkCore.getContext());
            if (!TextUtils.isEmpty(response)) {
                ApiResponse resp = new ApiResponse();
                boolean success = false;
                if (resp.parse(response)) {
                    if (ErrorCodeMapper.mapErrorCode(resp.getRetcode()) == 0) {
                        //更新config
                        String data = resp.getData();
                        if (!TextUtils.isEmpty(data)) {
                            LogUtil.info("NotifyManager", "notify config:" + data);
                            success = state.parse(data);
                            DeviceHelper.saveNotifyConfig(context, state);
                            if (success && state.isOn()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Loads state from storage when initialize has not set it, so a scan can run first. One
     * currentTime serves every item, so all packages are judged against the same instant.
     */
    public void scanAdPlans() {
        List<DownloadItem> list = DeviceHelper.loadPendingPackages(context);
        if (state == null) {
            state = DeviceHelper.loadNotifyConfig(context);
        }
        long currentTime = System.currentTimeMillis();
        Iterator<DownloadItem> iterator = list.iterator();
        DownloadItem downloadItem;
        String pkgName;
        TimeCountBean countBean;
        while (iterator.hasNext()) {
            downloadItem = iterator.next();
            pkgName = downloadItem.getPkgName();
            countBean = DeviceHelper.loadNotifyTime(context, pkgName);
            // reminders only while the server has the notify feature on
            if (state.isOn() && isNotifyDue(downloadItem.getTimeStamp(), currentTime, countBean)) {
                showPendingNotify(downloadItem, countBean, currentTime);
            }

        }


    }


    /**
     * Reminds of a download that has not finished, then stores the reached tier and the time, so
     * the next reminder waits for the next tier.
     */
    private void showPendingNotify(DownloadItem item, TimeCountBean countBean, long currentTime) {
        int day = countBean.getDay();
        // Same tier search as isNotifyDue; this runs only when a tier was found, so day moves to
        // that tier, for example from 1 to 3.
        for (Object tier : state.getDays()) {
            if ((Integer) tier > day) {
                day = (Integer) tier;
                break;
            }
        }
        // Tapping opens the host app's launcher activity; if it has none, an empty Intent is used.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes all reminders share one PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The notification ID is the package name's hash, so a new reminder for the same package
        // replaces the old one while other packages get their own.
        Notification notification = new Notification.Builder(context)
                .setContentTitle("应用下载未完成")
                .setContentText(item.getPkgName())
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setWhen(currentTime)
                .setSmallIcon(context.getApplicationInfo().icon)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(item.getPkgName().hashCode(), notification);
        try {
            // Saved as time and day under notify_time_ plus the package name, the form
            // TimeCountBean.parseJson reads back. If this fails, the notification is still shown
            // but the tier is not advanced.
            JSONObject json = new JSONObject().put("time", currentTime).put("day", day);
            PreferenceUtil.putPreference(context, "appubk_config", "notify_time_" + item.getPkgName(), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean initialize() {
        // A fresh config is filled by tryNotify. When the call fails or the feature is off, it is
        // replaced by the stored config and no alarm is set. Always returns false.
        this.state = new ScheduleConfig();
        if (tryNotify()) {
            setRepeatAlarm();
        } else {
            this.state = DeviceHelper.loadNotifyConfig(context);
        }
        return false;
    }

    @Override
    public void release() {

    }


    private AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }


    /**
     * First fire is 10 s from now, then every 10,000 ms. Request code 7777 makes later calls reuse
     * the same PendingIntent and replace the earlier alarm.
     */
    private void setRepeatAlarm() {
        alarmManager = getAlarmManager();
        Intent intent = new Intent(context, AdReceiver.class);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        PendingIntent pi = PendingIntent.getBroadcast(context, 7777, intent, PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device at each firing; on recent Android versions the system may
        // treat repeating alarms as inexact and stretch an interval this short.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 10000, pi);
        LogUtil.error("NotifyManager", "setRepeatAlarm");

    }

}
