package com.evnelix.user.model;

import java.io.Serializable;

/**
 * 注册礼包中的一个礼物（name、url）
 */
public class Gift implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields start as empty strings, so a gift whose fields are never filled returns ""
	 * rather than null.
	 */
	private String name = "";
	private String url = "";

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
