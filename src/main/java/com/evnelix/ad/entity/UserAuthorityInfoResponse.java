package com.evnelix.ad.entity;

/**
 * Reply of the permission check (Gson): errno "0" allowed, "104" shows data as a tip dialog,
 * anything else shows content.
 */
public class UserAuthorityInfoResponse {
	/**
	 * errno is text: compare it with "0" or "104". data is read only for "104".
	 */
	private String errno;
	private String content;
	private UserTipsBean data;

	public String getErrno() {
		return errno;
	}

	public String getContent() {
		return content;
	}

	public UserTipsBean getData() {
		return data;
	}
}
