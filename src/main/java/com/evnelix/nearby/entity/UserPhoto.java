/*
 * Serializable record of one photo in a user's album. It holds the owner id, the photo's own id,
 * large and thumbnail image paths, a description, two flags and a creation time, all as strings.
 * Every field starts as null, so after the no-argument constructor all getters return null until
 * the setters run.
 */
package com.evnelix.nearby.entity;

import java.io.Serializable;

/***
 * 用户相册
 * 
 */
public class UserPhoto implements Serializable {

	/**
	 * 用户id
	 */
	private String userid;
	/**
	 * 相册id
	 */
	private String id;
	/**
	 * 相册大图
	 */
	private String large;
	/**
	 * 相册缩略
	 */
	private String thumb;
	/**
	 * 相册描述
	 */
	private String description;
	/**
	 * 是否点赞
	 */
	private String praise;
	/**
	 * 是否吐槽
	 */
	private String egg;
	/**
	 * 创建时间
	 */
	private String created_at;

	public UserPhoto() {
		super();
	}

	/**
	 * Prints every field in declaration order, with null fields shown as null.
	 */
	@Override
	public String toString() {
		return "UserPhoto [userid=" + userid + ", id=" + id + ", large="
				+ large + ", thumb=" + thumb + ", description=" + description
				+ ", praise=" + praise + ", egg=" + egg + ", created_at="
				+ created_at + "]";
	}

	/**
	 * Assigns all eight fields in parameter order without checks, so any of them may be null.
	 */
	public UserPhoto(String userid, String id, String large, String thumb,
			String description, String praise, String egg, String created_at) {
		super();
		this.userid = userid;
		this.id = id;
		this.large = large;
		this.thumb = thumb;
		this.description = description;
		this.praise = praise;
		this.egg = egg;
		this.created_at = created_at;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getEgg() {
		return egg;
	}

	public void setEgg(String egg) {
		this.egg = egg;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

}
