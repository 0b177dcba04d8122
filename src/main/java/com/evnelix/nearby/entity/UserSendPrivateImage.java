package com.evnelix.nearby.entity;

import java.io.Serializable;

/**
 * 发送私密图片的权限
 * 
 */
public class UserSendPrivateImage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * "0" 表示允许, 否则为所需的友好度
	 */
	private String status;
	/**
	 * 不满足时的提示
	 */
	private String content;

	/**
	 * There is no setter, so status and content are only filled by deserialization and stay null
	 * if the data lacks them.
	 */
	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

}
