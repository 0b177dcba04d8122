package com.evnelix.dynamic.entity;

import java.io.Serializable;

/**
 * Posting permission from user_perm.php: perm "0" means the user may not post yet and url is the
 * help page to open instead.
 */
public class BlogPermEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Compared as the string "0", not as a number.
	 */
	public String perm = "";
	public String url = "";

	public BlogPermEntity() {
		super();
	}

	public String getPerm() {
		return perm;
	}

	public String getUrl() {
		return url;
	}
}
