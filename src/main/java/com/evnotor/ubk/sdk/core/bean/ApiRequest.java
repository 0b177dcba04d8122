/*
 * Holds the common fields of an API request and turns them into either a string map or a JSON
 * object with the same keys. Callers fill it through the setters, then call toMap, toJson or
 * toJsonString. Nothing is checked or computed here: sign and data are stored exactly as given.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
	private long devId;
	private int appId;
	private String sdkVer;
	private String appVer;
	private String channel;
	private int osType;
	private String sign;
	private String data;

	public String toJsonString() {
		return toJson().toString();
	}
	//设置appid
	public void setAppId(int appId) {
		this.appId = appId;
	}
	//设置设备id
	public void setDevId(long devId) {
		this.devId = devId;
	}
	 //设置sdk版本号
	public void setSdkVer(String sdkVer) {
		this.sdkVer = sdkVer;
	}
   //转换为请求参数表
	public Map toMap() {
		// Numeric fields are turned into strings, while unset String fields go in as null values,
		// so the map always has all eight keys.
		Map map = new HashMap();
		map.put("devid", String.valueOf(this.devId));
		map.put("appid", String.valueOf(this.appId));
		map.put("sdk_ver", this.sdkVer);
		map.put("app_ver", this.appVer);
		map.put("channel", this.channel);
		map.put("os_type", String.valueOf(this.osType));
		map.put("sign", this.sign);
		map.put("data", this.data);
		return map;
	}
    //设置系统类型
	public void setOsType(int osType) {
		this.osType = osType;
	}

	//设置app应用版本
	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	//生成json对象
	public Object toJson() {
		// With org.json, putting a null value removes the key, so an unset sdk_ver, app_ver,
		// channel, sign or data is absent from this object but present as null in toMap.
		JSONObject json = new JSONObject();
		try {
			json.put("devid", this.devId).put("appid", this.appId)
					.put("sdk_ver", this.sdkVer).put("app_ver", this.appVer)
					.put("channel", this.channel).put("os_type", this.osType)
					.put("sign", this.sign).put("data", this.data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	//设置渠道
	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setData(String data) {
		this.data = data;
	}
}
