package com.evnotor.ubk.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Screen, operator and network identity of the device.
 */
public class ContextIdHelper {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // The +0.5 rounds to the nearest pixel before the cast truncates. 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * "宽x高", in pixels.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * 运营商: 1 中国移动, 2 中国联通, 3 中国电信, 0 未知
     */
    public static int getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives 0. An empty operator (no SIM) matches no code below
        // and also gives 0.
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return 0;
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            return 1;
        } else if (operator.equals("46001") || operator.equals("46006")) {
            return 2;
        } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return 3;
        }
        return 0;
    }

    /**
     * MAC address of wlan0 as "aa:bb:...", or "" when there is none.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface item : interfaces) {
                // Only wlan0 is read. Without wlan0 the loop ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(item.getName())) {
                    continue;
                }
                byte[] mac = item.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // For a byte, %02x prints its unsigned value, so -1 becomes "ff" and 10
                    // becomes "0a".
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            LogUtil.warn("ContextIdHelper", "mac: " + e);
        }
        return "";
    }
}
