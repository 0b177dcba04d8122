/*
 * Carries one comment on a blog: the author's profile, any attached gift, the user it replies to,
 * and its counts. Fields are public and also have getters and setters, so either form reads or
 * writes the same value. Every field is a String, so numeric values such as vip_level, gifts and
 * comments are kept as text.
 */
package com.evnelix.dynamic.entity;

import java.io.Serializable;

public class CommentsInfo implements Serializable {


	private static final long serialVersionUID = 1L;
	public String id 	= "";	//评论id
	public String blog_id 	= "";	//被评论的博客id
	public String nickname 	= "";	//评论者昵称
	public String avatar 	= "";	//评论者头像地址
	public String content 	= "";	//评论内容
	public String giftid 	= "";	//评论所带礼物id
	public String gifturl 	= "";	//评论所带礼物url
	public String giftname 	= "";	//评论礼物名称
	public String level 	= "";	//评论者等级
	public String hot 		= "";	//评论热度
	public String userid 	= "";	//评论者id
	public String replyto_userid 	= "";	//被回复者的id
	public String replyto_nickname 	= "";	//被回复者昵称
	public String avatar_verify 	= "";	//是否是认证用户
	public String gender 	= "";	//该评论者性别
	public String dateline 	= "";	//评论日期
	/**
	 * The only field that does not default to an empty string, so an unset vip level reads as "0".
	 */
	public String vip_level = "0" ; //评论者的vip级别
	public String gifts 			= "" ;	//礼物数量
	public String comments 				= "" ;	//评论数量

	public CommentsInfo() {
		super();
	}

	/**
	 * All nineteen arguments are Strings assigned in the declared order; swapping two still
	 * compiles, so callers must follow the field list exactly.
	 */
	public CommentsInfo(String id,String blog_id,String nickname,String avatar,String content,
			String giftid,String gifturl,String giftname,String level,String hot,
			String userid,String replyto_userid,String replyto_nickname,String avatar_verify,String gender,
			String dateline,String vip_level,String gifts,String comments) {
		super();
		this.id = id;
		this.blog_id = blog_id;
		this.nickname = nickname;
		this.avatar = avatar;
		this.content = content;
		this.giftid = giftid;
		this.gifturl = gifturl;
		this.giftname = giftname;
		this.level = level;
		this.hot = hot;
		this.userid = userid;
		this.replyto_userid = replyto_userid;
		this.replyto_nickname = replyto_nickname;
		this.avatar_verify = avatar_verify;
		this.gender = gender;
		this.dateline = dateline;
		this.vip_level = vip_level;
		this.gifts = gifts;
		this.comments = comments;
	}

	/**
	 * Lists all nineteen data fields and leaves out serialVersionUID.
	 */
	@Override
	public String toString() {
		return "CommentsInfo [id=" + id + ", blog_id=" + blog_id
				+ ", nickname=" + nickname + ", avatar=" + avatar
				+ ", content=" + content + ", giftid=" + giftid + ", gifturl="
				+ gifturl + ", giftname=" + giftname + ", level=" + level
				+ ", hot=" + hot + ", userid=" + userid + ", replyto_userid="
				+ replyto_userid + ", replyto_nickname=" + replyto_nickname
				+ ", avatar_verify=" + avatar_verify + ", gender=" + gender
				+ ", dateline=" + dateline + ", vip_level=" + vip_level
				+ ", gifts=" + gifts + ", comments=" + comments + "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBlog_id() {
		return blog_id;
	}

	public void setBlog_id(String blog_id) {
		this.blog_id = blog_id;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGiftid() {
		return giftid;
	}

	public void setGiftid(String giftid) {
		this.giftid = giftid;
	}

	public String getGifturl() {
		return gifturl;
	}

	public void setGifturl(String gifturl) {
		this.gifturl = gifturl;
	}

	public String getGiftname() {
		return giftname;
	}

	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getReplyto_userid() {
		return replyto_userid;
	}

	public void setReplyto_userid(String replyto_userid) {
		this.replyto_userid = replyto_userid;
	}

	public String getReplyto_nickname() {
		return replyto_nickname;
	}

	public void setReplyto_nickname(String replyto_nickname) {
		this.replyto_nickname = replyto_nickname;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public String getGifts() {
		return gifts;
	}

	public void setGifts(String gifts) {
		this.gifts = gifts;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public boolean equals(Object o) {
        // Equality uses userid alone, so two different comments by the same author compare equal:
        // id "1" and id "2" from userid "u9" give true, and List.indexOf or remove would match
        // either. With a null userid the identity check of Object is used.
        if (o != null && o instanceof CommentsInfo && userid != null) {
        	CommentsInfo temp = (CommentsInfo) o;
                return this.userid.equals(temp.userid);
        }
        return super.equals(o);
	}

}
