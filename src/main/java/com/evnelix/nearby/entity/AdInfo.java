package com.evnelix.nearby.entity;

import java.io.Serializable;

/**
 * 广告信息 (webad…/ad.php 的 data, Gson 填充)
 * 
 */
public class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 广告id
	 */
	private String aid;
	/**
	 * 广告地址
	 */
	private String url;

	/**
	 * No-arg constructor for Gson. Fields stay null when a key is missing.
	 */
	public AdInfo() {
	}

	public String getAid() {
		return aid;
	}

	public String getUrl() {
		return url;
	}

}
