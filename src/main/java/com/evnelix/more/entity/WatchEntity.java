/*
 * Serializable subclass of BaseEntity that carries thirteen string fields describing one user,
 * with getters, setters, a full constructor and a toString. Every field defaults to "", so a
 * default instance returns empty strings rather than null from its getters.
 */
package com.evnelix.more.entity;

import com.evnelix.model.net.base.BaseEntity;

import java.io.Serializable;

public class WatchEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String userid="";
	private String avatar="";
	private String username="";
	private String nickname="";
	private String gender="";
	/**
	 * age and percent are stored as text like the other fields; any arithmetic needs parsing, and
	 * the "" default will not parse as a number.
	 */
	private String age="";
	private String friendly="";
	private String percent="";
	private String is_angel="";
	private String description="";
	private String watch_honor="";
	private String watch_type="";
	private String watch_name="";
	/**
	 * Calls BaseEntity's no-argument constructor and keeps every field at its "" default.
	 */
	public WatchEntity() {
		super();
	}
	/**
	 * Parameters follow the field declaration order. All thirteen are Strings, so a swapped pair
	 * compiles and lands in the wrong fields, and a null argument replaces the "" default with
	 * null.
	 */
	public WatchEntity(String userid, String avatar, String username,
			String nickname, String gender, String age, String friendly,
			String percent, String is_angel, String description,
			String watch_honor, String watch_type, String watch_name) {
		super();
		this.userid = userid;
		this.avatar = avatar;
		this.username = username;
		this.nickname = nickname;
		this.gender = gender;
		this.age = age;
		this.friendly = friendly;
		this.percent = percent;
		this.is_angel = is_angel;
		this.description = description;
		this.watch_honor = watch_honor;
		this.watch_type = watch_type;
		this.watch_name = watch_name;
	}
	/**
	 * Prints all thirteen fields in declaration order; a field still at its default shows nothing
	 * after its equals sign, for example age= when age is "".
	 */
	@Override
	public String toString() {
		return "WatchEntity [userid=" + userid + ", avatar=" + avatar
				+ ", username=" + username + ", nickname=" + nickname
				+ ", gender=" + gender + ", age=" + age + ", friendly="
				+ friendly + ", percent=" + percent + ", is_angel=" + is_angel
				+ ", description=" + description + ", watch_honor="
				+ watch_honor + ", watch_type=" + watch_type + ", watch_name="
				+ watch_name + "]";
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
	/**
	 * Each getter returns the stored reference and each setter replaces it without checks, so null
	 * or "" passes straight through.
	 */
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
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getFriendly() {
		return friendly;
	}
	public void setFriendly(String friendly) {
		this.friendly = friendly;
	}
	public String getPercent() {
		return percent;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	public String getIs_angel() {
		return is_angel;
	}
	public void setIs_angel(String is_angel) {
		this.is_angel = is_angel;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getWatch_honor() {
		return watch_honor;
	}
	public void setWatch_honor(String watch_honor) {
		this.watch_honor = watch_honor;
	}

}
