/*
 * Fetches three device identifiers on first request and caches them in static fields for later
 * calls: the telephony device id, the SIM serial number, and a MyCrpty.MD5 of the device id
 * followed by ANDROID_ID. AppHolder.app must be set before any call.
 */
package com.evnelix.control.device;

import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.dorrerel.http.MyCrpty;
import com.evnelix.control.init.AppHolder;

public final class DeviceIds {
  static String deviceId;
  static String simSerial;
  static String deviceHash;

  public static String getImei(){

    if (DeviceIds.deviceId != null)
      return DeviceIds.deviceId;

    TelephonyManager tm = (TelephonyManager) AppHolder.app.getSystemService(Context.TELEPHONY_SERVICE);

    DeviceIds.deviceId = tm.getDeviceId();
    // A null from the system becomes an empty string, so the cache counts as filled and the system
    // is not asked again.
    if (deviceId == null)
      DeviceIds.deviceId = "";

    return DeviceIds.deviceId;
  }


  public static String getImsi() {
    if (DeviceIds.simSerial != null)
      return DeviceIds.simSerial;

    TelephonyManager tm = (TelephonyManager)AppHolder.app.getSystemService(Context.TELEPHONY_SERVICE);

    DeviceIds.simSerial = tm.getSimSerialNumber();
    if (DeviceIds.simSerial == null)
      DeviceIds.simSerial = "";

    return DeviceIds.simSerial;
  }


  public static String getUdid() {
    if (deviceHash != null)
      return deviceHash;

    String m_szAndroidID = Secure.getString(AppHolder.app.getContentResolver(), Secure.ANDROID_ID);

    String m_imei=getImei();
    // Without an ANDROID_ID, the hash covers the device id alone.
    if (m_szAndroidID != null) {

    	m_imei += m_szAndroidID;
    }

    m_imei = MyCrpty.MD5(m_imei);
    deviceHash = m_imei;

    return m_imei;
  }
}
