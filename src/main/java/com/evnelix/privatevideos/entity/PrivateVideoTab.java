package com.evnelix.privatevideos.entity;

/**
 * One tab of the private video list: the shown name and the list type sent to allblog_list.
 */
public class PrivateVideoTab {
	/** 标签名称 */
	private String name;
	/** 列表类型 (hot, new, follow ...) */
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	/**
	 * The type is not checked here; any string given is what ends up sent as the list type.
	 */
	public void setType(String type) {
		this.type = type;
	}
}
