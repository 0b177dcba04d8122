package com.evnelix.more.entity;

import java.io.Serializable;

/**
 * One medal as medal_list.php sends it (gson fills the fields by their JSON keys); is_own tells
 * whether the user has lit it.
 */
public class MedalEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Field names must match the JSON keys. A renamed field stays null after parsing.
	 */
	private String name;
	private String desc;
	private String charm;
	private String image;
	private String image_lighten;
	/**
	 * Kept as the raw JSON text, so callers compare strings rather than test a boolean.
	 */
	private String is_own;

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getCharm() {
		return charm;
	}

	public String getImage() {
		return image;
	}

	public String getImage_lighten() {
		return image_lighten;
	}

	public String getIs_own() {
		return is_own;
	}

}
