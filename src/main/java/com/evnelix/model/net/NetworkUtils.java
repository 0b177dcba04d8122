/*
 * Answers questions about the device's connection by asking the Android ConnectivityManager or
 * WifiManager on every call; only networkType keeps a result between calls. getNetworkType reduces
 * the active network to a code: 0 for none, 1 for Wi-Fi, 2 to 4 for mobile and 5 for other. Mobile
 * links use the stored "3g_state" preference. updateNetworkType and hasNetworkTypeChanged keep
 * networkType in step with that code. Depending on the method, the system services come from
 * Constants.getApplication(), ApplicationBase.instance or a Context passed in.
 */
package com.evnelix.model.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dorrerel.contants.Constants;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.init.ApplicationBase;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 记录网络状态的类，判断当前网络状态
 */
public final class NetworkUtils {

	/**
	 * Last code stored by updateNetworkType or hasNetworkTypeChanged, on getNetworkType's 0 to 5
	 * scale. It starts at 0, so the first check after a connection appears reports a change.
	 */
	public static int networkType = 0;
	static int unknownType = -10;

	public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
    public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	public NetworkUtils() {
	}


	public static String getGatewayIp(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		int networkCode = dhcpInfo.gateway;
		String gateWay = (networkCode & 0xFF) + "."
				+ ((networkCode >> 8) & 0xFF) + "."
				+ ((networkCode >> 16) & 0xFF) + "."
				+ (networkCode >> 24 & 0xFF);
		return gateWay;
	}

	/**
	 * 获取网络类型
	 * 
	 * @return 网络类型
	 */
	public static String getNetworkTypeName() {
		ConnectivityManager connectivityManager = (ConnectivityManager) com.dorrerel.contants.Constants
				.getApplication().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			return activeNetworkInfo.getTypeName();
		}
		return "";

	}

	public static boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) com.dorrerel.contants.Constants
				.getApplication().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// -1 matches no connectivity type, so having no active network gives false.
		int netType = -1;
		if (activeNetworkInfo != null) {
			netType = activeNetworkInfo.getType();
		}
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getLocalIpAddress(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

		// Off Wi-Fi or with no network the result is "". On Wi-Fi it is the first non-loopback
		// address of any interface, which may be IPv6, or null when none is found or listing the
		// interfaces fails.
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {

			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			} catch (SocketException e) {
				 
			}
		}
		else{
			return "";
		}
		return null;
	}
	/**
	 * 检测当前网络状态
	 */
	public static boolean isNetworkAvailable() {
		return isConnected(false);
	}

	/**
	 * 获取网络连接状态
	 */
	public static boolean isConnected(boolean CheckIsConnection) {
		ConnectivityManager connectivityManager = (ConnectivityManager) com.dorrerel.contants.Constants
				.getApplication().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// With CheckIsConnection false only availability is checked, which is the form
		// isNetworkAvailable uses. With true the network must also be connected and in state
		// CONNECTED.
		if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
			return false;
		}

		if (!CheckIsConnection) {
			return true;
		}

		return (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo
				.getState() == NetworkInfo.State.CONNECTED);

	}

	/**
	 * 更新网络状态
	 */
	public static int updateNetworkType() {
		networkType = getNetworkType();
		return networkType;
	}

	/**
	 * 网络状态是否改变
	 */
	public static boolean hasNetworkTypeChanged() {
		boolean rt = false;
		// On a change, getNetworkType is queried again to store the new code and true is returned
		// once. Later calls return false until the type moves again.
		if (networkType == getNetworkType()) {
			rt = false;
		} else {
			networkType = getNetworkType();
			rt = true;
		}
		return rt;
	}

	/**
	 * 返回网络类型 0：没有网络 1：WIFI 5：其他类型；
	 * 移动网络按子类型和 3g_state 设置返回 2、3 或 4
	 */
	public static int getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationBase.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		int type = 0; // 没有网络
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {

			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // wifi
				type = 1;
			} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // 运营商

				// 2G subtypes and unknown give 4 when "3g_state" is true and 3 otherwise. Any
				// other subtype gives 2 when it is true and 3 otherwise, so with the preference
				// off every mobile link is 3. Example: EDGE with 3g_state true gives 4.
				int telephonetType = activeNetworkInfo.getSubtype();
				switch (telephonetType) {

				// 2G 及未知类型
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					if (SharePreferenceHelp.getInstance(
							ApplicationBase.instance).getBoolValue("3g_state")) {
						type = 4;
					} else {
						type = 3;
					}

					break;

				default:
					if (SharePreferenceHelp.getInstance(
							ApplicationBase.instance).getBoolValue("3g_state")) {
						type = 2;
					} else {
						type = 3;
					}
					break;
				}

			} else {
				// Any active network that is neither Wi-Fi nor mobile, such as Ethernet, gives 5.
				type = 5;// 其他类型,例如蓝牙
			}
		}
		return type;

	}
	
	public static String getMacAddress2() {
        // Falls back to "" when the Wi-Fi info has no MAC address or any step throws.
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) Constants.getApplication()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            if (mac != null) {
                return mac;
            }
        } catch (Exception e) {
        }
        mac="";
        return mac;
    }

}
