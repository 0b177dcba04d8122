package com.evnelix.ad.entity;

import java.util.List;

/**
 * ad_banner.php reply (Gson); errno is read as text, "0" meaning success.
 */
public class BannerInfoResponse {
	/**
	 * errno is text, so compare it with "0", not as a number.
	 */
	private String errno;
	private List<BannerInfo> data;

	public String getErrno() {
		return errno;
	}

	public List<BannerInfo> getData() {
		return data;
	}
}
