package com.evnelix.more.entity;

import java.io.Serializable;

/**
 * One chat partner row of my_chatters.php / ta_chatters.php (gson fills the fields by their JSON
 * keys; is_angel is copied in by ResponseParser.parseMyPartners).
 */
public class MyPartner implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Gson matches these field names to the JSON keys. A renamed field stays null.
	 */
	private String userid;
	private String nickname;
	/**
	 * Every value is kept as text, numbers included. Parse where arithmetic is needed.
	 */
	private String age;
	private String gender;
	private String avatar;
	private String medal_url;
	private String friendly;
	private String describe;
	private String is_up;
	/**
	 * This is the only field with a setter, so the parser can copy it in after Gson has built the
	 * row.
	 */
	private String is_angel;

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAge() {
		return age;
	}

	public String getGender() {
		return gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMedal_url() {
		return medal_url;
	}

	public String getFriendly() {
		return friendly;
	}

	public String getDescribe() {
		return describe;
	}

	public String getIs_up() {
		return is_up;
	}

	public String getIs_angel() {
		return is_angel;
	}

	public void setIs_angel(String is_angel) {
		this.is_angel = is_angel;
	}

}
