package com.evnelix.ad.entity;

/**
 * 轮播广告 (one item of ad_banner.php data, Gson).
 */
public class BannerInfo {
	/** 广告图片地址 */
	private String adpic;
	/** 点击跳转地址 (可能是 liaoba:// 应用内链接) */
	private String url;

	/**
	 * Gson fills these by field name, so renaming a field breaks parsing.
	 */
	public String getAdpic() {
		return adpic;
	}

	public String getUrl() {
		return url;
	}
}
