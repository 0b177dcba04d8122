/*
 * Combines user, device and SDK details with a map of installed apps into one serializable report
 * rendered as JSON. toJsonObj dereferences the user, device and SDK parts, so their setters must
 * run first.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReport implements Serializable{

	private SdkInfoBean appInfo;
	private UserInfoBean userInfo;
	private DeviceInfo devInfo;
	private Map installedApps;

	public String toJsonString(){
		return toJsonObj().toString();
	}

	public void setInstalledApps(Map installedApps) {
		this.installedApps = installedApps;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	public void setAppInfo(SdkInfoBean appInfo) {
		this.appInfo = appInfo;
	}

	public void setDevInfo(DeviceInfo devInfo) {
		this.devInfo = devInfo;
	}

	public Object toJsonObj() {
		JSONArray array = new JSONArray();
		// A null or empty map still yields the appinstalledlist key, holding an empty array.
		if (this.installedApps != null && this.installedApps.size() != 0) {
			Iterator iterator = this.installedApps.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// Only map values are used, in the map's iteration order; each must be an
				// InstalledAppBean or the cast throws ClassCastException.
				InstalledAppBean installedApp = (InstalledAppBean) entry.getValue();
				array.put(installedApp.toJsonObj());
			}
		}
		JSONObject jsonObjrct = new JSONObject();
		// A JSONException is only logged, so the object keeps whichever keys were put before it.
		try {
			jsonObjrct.put("userinfo", this.userInfo.toJsonObj())
					.put("devinfo", this.devInfo.toJson())
					.put("appinfo", this.appInfo.toJsonObj())
					.put("appinstalledlist", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObjrct;
	}
}
