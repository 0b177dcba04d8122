package com.evnelix.more.entity;

import java.io.Serializable;

/**
 * One wallet menu row of mypurse_menu.php: the url is handled as an app link, reddot "0" hides
 * the new mark.
 */
public class MyPurseMenu implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Field names follow the JSON keys that Gson fills.
	 */
	private String id;
	private String name;
	private String img;
	private String url;
	/**
	 * Compare as text. Null is not "0", so a missing key also shows the mark.
	 */
	private String reddot;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getReddot() {
		return reddot;
	}

}
