package com.evnotor.ubk.sdk.core.statistic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.text.TextUtils;

import com.evnotor.ubk.sdk.config.MessageCodes;
import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.SdkModule;
import com.evnotor.ubk.sdk.core.bean.AppReportBean;
import com.evnotor.ubk.sdk.core.bean.AppUsageBean;
import com.evnotor.ubk.sdk.core.bean.BuildInfo;
import com.evnotor.ubk.sdk.core.bean.DeviceReport;
import com.evnotor.ubk.sdk.core.bean.EventReport;
import com.evnotor.ubk.sdk.core.bean.EventReport2;
import com.evnotor.ubk.sdk.core.bean.InstalledAppBean;
import com.evnotor.ubk.sdk.core.bean.TimeSpan;
import com.evnotor.ubk.sdk.core.bean.UserReport;
import com.evnotor.ubk.sdk.util.DeviceHelper;
import com.evnotor.ubk.sdk.util.DeviceInfoUtil;
import com.evnotor.ubk.sdk.util.EventTracker;
import com.evnotor.ubk.sdk.util.HttpRequestProxy;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.NetworkUtil;
import com.evnotor.ubk.sdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计模块: 收集事件(200)并上报，上报启动信息、每日用户信息(206)、崩溃信息(210)与应用使用时长(207)。
 * Events not yet accepted by the server are kept in pref appubk_event/event_session, so they
 * survive a restart.
 */
public class StatisticManager implements SdkModule {
    private static final String TAG = "StatisticManager";
    private static StatisticManager instance = null;

    /**
     * 当前会话: 未上报的事件
     */
    public static EventReport2 currentSession = null;

    AdSdkContext host;
    private boolean startupReported = false;
    /**
     * Events sent and not answered yet; they are not sent again meanwhile.
     */
    private final List<EventReport> inFlight = new ArrayList<EventReport>();

    private StatisticManager(AdSdkContext context) {
        host = context;
    }

