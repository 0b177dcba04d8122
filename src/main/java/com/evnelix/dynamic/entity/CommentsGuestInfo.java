/*
 * Holds the profile and reply details shown for one comment author, with equality and hashing by
 * user id. Several accessors read fields under other names, so the field names do not tell what
 * each field holds.
 */
package com.evnelix.dynamic.entity;

import java.io.Serializable;

public class CommentsGuestInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nickname = "";//昵称
	private String avatar = "";//头像
	private String level = "";//等级
	private String userid = "";//用户id
	private String giftid = "";//回复者id
	private String giftname = "";//回复者昵称
	private String verify = "";//认证情况
	private String heat = "";//时间
	private String gifturl = "" ;//vip等级

	public CommentsGuestInfo() {
		super();
	}
	

	/**
	 * time goes to heat, and the reply user id and nickname go to giftid and giftname; verify and
	 * gifturl keep their empty defaults.
	 */
	public CommentsGuestInfo(String nickname,String avatar,String signtext,String time,String level,String userid,String replyto_userid,String replyto_nickname) {
		super();
		this.nickname = nickname;
		this.avatar = avatar;
		this.level = level;
		this.userid = userid;
		this.heat = time;
		this.giftid = replyto_userid;
		this.giftname = replyto_nickname;
	}



	/**
	 * The vip level is kept in gifturl; in the same way avatar_verify is kept in verify, the reply
	 * nickname in giftname, the reply user id in giftid and the time in heat.
	 */
	public String getVip_level() {
		return gifturl;
	}



	public void setVip_level(String vip_level) {
		this.gifturl = vip_level;
	}



	public String getAvatar_verify() {
		return verify;
	}



	public void setAvatar_verify(String avatar_verify) {
		this.verify = avatar_verify;
	}



	public String getReplyNickname() {
		return giftname;
	}

	public void setReplyNickname(String replynickname) {
		this.giftname = replynickname;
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



	public String getLevel() {
		return level;
	}

	

	public void setLevel(String level) {
		this.level = level;
	}



	public String getTime() {
		return heat;
	}

	

	public void setTime(String time) {
		this.heat = time;
	}



	public String getUserid() {
		return userid;
	}



	public void setUserid(String userid) {
		this.userid = userid;
	}



	public String getReplyUserid() {
		return giftid;
	}



	public void setReplyUserid(String reuserid) {
		this.giftid = reuserid;
	}

	

	public static long getSerialversionuid() {
		return serialVersionUID;
	}



	@Override
	public String toString() {
		// Prints under the label UserBaseInfo and leaves out verify, heat and gifturl.
		return "UserBaseInfo [nickname=" + nickname + ", avatar=" + avatar
				+ ", level=" + level + ", userid=" + userid
				+ ", replyto_userid=" + giftid + ", replyto_nickname="
				+ giftname + "]";
	}



	/**
	 * Two objects are equal when userid matches, so different comments by one user compare equal.
	 * hashCode follows the same rule, so hash-based collections treat them as one.
	 */
	@Override
	public boolean equals(Object o) {
        // When this object's userid is null, equality falls back to identity; e.g. two objects
        // with userid "42" are equal even if their reply fields differ.
        if (o != null && o instanceof CommentsGuestInfo && userid != null) {
                CommentsGuestInfo temp = (CommentsGuestInfo) o;
                return this.userid.equals(temp.userid);
        } 
        return super.equals(o);
	}

	@Override
	public int hashCode() {
		// A null userid uses the identity hash, matching the identity fallback in equals.
		return this.userid != null ? this.userid.hashCode() : super.hashCode();
	}

}
