package com.evnelix.ad.entity;

/**
 * One button of a server tip dialog: its text and the link it opens.
 */
public class ButtonBean {
	/** 按钮文字 */
	private String describe;
	/** 点击打开的地址 */
	private String url;

	/**
	 * Gson sets both fields by name, and either is null if missing from the JSON.
	 */
	public String getDescribe() {
		return describe;
	}

	public String getUrl() {
		return url;
	}
}
