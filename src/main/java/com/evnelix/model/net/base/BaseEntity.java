package com.evnelix.model.net.base;

import java.io.Serializable;

/**
 * 服务器返回的基础字段: errno (0 = 成功) and the server's message text.
 */
public class BaseEntity implements Serializable {
	/**
	 * Fixed version id. Changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 0 means success. The field is public and also behind accessors, and both paths read and
	 * write the same value.
	 */
	public int errno;
	public String content;

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
