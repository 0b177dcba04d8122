package com.evnelix.dynamic.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One blog as blog_list.php and blog_detail.php send it; Gson fills it, so the field names are the
 * JSON keys. Every string defaults to "", comment_list to an empty list.
 */
public class BlogEntity extends BlogBaseEntity {

	/**
	 * Changing this breaks reading earlier serialized copies.
	 */
	private static final long serialVersionUID = 1L;
	public String userid = "";	//发布者id
	public String nickname = "";	//发布者昵称
	public String avatar = "";	//发布者头像
	public String age = "";	//发布者年龄
	public String gender = "";	//发布者性别
	public String dateline = "";	//发布时间
	/**
	 * Counts arrive as strings; parse them before any arithmetic.
	 */
	public String comments = "";	//评论数
	public String gifts = "";	//礼物数
	public String praise = "";	//点赞数
	public String is_praise = "";	//是否已点赞
	public String view = "";	//观看次数
	public String video = "";	//视频地址
	public String video_photo = "";	//视频封面
	public String video_status = "";	//视频状态
	public String video_desc = "";	//视频描述
	public String status_desc = "";	//状态描述
	public String share_title = "";	//分享标题
	public String share_pic = "";	//分享图片
	public String share_add = "";	//分享地址
	/**
	 * Starts empty, so a blog whose reply lacks comment_list can be iterated without a null check.
	 */
	public List<CommentsInfo> comment_list = new ArrayList<CommentsInfo>();	//最新评论

	public BlogEntity() {
		super();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getGifts() {
		return gifts;
	}

	public void setGifts(String gifts) {
		this.gifts = gifts;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	/**
	 * From here on fields have no setters; they change only through the public fields or parsing.
	 */
	public String getView() {
		return view;
	}

	public String getVideo() {
		return video;
	}

	public String getVideo_photo() {
		return video_photo;
	}

	public String getVideo_status() {
		return video_status;
	}

	public void setVideo_status(String video_status) {
		this.video_status = video_status;
	}

	public String getVideo_desc() {
		return video_desc;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public String getShare_title() {
		return share_title;
	}

	public String getShare_pic() {
		return share_pic;
	}

	public String getShare_add() {
		return share_add;
	}

	public List<CommentsInfo> getComment_list() {
		return comment_list;
	}
}
