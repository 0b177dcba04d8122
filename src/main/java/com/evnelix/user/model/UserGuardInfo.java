package com.evnelix.user.model;

import com.evnelix.model.net.base.BaseEntity;

import java.io.Serializable;

public class UserGuardInfo extends BaseEntity implements Serializable{
	/**
	 * Keep this value unchanged so stored serialized instances still deserialize. Changing a
	 * field's type breaks that; adding a field leaves it at the Java default when reading old
	 * data.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * All fields default to empty strings, so a no-arg instance never returns null. The
	 * constructor and setters still store whatever they are given, including null.
	 */
	private String userid = "";
	private String avatar = "";
	private String username = "";
	private String nickname = "";
	private String friendly = "";
	private String is_angel = "";
	private String gender = ""; // 0:保密1：男2：女
	private String watch_type = "";
	private String watch_name = "";
	private String watch_honor = "";
	private String watch_img = "";
	

	public UserGuardInfo() {

	}

	/**
	 * Assigns every argument as given, so a null argument replaces the empty-string default of
	 * that field.
	 */
	public UserGuardInfo(String userid, String avatar, String username, String nickname,
			String friendly, String is_angel, String gender,String watch_type,String watch_name,String watch_honor,String watch_img) {
		super();
		this.userid = userid;
		this.avatar = avatar;
		this.username = username;
		this.nickname = nickname;
		this.friendly = friendly;
		this.is_angel = is_angel;
		this.gender = gender;
		this.watch_type = watch_type;
		this.watch_name = watch_name;
		this.watch_honor = watch_honor;
		this.watch_img = watch_img;
	}

	public String getWatch_img() {
		return watch_img;
	}

	public void setWatch_img(String watch_img) {
		this.watch_img = watch_img;
	}

	public String getWatch_type() {
		return watch_type;
	}

	public void setWatch_type(String watch_type) {
		this.watch_type = watch_type;
	}

	public String getWatch_name() {
		return watch_name;
	}



	public void setWatch_name(String watch_name) {
		this.watch_name = watch_name;
	}

	public String getWatch_honor() {
		return watch_honor;
	}



	public void setWatch_honor(String watch_honor) {
		this.watch_honor = watch_honor;
	}



	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFriendly() {
		return friendly;
	}

	public void setFriendly(String friendly) {
		this.friendly = friendly;
	}

	public String getIs_angel() {
		return is_angel;
	}

	public void setIs_angel(String is_angel) {
		this.is_angel = is_angel;
	}

	@Override
	public String toString() {
		return "UserGuardInfo [userid=" + userid + ", avatar=" + avatar
				+ ", username=" + username + ", nickname=" + nickname
				+ ", friendly=" + friendly + ", is_angel=" + is_angel
				+ ", gender=" + gender + ", watch_type=" + watch_type
				+ ", watch_name=" + watch_name + ", watch_honor="
				+ watch_honor + "]";
	}

	
	
	
}
