/*
 * Describes one ad download: the app and ad it belongs to, its URLs, package name and time. An
 * item is built from an AdBean when a download starts, or restored from JSON through parse, and is
 * saved through toJson. DownloadList uses parse and toJson to store and reload a list of these
 * items.
 */
package com.evnotor.ubk.sdk.core.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class DownloadItem implements Serializable {
	private int appId;
	private int status;
	private long timeStamp;

	private String ubit;
	private int adId;
	private int adType;
	private String title;
	private String downUrl;
	private String pkgName;
	private String category;
	private int source;
  
	//默认
	public DownloadItem() {
	}

	/**
	 * Empty download URLs become "" so that later code does not see null. Items created here get
	 * source 3, and the timestamp is the creation time in milliseconds.
	 */
	public DownloadItem(AdBean adBean, String ubit) {
		this.appId = adBean.getAppId();
		this.ubit = ubit;
		this.downUrl = TextUtils.isEmpty(adBean.getDownUrl()) ? "" : adBean
				.getDownUrl();
		this.title = TextUtils.isEmpty(adBean.getDefDownUrl()) ? "" : adBean
				.getDefDownUrl();
		this.pkgName = adBean.getPkgName();
		this.category = adBean.getMd5Sign();
		this.adId = adBean.getAdId();
		this.adType = adBean.getAdType();
		this.source = 3;
		this.timeStamp = System.currentTimeMillis();
	}


	

	public boolean parse(String data) {
		System.currentTimeMillis();
		int appId, adType, adId;
		String ubit, downUrl, pkg_name, title;
		long timeStamp;
		try {
			JSONObject json = new JSONObject(data);
			appId = json.getInt("appid");
			adId = json.getInt("adid");
			// appid, adid, ubit, down_url and pkg_name are required. When absent, adtype defaults
			// to 0, time_stamp to 0 and title to "", so an entry saved without them still loads.
			adType = json.has("adtype") ? json.getInt("adtype") : 0;
			ubit = json.getString("ubit");
			downUrl = json.getString("down_url");
			pkg_name = json.getString("pkg_name");
			// status is only read for validation, not kept
			if (json.has("status")) {
				json.getInt("status");
			}
			timeStamp = json.has("time_stamp") ? json.getLong("time_stamp") : 0L;
			// title holds the fallback download URL
			title = json.has("title") ? json.getString("title") : "";
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// Fields are assigned only after a full read; category and source keep their earlier
		// values.
		this.appId = appId;
		this.adId = adId;
		this.adType = adType;
		this.ubit = ubit;
		this.downUrl = downUrl;
		this.pkgName = pkg_name;
		this.title = title;
		this.timeStamp = timeStamp;
		return true;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getUbit() {
		return ubit;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAdType() {
		return adType;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public String getPkgName() {
		return pkgName;
	}

	public int getAdId() {
		return adId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only the fields that parse reads are written, plus status; category and source are not
	 * saved.
	 */
	public Object toJson() {
		// A round trip keeps the values: an item with adType 2 and timeStamp 1000 writes
		// "adtype":2 and "time_stamp":1000, which parse reads back unchanged. A null ubit,
		// down_url or pkg_name is dropped by put, and parse then rejects the entry.
		JSONObject json = new JSONObject();
		try {
			json.put("appid", this.appId).put("adid", this.adId)
					.put("adtype", this.adType).put("ubit", this.ubit)
					.put("down_url", this.downUrl).put("pkg_name", this.pkgName)
					.put("status", this.status).put("time_stamp", this.timeStamp)
					.put("title", this.title);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public int getSource() {
		return source;
	}

	/**
	 * setSource replaces the 3 set by the AdBean constructor, and parse never changes it.
	 */
	public void setSource(int source) {
		this.source = source;
	}
}
