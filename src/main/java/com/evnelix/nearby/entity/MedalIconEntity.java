/*
 * Serializable holder pairing a granted medal's id with its image path; both fields start as empty
 * strings rather than null.
 */
package com.evnelix.nearby.entity;

import java.io.Serializable;

/**
 * 功能：勋章 - 奖章id
 * 
 */
public class MedalIconEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 授予的勋章ID
	 * */
	private String medal_id = "";
	/**
	 * 勋章图片路径
	 * */
	private String medal_img = "";

	
	
	public MedalIconEntity() {
	}

	/**
	 * Stores both values as given, so a null argument replaces the empty-string default.
	 */
	public MedalIconEntity(String medal_id, String medal_img) {
		this.medal_id = medal_id;
		this.medal_img = medal_img;
	}

	public String getMedal_id() {
		return medal_id;
	}

	public void setMedal_id(String medal_id) {
		this.medal_id = medal_id;
	}

	public String getMedal_img() {
		return medal_img;
	}

	public void setMedal_img(String medal_img) {
		this.medal_img = medal_img;
	}

	@Override
	public String toString() {
		return "MedalIconEntity [medal_id=" + medal_id + ", medal_img="
				+ medal_img + "]";
	}

	

	

}
