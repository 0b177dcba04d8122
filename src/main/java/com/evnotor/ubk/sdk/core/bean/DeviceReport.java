/*
 * Bundles SDK, device and build details into one serializable report and renders it as JSON under
 * the keys appinfo, devinfo and devicebuild, each filled by that part's own conversion.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceReport implements Serializable{

	private SdkInfoBean appInfo;
	private DeviceInfo devInfo;
	private BuildInfo deviceBuild;

	public String toJsonString(){
		return toJsonObj().toString();
	}
	public void setAppInfo(SdkInfoBean appInfo) {
		this.appInfo = appInfo;
	}

	public void setDevInfo(DeviceInfo devInfo) {
		this.devInfo = devInfo;
	}

	public void setDeviceBuild(BuildInfo deviceBuild) {
		this.deviceBuild = deviceBuild;
	}

	/**
	 * All three setters must run first, since each part is dereferenced here; a JSONException is
	 * only logged, so the keys put before it remain.
	 */
	public Object toJsonObj() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appinfo", this.appInfo.toJsonObj());
			jsonObject.put("devinfo", this.devInfo.toJson());
			jsonObject.put("devicebuild", this.deviceBuild.toJson());
		} catch (JSONException e){
			e.printStackTrace();
		}
		return jsonObject;
	}
}
