/*
 * Holds device and network details that are set one by one through setters, and writes them as a
 * single JSON object with snake_case keys.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements Serializable {
	private String imei;
	private String imsi;
	private String screen;
	private String mobile;
	private int operators;
	private int netType;
	private String brand;
	private String adrVer;
	private long devTime;

	public Object toJson() {
		JSONObject json = new JSONObject();
		try {
			// Numeric fields are always written, as 0 when never set, while String fields left
			// null are dropped by put. For example, if setImsi was never called, the object has no
			// imsi key.
			json.put("imei", this.imei).put("imsi", this.imsi)
					.put("screen", this.screen).put("mobile", this.mobile)
					.put("operators", this.operators)
					.put("net_type", this.netType).put("brand", this.brand)
					.put("adr_ver", this.adrVer).put("dev_time", this.devTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public void setOperators(int operators) {
		this.operators = operators;
	}

	public void setDevTime(long devTime) {
		this.devTime = devTime;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setAdrVer(String adrVer) {
		this.adrVer = adrVer;
	}
}
