/*
 * Builds a screen report from a screen string, a timestamp, an ad type and a debug flag, and
 * writes it as JSON. Values are set through setters and are only written, never parsed.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ScreenReport implements Serializable {
	private String screen;
	private long timestamp;
	private int adType;
	private int debug;//是否是debug状态

	//获取json字符串
	public String toJsonString() {
		return toJson().toString();
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
    
	//设置屏幕信息
	public void setScreen(String screen) {
		this.screen = screen;
	}
    
	//生成json对象，并赋值
	public Object toJson() {
		JSONObject json = new JSONObject();
		try {
			// Unset numbers are written as 0, and a null screen is left out.
			json.put("timestamp", this.timestamp).put("screen", this.screen)
					.put("ad_type", this.adType).put("debug", this.debug);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}
}
