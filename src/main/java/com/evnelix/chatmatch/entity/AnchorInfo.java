/*
 * Serializable holder of five public string fields, all starting empty, named for avatar and media
 * verification and their statuses.
 */
package com.evnelix.chatmatch.entity;

import java.io.Serializable;

public class AnchorInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String verify_avatar = "";
	public String verify_avatar_status = "";
	public String verify_media = "";
	public String verify_media_status = "";
	public String avatar_status = "";


}
