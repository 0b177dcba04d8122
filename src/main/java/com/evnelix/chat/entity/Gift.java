package com.evnelix.chat.entity;

import java.io.Serializable;

/**
 * 礼物（礼物列表 gift_list 中的一项，字段名与服务端 JSON 一致）
 */
public class Gift implements Serializable {

	/**
	 * Keep this fixed. Changing a field's type breaks reading Gift objects serialized before the
	 * change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String image;
	/**
	 * price, friendly and num are numeric text kept as strings to match the JSON, so parse them
	 * before any arithmetic.
	 */
	private String price;
	/** 类型："1" 为系统礼物 */
	private String type;
	private String desc;
	/** 送出后增加的亲密度 */
	private String friendly;
	/** 角标文字 */
	private String tag;
	private String num;
	/** 打开礼物商店的入口（GiftShopActivity 的 index） */
	private int indexFrom;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFriendly() {
		return friendly;
	}

	public void setFriendly(String friendly) {
		this.friendly = friendly;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getIndexFrom() {
		return indexFrom;
	}

	public void setIndexFrom(int indexFrom) {
		this.indexFrom = indexFrom;
	}

	/** 把收到的礼物（MyGift）转成礼物，供礼物详情页显示 */
	public static Gift getGift(com.evnelix.nearby.entity.MyGift myGift) {
		// Only the shared fields are copied, so tag and indexFrom keep their defaults (null and
		// 0). myGift must not be null.
		Gift gift = new Gift();
		gift.setId(myGift.getId());
		gift.setName(myGift.getName());
		gift.setImage(myGift.getImage());
		gift.setNum(myGift.getNum());
		gift.setPrice(myGift.getPrice());
		gift.setType(myGift.getType());
		gift.setDesc(myGift.getDesc());
		gift.setFriendly(myGift.getFriendly());
		return gift;
	}
}
