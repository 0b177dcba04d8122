package com.evnelix.nearby.entity;

import java.io.Serializable;

/**
 * 收到的礼物 (gift…/my_gift 的 data 项, Gson 填充)
 * 
 */
public class MyGift implements Serializable {
	/**
	 * Field names match the data keys that Gson fills.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 礼物id
	 */
	private String id;
	/**
	 * 礼物名称
	 */
	private String name;
	/**
	 * 礼物图片
	 */
	private String image;
	/**
	 * 收到的数量
	 */
	private String num;
	/**
	 * 价格
	 */
	private String price;
	/**
	 * 礼物类型
	 */
	private String type;
	/**
	 * 描述
	 */
	private String desc;
	/**
	 * 友好度
	 */
	private String friendly;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getNum() {
		return num;
	}

	public String getPrice() {
		return price;
	}

	public String getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public String getFriendly() {
		return friendly;
	}

}
