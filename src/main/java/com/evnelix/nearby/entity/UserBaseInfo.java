/*
 * Serializable profile record for one user, filled through setters or the long constructor and
 * printed whole by toString. Identity rests only on userid. Two records for the same user
 * therefore collide in sets and maps even when their other details differ. Most string fields
 * start as empty strings, avatar_verify and vip_level start as "0", and soundsign_praised,
 * soundsignpraise and vip_level_tag start as null, so readers must handle both empty and null
 * values.
 */
package com.evnelix.nearby.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户个人页信息
 * 
 */
public class UserBaseInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized instances stay readable while the field layout stays compatible;
	 * getSerialversionuid returns this same value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 用户的昵称
	 * */
	private String nickname = "";
	/**
	 * 用户的头像
	 * */
	private String avatar = "";
	/**
	 * 用户的签名
	 * */
	private String signtext = "";
	/**
	 * 用户对别人的备注
	 * */
	private String remark = "";
	/**
	 * 用户的年龄
	 * */
	private String age = "";
	/**
	 * 是否关注了该用户
	 * */
	private String isfollowed = "";
	/**
	 * 性别
	 * */
	private String gender = "";
	/**
	 * 用户签名声音
	 * */
	private String signsound = "";

	private String signsoundtime = "";

	/**
	 * 点赞数
	 */
	private String soundsign_praised;

	/**
	 * 是否点赞了
	 */
	private String soundsignpraise;

	/**
	 * 用户的等级
	 * */
	private String level = "";

	/**
	 * 用户的星级
	 * */
	private String star_level = "";

	/**
	 * 用户与您的距离
	 * */
	private String distance = "";
	/**
	 * 用户的最后登录时间
	 * */
	private String lastlogin = "";

	/**
	 * 用户的用户id
	 * */
	private String userid = "";

	/**
	 * 关注时间
	 */
	private String dateline = "";

	/**
	 * 金币数量
	 */
	private String goldcoin = "";

	/**
	 * 小视频数量
	 */
	private String videocoin = "";

	/**
	 * 职业头像等的验证
	 */
	private String avatar_verify = "0";

	/**
	 * vip用户的级别
	 */
	private String vip_level = "0";

	/**
	 * vip用户的标签简介
	 */
	private String vip_level_tag;

	/**
	 * Starts as an empty list and becomes null only if setMedal_id is given null; the long
	 * constructor leaves it untouched.
	 */
	private ArrayList<String> medal_id = new ArrayList<String>();

	public UserBaseInfo() {
	}

	/**
	 * Sets sixteen fields in parameter order; soundsign_praised, soundsignpraise, star_level,
	 * avatar_verify, vip_level, vip_level_tag and medal_id keep their initial values. Arguments
	 * are stored as passed, so a null argument overrides the empty-string default.
	 */
	public UserBaseInfo(String nickname, String avatar, String signtext,
			String remark, String age, String isfollowed, String gender,
			String signsound, String signsoundtime, String level,
			String distance, String lastlogin, String userid, String dateline,
			String goldcoin, String videocoin) {
		this.nickname = nickname;
		this.avatar = avatar;
		this.signtext = signtext;
		this.remark = remark;
		this.age = age;
		this.isfollowed = isfollowed;
		this.gender = gender;
		this.signsound = signsound;
		this.signsoundtime = signsoundtime;
		this.level = level;
		this.distance = distance;
		this.lastlogin = lastlogin;
		this.userid = userid;
		this.dateline = dateline;
		this.goldcoin = goldcoin;
		this.videocoin = videocoin;
	}

	/**
	 * Returns the stored list itself, so adding or removing ids through the result changes this
	 * record.
	 */
	public ArrayList<String> getMedal_id() {
		return medal_id;
	}

	/**
	 * Keeps the caller's list reference without copying it, so later changes to that list show
	 * through getMedal_id.
	 */
	public void setMedal_id(ArrayList<String> medal_id) {
		this.medal_id = medal_id;
	}

	public String getStar_level() {
		return star_level;
	}

	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}

	public String getSignsoundtime() {
		return signsoundtime;
	}

	public void setSignsoundtime(String signsoundtime) {
		this.signsoundtime = signsoundtime;
	}

	public String getGoldcoin() {
		return goldcoin;
	}

	public void setGoldcoin(String goldcoin) {
		this.goldcoin = goldcoin;
	}

	public String getVideocoin() {
		return videocoin;
	}

	public void setVideocoin(String videocoin) {
		this.videocoin = videocoin;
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

	public String getSigntext() {
		return signtext;
	}

	public void setSigntext(String signtext) {
		this.signtext = signtext;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignsound() {
		return signsound;
	}

	public void setSignsound(String signsound) {
		this.signsound = signsound;
	}

	public String getSoundsign_praised() {
		return soundsign_praised;
	}

	public void setSoundsign_praised(String soundsign_praised) {
		this.soundsign_praised = soundsign_praised;
	}

	public String getSoundsignpraise() {
		return soundsignpraise;
	}

	public void setSoundsignpraise(String soundsignpraise) {
		this.soundsignpraise = soundsignpraise;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
	}

	public String getUserid() {
		return userid;
	}

	/**
	 * Changing userid changes equals and hashCode, so a record must not be changed this way while
	 * it sits in a HashSet or is a HashMap key, or lookups will miss it.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getVip_level_tag() {
		return vip_level_tag;
	}

	public void setVip_level_tag(String vip_level_tag) {
		this.vip_level_tag = vip_level_tag;
	}

	/**
	 * Lists every field, including the medal id list through its own toString; null fields print
	 * as the word null.
	 */
	@Override
	public String toString() {
		return "UserBaseInfo{" + "nickname='" + nickname + '\'' + ", avatar='"
				+ avatar + '\'' + ", signtext='" + signtext + '\''
				+ ", remark='" + remark + '\'' + ", age='" + age + '\''
				+ ", isfollowed='" + isfollowed + '\'' + ", gender='" + gender
				+ '\'' + ", signsound='" + signsound + '\''
				+ ", signsoundtime='" + signsoundtime + '\''
				+ ", soundsign_praised='" + soundsign_praised + '\''
				+ ", soundsignpraise='" + soundsignpraise + '\'' + ", level='"
				+ level + '\'' + ", star_level='" + star_level + '\''
				+ ", distance='" + distance + '\'' + ", lastlogin='"
				+ lastlogin + '\'' + ", userid='" + userid + '\''
				+ ", dateline='" + dateline + '\'' + ", goldcoin='" + goldcoin
				+ '\'' + ", videocoin='" + videocoin + '\''
				+ ", avatar_verify='" + avatar_verify + '\''
				+ ", vip_level='" + vip_level + '\'' + ", vip_level_tag='"
				+ vip_level_tag + '\'' + ", medal_id=" + medal_id + '}';
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances with equal non-null userid are equal, whatever their other fields hold. If
		// this userid is null, identity comparison is used instead. hashCode follows the same rule,
		// so hash-based collections treat equal users as one.
		if (obj != null && obj instanceof UserBaseInfo && this.userid != null) {
			UserBaseInfo temp = (UserBaseInfo) obj;
			// Compares the two userid strings by content; if the other side's userid is null, the
			// result is false.
			return this.userid.equals(temp.userid) ? true : false;
		}
		// Also reached for null or non-UserBaseInfo arguments, which Object.equals reports as
		// unequal unless obj is this same instance.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// Records with a null userid hash by identity, so two such records match in a hash
		// collection only when they are the same object.
		return this.userid != null ? this.userid.hashCode() : super.hashCode();
	}
}
