package com.evnelix.ranking.entity;

import com.evnelix.nearby.entity.UserBaseInfo;

/**
 * One entry of a ranking list (ranklist/ data, Gson): the user fields of UserBaseInfo plus the
 * ranking description and the sign duration, kept as the server sends them.
 */
public class RankingUser extends UserBaseInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * 排行描述
	 */
	private String description;

	/**
	 * 语音签名时长
	 */
	private String duration;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The duration is the raw string as sent. Parse it before any arithmetic, and expect null when
	 * an entry has none.
	 */
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
