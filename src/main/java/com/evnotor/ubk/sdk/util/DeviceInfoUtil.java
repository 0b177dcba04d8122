package com.evnotor.ubk.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备与宿主应用信息。宿主应用在 AndroidManifest 的 meta-data 中配置
 * UBK_APPID (整数), UBK_APPKEY, 可选 UBK_CHANNEL 与 UBK_ENTRY (服务器地址)。
 */
public class DeviceInfoUtil {

    /**
     * Prefix of the SDK's meta-data names.
     */
    public static String hostPrefix = "UBK_";

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            LogUtil.warn("DeviceInfoUtil", "meta-data: " + e);
            return null;
        }
    }

    private static String getMetaString(Context context, String name) {
        Bundle meta = getMetaData(context);
        Object value = meta == null ? null : meta.get(name);
        return value == null ? "" : value.toString();
    }

    public static int getAppId(Context context) {
        String id = getMetaString(context, hostPrefix + "APPID");
        try {
            return TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getAppKey(Context context) {
        return getMetaString(context, hostPrefix + "APPKEY");
    }

    /**
     * The server entry configured under prefix + "ENTRY": a plain http URL or an encrypted one.
     * "" keeps the built-in server.
     */
    public static String getEntrySuffix(Context context, String prefix) {
        return getMetaString(context, prefix + "ENTRY");
    }

    /**
     * 渠道标识
     */
    public static String getIdentity(Context context) {
        return getMetaString(context, hostPrefix + "CHANNEL");
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The phone identifiers need READ_PHONE_STATE; without it (or a phone) they are "".
     */
    public static String getImei(Context context) {
        try {
            String imei = getTelephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String imsi = getTelephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            String number = getTelephony(context).getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static List<PackageInfo> getInstalledPackages2(Context context) {
        try {
            return context.getPackageManager().getInstalledPackages(0);
        } catch (Exception e) {
            return new ArrayList<PackageInfo>();
        }
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开应用。未安装(或没有启动界面)时返回 false。
     */
    public static boolean openApp(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * 调起系统安装界面
     */
    public static void installApk(Context context, String apkPath) {
        File file = new File(apkPath);
        if (!file.isFile()) {
            LogUtil.warn("DeviceInfoUtil", "installApk: no file " + apkPath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ApkFileProvider.uriFor(context, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.warn("DeviceInfoUtil", "installApk: " + e);
        }
    }
}
