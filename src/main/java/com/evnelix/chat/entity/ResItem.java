/*
 * Mutable record of a resource id, name and media id, plus a selection flag. The no-argument
 * constructor leaves resId at -1.
 */
package com.evnelix.chat.entity;

public final class ResItem {
	public int resId = -1;
	public String resName = "";
	public int mediaId = 0;
	public boolean selected = false;

	public ResItem() {
	}

	public ResItem(int resId, String resName, int mediaId) {
		this.resId = resId;
		this.resName = resName;
		this.mediaId = mediaId;
		this.selected = false;
	}
}
