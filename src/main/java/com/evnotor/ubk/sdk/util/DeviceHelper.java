package com.evnotor.ubk.sdk.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.core.bean.AppUsageBean;
import com.evnotor.ubk.sdk.core.bean.DownloadList;
import com.evnotor.ubk.sdk.core.bean.ScheduleConfig;
import com.evnotor.ubk.sdk.core.bean.TimeCountBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备数据存取辅助类， 保存到文件。
 */
public class DeviceHelper {

    /**
     * 保存Token激活状态
     *
     * @param context
     * @param active
     * @return
     */
    public static boolean saveTokenActive(Context context, int active) {
        return PreferenceUtil.putPreference(context, "ubk_token_active", "ubk_active_status", active);
    }

    /**
     * 获取Token激活状态
     *
     * @param context
     * @return 默认未激活
     */
    public static int getTokenActiveStatus(Context context) {
        // When nothing has been saved, the default 0 means "not active".
        return (int) PreferenceUtil.getPreference(context, "ubk_token_active", "ubk_active_status", 0);
    }

    public static boolean saveErrorMsg(Context context, String errMsg) {
        return PreferenceUtil.putPreference(context, "ubk_err_msg", "ubk_err", errMsg);
    }

    public static String getErrorMsg(Context context) {
        return (String) PreferenceUtil.getPreference(context, "ubk_err_msg", "ubk_err", "");
    }

    public static boolean saveAppList(Context context, String str) {
        return PreferenceUtil.putPreference(context, "ubk_app_list_file", "ubk_app_list", str);
    }

    public static String getAppListJson(Context context) {
        return (String) PreferenceUtil.getPreference(context, "ubk_app_list_file", "ubk_app_list", "");
    }

