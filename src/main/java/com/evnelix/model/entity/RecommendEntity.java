package com.evnelix.model.entity;

import java.io.Serializable;

/**
 * 推荐用户（recommend.php 的 data 项）
 */
public class RecommendEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Without setters these fields change only through reflection.
	 */
	private String userid = "";
	private String avatar = "";
	private String nickname = "";

	public String getUserid() {
		return userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}
}