    public static StatisticManager getInstance(AdSdkContext context) {
        if (instance == null) {
            synchronized (StatisticManager.class) {
                if (instance == null) {
                    instance = new StatisticManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean initialize() {
        EventReport2 session = new EventReport2();
        session.setId(System.currentTimeMillis() / 1000);
        session.setEventList(new CopyOnWriteArrayList<EventReport>());
        String saved = (String) EventTracker.getEventValue(host.getContext(), "event_session", "");
        EventReport2 last = new EventReport2();
        if (!TextUtils.isEmpty(saved) && last.fromJson(saved)) {
            session.getEventList().addAll(last.getEventList());
        }
        currentSession = session;
        if (host.getDevId() != 0) {
            reportStartup();
        }
        return true;
    }

    @Override
    public boolean onMessage(Message message) {
        switch (message.what) {
            case 200:
                currentSession.getEventList().add((EventReport) message.obj);
                saveSession();
                if (MessageCodes.reportEventMode == 0) {
                    uploadSession();
                }
                return true;
            case 206:
                reportDay();
                return true;
            case 207:
                sampleUseTime();
                return true;
            case 208:
                uploadSession();
                return true;
            case 210:
                reportError((String) message.obj);
                return true;
            case 111:
                // the server asks for the SDK's debug log
                ServerConfig.debugMode = true;
                return true;
            case 400:
                // a device registered after start-up reports its start now
                if (!startupReported && host.getDevId() != 0) {
                    reportStartup();
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public void release() {
        saveSession();
    }

    final void saveSession() {
        if (currentSession != null) {
            EventTracker.saveEventValue(host.getContext(), "event_session", currentSession.toJsonString());
        }
    }

    /**
     * 上报启动: app, device and build info, plus the stored app use times.
     */
    private void reportStartup() {
        startupReported = true;
        Context context = host.getContext();
        DeviceReport report = new DeviceReport();
        report.setAppInfo(host.getDeviceInfo());
        report.setDevInfo(host.getStatInfo());
        report.setDeviceBuild(new BuildInfo(context));
        JSONObject data = (JSONObject) report.toJsonObj();
        AppReportBean useTime = new AppReportBean();
        if (useTime.parseJson((String) PreferenceUtil.getPreference(context, "use_time_scheduler", "use_time", ""))) {
            try {
                data.put("app_use", useTime.toSecondsJsonObj());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequestProxy.sendRequest(context, HttpRequestProxy.buildBaseRequest(context, data.toString()),
                ServerConfig.serverUrl + "/ubk/report_startup", new StartupCallback(this));
    }

    public void saveUseTime(String json) {
        PreferenceUtil.putPreference(host.getContext(), "use_time_scheduler", "use_time", json);
    }

    /**
     * Sends the events of the session that are not on their way yet.
     */
    public void uploadSession() {
        Context context = host.getContext();
        if (currentSession == null || host.getDevId() == 0 || !NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        List<EventReport> events = new ArrayList<EventReport>();
        synchronized (inFlight) {
            for (EventReport event : currentSession.getEventList()) {
                if (!inFlight.contains(event)) {
                    events.add(event);
                }
            }
            if (events.isEmpty()) {
                return;
            }
            inFlight.addAll(events);
        }
        EventReport2 report = new EventReport2();
        report.setId(currentSession.getId());
        report.setEventList(events);
        HttpRequestProxy.sendRequest(context, HttpRequestProxy.buildBaseRequest(context, report.toJsonString()),
                ServerConfig.serverUrl + "/ubk/report_event", new EventUploadCallback(this, events));
    }

    /**
     * Accepted events leave the session; the others may be sent again.
     */
    final void onEventsSent(List<EventReport> events, boolean accepted) {
        synchronized (inFlight) {
            inFlight.removeAll(events);
        }
        if (accepted) {
            currentSession.getEventList().removeAll(events);
            saveSession();
        }
    }

    /**
     * 每天上报一次用户信息: user, app and device info with the installed user apps.
     */
    private void reportDay() {
        Context context = host.getContext();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if ((Integer) EventTracker.getEventValue(context, "report_day", 0) == today) {
            return;
        }
        Map apps = new HashMap();
        for (PackageInfo info : DeviceInfoUtil.getInstalledPackages2(context)) {
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            InstalledAppBean app = new InstalledAppBean();
            app.setPkgName(info.packageName);
            app.setAppName(info.applicationInfo.loadLabel(context.getPackageManager()).toString());
            app.setAppVersion(info.versionName == null ? "" : info.versionName);
            app.setAppCreateTime(info.firstInstallTime / 1000);
            app.setAppModifyTime(info.lastUpdateTime / 1000);
            app.setAppType(0);
            app.setAppStatus(1);
            apps.put(info.packageName, app);
        }
        UserReport report = new UserReport();
        report.setUserInfo(host.getUserInfo());
        report.setAppInfo(host.getDeviceInfo());
        report.setDevInfo(host.getStatInfo());
        report.setInstalledApps(apps);
        HttpRequestProxy.sendRequest(context, HttpRequestProxy.buildBaseRequest(context, report.toJsonString()),
                ServerConfig.serverUrl + "/ubk/report_day", new ReportDayCallback(this));
    }

    /**
     * Sends a stored crash report; once accepted it is removed.
     */
    private void reportError(String errMsg) {
        Context context = host.getContext();
        if (TextUtils.isEmpty(errMsg) || host.getDevId() == 0) {
            return;
        }
        HttpRequestProxy.sendRequest(context, HttpRequestProxy.buildBaseRequest(context, errMsg),
                ServerConfig.serverUrl + "/ubk/report_error", new ErrorUploadCallback(this));
    }

    /**
     * 使用时长采样(低于 API 21): the app in front gets its current use extended, or a new one
     * started, and sampling repeats every scheduler heartbeat.
     */
    private void sampleUseTime() {
        Context context = host.getContext();
        long now = System.currentTimeMillis();
        long beat = MessageCodes.schedulerHeartbeat * 1000L;
        AppReportBean report = new AppReportBean();
        report.parseJson((String) PreferenceUtil.getPreference(context, "use_time_scheduler", "use_time", ""));
        String top = DeviceHelper.getTopPackageName(context);
        AppUsageBean usage = top == null ? null : (AppUsageBean) report.getApps().get(top);
        if (usage == null && top != null) {
            for (Object item : DeviceHelper.getInstalledUserApps(context)) {
                if (top.equals(((AppUsageBean) item).getPackageName())) {
                    usage = (AppUsageBean) item;
                    usage.setStartTime(now);
                    report.getApps().put(top, usage);
                }
            }
        }
        if (usage != null) {
            List spans = usage.getStartCounts();
            TimeSpan last = spans.isEmpty() ? null : (TimeSpan) spans.get(spans.size() - 1);
            if (last == null || now - last.getEndTime() > 2 * beat) {
                last = new TimeSpan();
                last.setStartTime(now);
                spans.add(last);
            }
            last.setEndTime(now);
            usage.setEndTime(now);
            saveUseTime(report.toJson());
        }
        LogUtil.debug(TAG, "use time sample top=" + top);
        host.sendDelayedMessage(207, (int) beat);
    }
}
