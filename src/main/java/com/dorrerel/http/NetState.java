/*
 * Reads Android connectivity state through the application's ConnectivityManager and turns it into
 * type codes, change flags and text labels. Two static fields carry state between calls:
 * LastNetType, updated by updateNetLastNetTypeAndCheck with -10 meaning no usable network, and
 * PhoneCurrentNetType, set by netWorkChange or checkNowNetWork from the 0 to 5 code of
 * checkPhoneCallNetType and turned into a label by getPhoneCallNetType. The other helpers read the
 * Wi-Fi IP address and MAC. They also save, force and restore the system Wi-Fi sleep policy
 * through the default shared preferences.
 */
package com.dorrerel.http;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorrerel.contants.Constants;
import com.dorrerel.tools.SharePreferenceHelp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络状态监测
 *
 */
public class NetState {
    /**
     * Last code stored from checkPhoneCallNetType; it starts at 0, the same value that method uses
     * for no network.
     */
    public static int                 PhoneCurrentNetType;
    public static final Uri           APN_URI         = Uri
            .parse("content://telephony/carriers");
    public static final Uri           CURRENT_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");
    /**
     * -10 marks that no network type has been recorded yet or that no usable network was found;
     * any real ConnectivityManager type replaces it.
     */
    static int                        LastNetType     = -10;

    /**
     * 更新网络类型并且进行钟比较
     *
     * @return true网络有变化
     */
    public static boolean updateNetLastNetTypeAndCheck() {
        ConnectivityManager manager = (ConnectivityManager) Constants.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetInfo = manager.getActiveNetworkInfo();
        int type = -10;
        boolean result = false;
        if (currentNetInfo != null && currentNetInfo.isAvailable() ) {
            type = currentNetInfo.getType();
            // Example: the first call on Wi-Fi finds -10, stores TYPE_WIFI and reports a change; a
            // second call on Wi-Fi reports none; switching to mobile stores the new type and
            // reports true.
            if (LastNetType != -10) {
                if (LastNetType != type) {
                    LastNetType = type;
                    result = true;
                }
            } else {
                LastNetType = type;
                result = true;
            }
        } else {
            // Losing the network resets the sentinel and always counts as a change, even when the
            // previous call also found no network.
            LastNetType = -10;
            result = true;
        }
        return result;
    }

