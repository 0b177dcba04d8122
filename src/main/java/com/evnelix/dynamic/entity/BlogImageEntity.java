package com.evnelix.dynamic.entity;

import java.io.Serializable;

/**
 * One image of a blog: thumb and large urls (large may be a local path while the blog is still
 * uploading), and the local copy shown right after a refresh.
 */
public class BlogImageEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String thumb = "";	//缩略图
	public String large = "";	//大图
	public String local = "";	//本地图片

	public BlogImageEntity(String thumb, String large) {
		super();
		this.thumb = thumb;
		this.large = large;
		// local starts as the large URL or path, so both name the same image until local is
		// replaced.
		this.local = large;
	}

	public String getThumb() {
		return thumb;
	}

	public String getLarge() {
		return large;
	}

	public String getLocal() {
		return local;
	}
}
