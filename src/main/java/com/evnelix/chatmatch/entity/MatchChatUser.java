/*
 * Serializable user record with twelve private string fields and a boxed isvideo flag. Each field
 * has a plain getter and setter with no checks or conversion. Every string starts empty and
 * isvideo starts false, so a new instance returns no nulls until a setter stores one.
 */
package com.evnelix.chatmatch.entity;

import java.io.Serializable;

public class MatchChatUser implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String userid = "";	
	private String avatar = "";
	private String sex = "";
	/**
	 * Age is kept as text, like both prices below; nothing in this class parses or validates these
	 * values.
	 */
	private String age = "";
	private String location = "";
	private String price_t = "";
	private String price = "";
	private String nickname = "";
	private String topic_name_t = "";
	private String topic_name = "";
	private String topic_id = "";
	private String raise_price = "";
	/**
	 * Boxed Boolean, so setIsvideo accepts null; a caller that unboxes getIsvideo() directly would
	 * then get a NullPointerException.
	 */
	private Boolean isvideo = false;

	public MatchChatUser() {
	}

	public String getTopic_name() {
		return topic_name;
	}

	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}

	public String getTopic_name_t() {
		return topic_name_t;
	}

	public void setTopic_name_t(String topic_name_t) {
		this.topic_name_t = topic_name_t;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPrice_t() {
		return price_t;
	}

	public void setPrice_t(String price_t) {
		this.price_t = price_t;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRaise_price() {
		return raise_price;
	}

	public void setRaise_price(String raise_price) {
		this.raise_price = raise_price;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public Boolean getIsvideo() {
		return isvideo;
	}

	public void setIsvideo(Boolean isvideo) {
		this.isvideo = isvideo;
	}

}
