package com.evnelix.more.entity;

/**
 * One VIP right: an icon and its description (HTML).
 */
public class VipRight {

	private String img_url;
	/**
	 * HTML text. Render it as markup, not as plain text.
	 */
	private String description;

	public String getImg_url() {
		return img_url;
	}

	public String getDescription() {
		return description;
	}

}
