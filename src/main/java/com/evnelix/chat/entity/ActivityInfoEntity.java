/*
 * Serializable pair of a button image string and a URL. Both start as empty strings, so the
 * getters return non-null values until a setter passes null.
 */
package com.evnelix.chat.entity;

import java.io.Serializable;

public class ActivityInfoEntity implements Serializable {
	private String btn_img="";
	private String url="";

	public String getBtnImg() {
		return btn_img;
	}
	public void setBtnImg(String btn_img) {
		this.btn_img = btn_img;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