    /**
     * 获取所有用户安装的非系统应用列表
     *
     * @param context
     * @return
     */
    public static List getInstalledUserApps(Context context) {
        List list = new ArrayList();
        // 8192 is passed as the flags argument to getInstalledPackages.
        @SuppressLint("WrongConstant") List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(8192);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // 只保留用户下载的APP，不保留自带的系统APP
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppUsageBean AppUsage = new AppUsageBean();
                PackageManager pm = context.getPackageManager();
                String appName = packageInfo.applicationInfo.loadLabel(pm)
                        .toString();
                String packageName = packageInfo.packageName; // 应用的包名
                String versionName = packageInfo.versionName; // App的versionName
                int versionCode = packageInfo.versionCode; // App的versionCode

                long firstInstallTime = packageInfo.firstInstallTime;
                long lastUpdateTime = packageInfo.lastUpdateTime;

                AppUsage.setAppName(appName);
                AppUsage.setPackageName(packageName);
                AppUsage.setVersionName(versionName);
                AppUsage.setVersionCode(versionCode);
                AppUsage.setFirstInstallTime(firstInstallTime);
                AppUsage.setLastUpdateTime(lastUpdateTime);
                // Usage fields start at zero or empty. Only the static package data is filled in
                // here.
                AppUsage.setStartTime(0L);
                AppUsage.setEndTime(0L);
                AppUsage.setStartCounts(new ArrayList<Integer>());

                list.add(AppUsage);
            }
        }
        return list;
    }

    /**
     * 获取通知条配置
     *
     * @param context
     * @return 首次返回配置为空
     */
    public static ScheduleConfig loadNotifyConfig(Context context) {
        // On the first run the JSON is empty, and parse receives "".
        String json = (String) PreferenceUtil.getPreference(context, "appubk_config", "appubk_notify_config", "");
        ScheduleConfig config = new ScheduleConfig();
        config.parse(json);

        return config;
    }

    /**
     * 读取本地保存的 TimeCount
     */
    public static TimeCountBean loadNotifyTime(Context context, String date) {

        // Each date gets its own key, "notify_time_" + date.
        String json = (String) PreferenceUtil.getPreference(context, "appubk_config", "notify_time_" + date, "");
        TimeCountBean timeCount = new TimeCountBean();
        timeCount.parseJson(json);

        return timeCount;
    }

    /**
     * 加载预下载待处理下载包名
     */
    public static List loadPendingPackages(Context context) {
        String strJson = (String) PreferenceUtil.getPreference(context, "appubk_pack_down", "pkg_pending_list", "");
        DownloadList downList = new DownloadList();
        downList.parse(strJson);
        return downList.getDownloadList();
    }

    /**
     * 读取本地存储的设备ID
     *
     * @param context
     * @return 读取到的设备ID
     */
    public static long loadDeviceId(Context context) {
        // The preference comes first. The shared file is only a fallback, and it is also a mirror
        // that other readers may use.
        long devId = (long) PreferenceUtil.getPreference(context, "appubk_config", "device", 0L);
        if (devId == 0) {
            // isFileOrBlank is also true when deviceIdFile is empty. readText then returns "",
            // parseLong fails, and devId stays 0.
            if (FileUtils.isFileOrBlank(ServerConfig.deviceIdFile)) {// 如果ID文件存在取文件中的值
                try {
                    String deviceId = FileUtils.readText(ServerConfig.deviceIdFile);
                    devId = Long.parseLong(deviceId.trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A valid ID found in the file is copied back into preferences, so the next call
                // does not need the file.
                if (devId != 0) {
                    saveDeviceIdPref(context, devId);
                }
            }
        } else {
            // If the file is missing or has no path, the stored ID is written out. With an empty
            // path, isFileOrBlank is true, so nothing is written.
            if (!FileUtils.isFileOrBlank(ServerConfig.deviceIdFile)) {// 如果ID文件不存在,
                // 写入一次
                writeDeviceIdFile(context, devId);
            }
        }
        // 0 means no ID was found in either place.
        return devId;
    }

    /**
     * 保存通知条配置
     *
     * @param context
     * @param config 通知条配置
     */
    public static void saveNotifyConfig(Context context, ScheduleConfig config) {
        PreferenceUtil.putPreference(context, "appubk_config", "appubk_notify_config", config.toJsonString());
    }

    /**
     * 主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 保存激活状态
     *
     * @param context
     * @param active
     * @return 保存操作结果状态
     */
    public static boolean saveActiveState(Context context, int active) {
        return PreferenceUtil.putPreference(context, "appubk_config", "active", active);
    }

    /**
     * 保存设备ID
     *
     * @param context
     * @param id
     * @return 保存操作结果状态
     */
    public static boolean saveDeviceId(Context context, long id) {
        boolean ret = saveDeviceIdPref(context, id);// 保存preference文件中
        // This is true if either store succeeded. Both are always attempted.
        ret |= writeDeviceIdFile(context, id);// 保存到设备ID文件公用
        return ret;
    }

    public static boolean saveDeviceIdPref(Context context, long id) {
        return PreferenceUtil.putPreference(context, "appubk_config", "device", id);
    }

    /**
     * 保存设备ID到文件
     *
     * @param context
     * @param id
     * @return
     */
    public static boolean writeDeviceIdFile(Context context, long id) {
        boolean ret = false;
        try {
            // writeText returns false for an empty path or empty content.
            ret = FileUtils.writeText(ServerConfig.deviceIdFile, String.valueOf(id));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 保存SDK状态
     *
     * @param context
     * @param on
     * @return 保存结果
     */
    public static boolean saveSdkOn(Context context, int on) {
        return PreferenceUtil.putPreference(context, "appubk_config", "sdk_on", on);
    }

    /**
     * 获取SDK状态
     *
     * @param context
     * @return
     */
    public static int getSdkOn(Context context) {
        // When nothing has been saved, the SDK counts as on (1).
        return (int) PreferenceUtil.getPreference(context, "appubk_config", "sdk_on", 1);

    }

    /**
     * 获取激活状态
     *
     * @param context
     * @return
     */
    public static int getActiveState(Context context) {
        return (int) PreferenceUtil.getPreference(context, "appubk_config", "active", 0);

    }

    /**
     * Any failure, including an empty task list or a missing service, gives false rather than an
     * exception.
     */
    public static boolean isAppInForeground(Context context) {

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the topmost task is requested.
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
            String packName = info.get(0).topActivity.getPackageName();

            if (packName != null && packName.equals(context.getApplicationInfo().packageName)) {
                return true;
            }
        } catch (Exception ex) {

            ex.printStackTrace();


        }
        return false;


    }

    public static String getTopPackageName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        // A null or empty result gives null. A null topActivity is not checked.
        if (runningTasks == null || runningTasks.size() == 0) {
            return null;
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        return componentName.getPackageName();
    }


}
