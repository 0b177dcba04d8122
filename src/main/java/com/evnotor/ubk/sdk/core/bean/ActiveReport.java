/*
 * Holds a signed batch of install-event records with a timestamp and SDK version, and converts it
 * to and from JSON and to a flat string map. fromJson rebuilds the list from an activeList array
 * of InstallEventReport entries, and toJsonObj writes the same keys back.
 */
package com.evnotor.ubk.sdk.core.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveReport implements Serializable {

	private String sign;
	/**
	 * Holds InstallEventReport objects, because toJsonObj casts every element to that type.
	 */
	private List activeList = new ArrayList();
	private long timestamp;
	private String sdkVer;

	public List getActiveList() {
		return this.activeList;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setActiveList(List activeList) {
		this.activeList = activeList;
	}

	public String toJsonString() {
		return toJsonObj().toString();
	}

	/**
	 * Parses into locals and assigns the fields only at the end, so a false result leaves the
	 * object unchanged. sign, timestamp and sdk_ver are optional and default to an empty string or
	 * 0, but a missing activeList makes getJSONArray throw and the call return false.
	 */
	public boolean fromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return false;
		}

		String sign = "";
		long timestamp = 0L;
		String sdkVer = "";
		List activeList = new ArrayList();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject.has("sign")) {
				sign = jsonObject.getString("sign");
			}

			if (jsonObject.has("timestamp")) {
				timestamp = jsonObject.getLong("timestamp");
			}
			if (jsonObject.has("sdk_ver")) {
				sdkVer = jsonObject.getString("sdk_ver");
			}
			JSONArray ja = jsonObject.getJSONArray("activeList");
			for (int i = 0; i < ja.length(); i++) {
				// A non-object element throws ClassCastException, which also fails the whole
				// parse. Each element is added after parse without checking its outcome.
				JSONObject segmentJSON = (JSONObject) ja.get(i);
				InstallEventReport installEventReport = new InstallEventReport();
				installEventReport.parse(segmentJSON.toString());
				activeList.add(installEventReport);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return false;
		}

		this.sign = sign;
		this.timestamp = timestamp;
		this.sdkVer = sdkVer;
		this.activeList = activeList;

		return true;
	}

	public Object toJsonObj() {
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		if (this.activeList != null) {
			for (int i = 0; i < this.activeList.size(); i++) {
				array.put(((InstallEventReport) this.activeList.get(i))
						.toJson());
			}
		}

		try {
			jsonObject.put("sign", this.sign).put("timestamp", this.timestamp)
					.put("sdk_ver", this.sdkVer).put("activeList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public Map toMap() {
		Map map = new HashMap();
		map.put("sign", this.sign != null ? this.sign : "");
		map.put("timestamp", String.valueOf(this.timestamp));
		// String.valueOf turns a null sdkVer into the text null, while a null sign becomes an
		// empty string.
		map.put("sdk_ver", String.valueOf(this.sdkVer));
		map.put("activeList", this.activeList != null ? this.activeList
				.toString() : "");
		return map;
	}
}
