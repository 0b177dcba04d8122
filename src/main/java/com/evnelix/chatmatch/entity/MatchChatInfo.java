package com.evnelix.chatmatch.entity;

import java.io.Serializable;

/**
 * The partner who took a requester's chat order (SipMessageHandler "rob_success"); passed to
 * MultiSelectActivity as the intent extra or message object "matchChatInfo".
 */
public class MatchChatInfo implements Serializable {

	/**
	 * Sent as an intent extra, so this stays Serializable. Keep the UID fixed so objects
	 * serialized before a change still read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * String fields default to "" rather than null, so fields never set read as empty. starLevel
	 * and isvideo default to 0 and false.
	 */
	private String userid = "";
	private String sex = "";
	private String nickname = "";
	private String avatar = "";
	private String age = "";
	/** 签名 */
	private String sign = "";
	/** 星级 */
	private int starLevel = 0;
	/** 视频聊天为 true，语音为 false */
	private boolean isvideo = false;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public boolean getIsvideo() {
		return isvideo;
	}

	public void setIsvideo(boolean isvideo) {
		this.isvideo = isvideo;
	}
}
