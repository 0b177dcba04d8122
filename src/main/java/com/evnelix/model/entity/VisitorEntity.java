package com.evnelix.model.entity;

import java.io.Serializable;

/**
 * 访客记录（visitorlist.php 的 data 项）
 */
public class VisitorEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields have no setters and change only through reflection, except signsound.
	 */
	private String userid = "";
	private String nickname = "";
	private String avatar = "";
	private String age = "";
	private String gender = "";
	private String vip_level = "";
	private String avatar_verify = "";
	private String signsound = "";
	/**
	 * Kept as the string sent; parse before doing arithmetic with it.
	 */
	private String duration = "";
	private String visit_time = "";

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAge() {
		return age;
	}

	public String getGender() {
		return gender;
	}

	public String getVip_level() {
		return vip_level;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public String getSignsound() {
		return signsound;
	}

	/**
	 * The only setter, so signsound is the one field callers can change after parsing.
	 */
	public void setSignsound(String signsound) {
		this.signsound = signsound;
	}

	public String getDuration() {
		return duration;
	}

	public String getVisit_time() {
		return visit_time;
	}
}
