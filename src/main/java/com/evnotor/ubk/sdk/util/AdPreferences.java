package com.evnotor.ubk.sdk.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;

public class AdPreferences {

    /**
     * 获取应用商店推荐的应用
     *
     * @param context 上下文
     * @return 返回应用商店推荐的应用json
     */
    public static String getAppRecommend(Context context) {
        return (String) PreferenceUtil.getPreference(context, "appubk_config", "app_recommend", "");
    }

    /**
     * 显示网络确认对话框
     *
     * @param context
     * @param onClickListener
     * @param negativeListener
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showNetworkConfirmDialog(Context context, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener negativeListener) {
        // Codes 1, 2 and 3 map to 2G, 3G/4G and Wifi. Any other code is shown as unknown.
        int networkType = NetworkUtil.getNetworkType(context);
        String networkName = "未知网络类型";
        if (networkType == 1) {// 2g
            networkName = "2G";
        } else if (networkType == 2) {// 3g
            networkName = "3G/4G";
        } else if (networkType == 3) {// wifi
            networkName = "Wifi";
        }


        // The dialog is not cancelable, so it closes only through one of the two buttons.
        // Theme_Holo_Dialog needs HONEYCOMB or later.
        new AlertDialog.Builder(
                new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog))
                .setTitle("确认")
                .setCancelable(false)
                .setMessage("在当前(" + networkName + ")网络下载吗?")
                .setPositiveButton("下载", onClickListener)
                .setNegativeButton("取消", negativeListener)
                .create().show();
    }

    /**
     * 保存最后一次插屏的显示的时间
     *
     * @param context
     * @return
     */
    public static boolean saveLastShowTime(Context context, long time) {
        return PreferenceUtil.putPreference(context, "ubk_last_show_file", "ubk_last_show_time", time);
    }

    /**
     * 保存应用商店推荐的应用json
     *
     * @param context 上下文
     * @param json
     * @return 返回布尔值表示是否保存成功
     */
    public static boolean saveAppRecommend(Context context, String json) {
        return PreferenceUtil.putPreference(context, "appubk_config", "app_recommend", json);
    }

    public static long getLastShowTime(Context context) {
        // The default must be a long (0l) so the cast to long succeeds when the key is absent.
        return (long) PreferenceUtil.getPreference(context, "ubk_last_show_file", "ubk_last_show_time", 0l);
    }
}