    /**
     * 检测wifi状态
     */
    public static boolean checkWifiNetWork() {
        return getNetWorkType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getNetWorkType() {

        ConnectivityManager manager = (ConnectivityManager) Constants.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetInfo = manager.getActiveNetworkInfo();
        int type;
        // Unlike checkNetConnection, availability is not checked here, so an active but
        // unavailable network still yields its type.
        if (currentNetInfo != null) {
            type = currentNetInfo.getType();
        } else {
            type = -1;// -1貌似无法连接上网络
        }
        return type;
    }

    /**
     * 读取本地ip地址
     */
    public static String getWifiIp(Context context) {
        final ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = conMan.getActiveNetworkInfo();
        String strIPAddress;

        // Interfaces are scanned only when the active network is Wi-Fi; otherwise the result is an
        // empty string, while a SocketException or finding no non-loopback address gives null.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            strIPAddress = null;
            try {
                for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    final NetworkInterface intf = en.nextElement();
                    for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        final InetAddress inetAddress = enumIpAddr.nextElement();
                        // Returns the first non-loopback address in enumeration order from any
                        // interface, not only the Wi-Fi one, and it may be IPv4 or IPv6.
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }

                    }
                }
            } catch (final SocketException ex) {
                strIPAddress = null;
            }
        } else {
            strIPAddress = "";
        }
        return strIPAddress;
    }

    /**
     * Shorthand that requires the active network only to be available, not connected.
     */
    public static boolean checkNetConnection() {
        return checkNetConnection(false);
    }

    /**
     * 检查是否有网络
     *
     * @return 是否有网络
     */
    public static boolean checkNetConnection(boolean CheckIsConnection) {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) Constants.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetInfo = manager.getActiveNetworkInfo();
        if (currentNetInfo != null && currentNetInfo.isAvailable()) {
            // With the flag set, both isConnected and state CONNECTED must hold, so an available
            // but still-connecting network returns false.
            if (CheckIsConnection) {
                if (currentNetInfo != null && currentNetInfo.isConnected()
                    && currentNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 处理网络变更后的网络状态
     */
    public static int netWorkChange() {
        // Refreshes the cached code that checkNowNetWork and getPhoneCallNetType read.
        PhoneCurrentNetType = checkPhoneCallNetType();
        return PhoneCurrentNetType;
    }

    /**
     * 检测当前网络状态是否有改变
     */
    public static boolean checkNowNetWork() {
        boolean isChanged;
        // The current code is computed once for the comparison and again for storing, so the
        // stored value comes from a second read.
        if (PhoneCurrentNetType == checkPhoneCallNetType()) {
            isChanged = false;
        } else {
            PhoneCurrentNetType = checkPhoneCallNetType();
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * 检查电话网络类型，其中2g,3g网络为本地标记
     *
     * @return 0:网络类型为空;1:wifi； 2：3G网络； 3：2G网络； 4：2G类网络且开启3g_state； 5：其他网络
     */
    public static int checkPhoneCallNetType() {
        int phoneCurrentNetType = 0;
        ConnectivityManager manager = (ConnectivityManager) Constants.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo currentNetInfo = manager.getActiveNetworkInfo();
        if (currentNetInfo != null && currentNetInfo.isAvailable()) {
            if (currentNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                phoneCurrentNetType = 1;
            } else if (currentNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int netSubType = currentNetInfo.getSubtype();
                // Any mobile subtype other than GPRS, EDGE, CDMA or unknown counts as the faster
                // class; the stored "3g_state" flag then gives 2, or 3 when the flag is off.
                if (netSubType != TelephonyManager.NETWORK_TYPE_GPRS && netSubType != TelephonyManager.NETWORK_TYPE_EDGE
                    && netSubType != TelephonyManager.NETWORK_TYPE_CDMA
                    && netSubType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    if (SharePreferenceHelp.getInstance(Constants.getApplication()).getBoolValue(
                            "3g_state")) {
                        phoneCurrentNetType = 2;
                    } else {
                        phoneCurrentNetType = 3;
                    }
                } else {
                    // For the slow subtypes the flag gives 4; with the flag off both branches give
                    // 3, so mobile without the flag is reported as 3 whatever its subtype.
                    if (SharePreferenceHelp.getInstance(Constants.getApplication()).getBoolValue(
                            "3g_state")) {
                        phoneCurrentNetType = 4;
                    } else {
                        phoneCurrentNetType = 3;
                    }
                }
            } else {
                // Any other active network type gives 5.
                phoneCurrentNetType = 5;
            }

        } else {
            phoneCurrentNetType = 0;
        }

        return phoneCurrentNetType;
    }

    public static String getPhoneCallNetType() {
        // The cache is refreshed only for a negative value; checkPhoneCallNetType itself returns 0
        // to 5.
        if (PhoneCurrentNetType < 0) {
            netWorkChange();
        }
        String netTypeStr = "";
        switch (PhoneCurrentNetType) {
            case 0:
                netTypeStr = "";
                break;
            case 1:
                netTypeStr = "WIFI";
                break;
            case 2:
                netTypeStr = "3G";
                break;
            case 3:
                netTypeStr = "2G";
                break;
            case 5:
                netTypeStr = "";
                break;
            // Values without their own case, including 4 (slow mobile with "3g_state" on), land
            // here and are labelled WIFI.
            default:
                netTypeStr = "WIFI";
                break;
        }
        return netTypeStr;
    }

    public static String getWifiMac() {
        // Any exception while reading the Wi-Fi info, and a null MAC, both lead to an empty
        // string.
        try {
            WifiManager wifiManager = (WifiManager) Constants.getApplication().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macAddr = wifiInfo.getMacAddress();
            if (macAddr != null) {
                return macAddr;
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 设置wifi永不休眠
     */
    public static void WifiNeverDormancy(Context mContext) {
        ContentResolver cv = mContext.getContentResolver();
        int netState = Settings.System.getInt(cv, Settings.System.WIFI_SLEEP_POLICY, 0);
        // The current policy is saved before being changed so restoreWifiDormancy can put it back;
        // commit writes it synchronously before the system setting is touched.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt("netNerverClose", netState);
        editor.commit();
        // The system setting is written only when it is not already NEVER, but the saved value is
        // overwritten on every call.
        if (Settings.System.WIFI_SLEEP_POLICY_NEVER != netState) {
            Settings.System.putInt(cv, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
        }
    }

    /**
     * 恢复wifi休眠状态
     */
    public static void restoreWifiDormancy(Context mContext) {
        // Falls back to the platform default policy when WifiNeverDormancy has not saved a value.
        int netNever = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
                "netNerverClose",
                Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, netNever);
    }
}
