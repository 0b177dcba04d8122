package com.evnelix.ad.entity;

/**
 * 全屏广告 (one row of table adinfo; the columns are kept as strings).
 */
public class AdInfo {
	/** 本地行id */
	private String _id;
	/** 广告id */
	private String id;
	/** 广告页面地址 */
	private String url;
	private String content;
	/** 显示时长(秒) */
	private String duration;
	/** 失败次数 */
	private String failtime;
	private String type;

	/**
	 * All fields are null until set. duration (seconds) and failtime are numeric text and must be
	 * parsed before any arithmetic.
	 */
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getFailtime() {
		return failtime;
	}

	public void setFailtime(String failtime) {
		this.failtime = failtime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
