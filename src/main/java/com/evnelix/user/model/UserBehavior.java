package com.evnelix.user.model;

import java.io.Serializable;

public class UserBehavior implements Serializable,Cloneable {
	private String toUserId;
	/**
	 * inputWay starts at 0 and changes only through setInputWay. toUserId and draft start as null.
	 */
	private int inputWay = 0;
	private String draft;
	public UserBehavior() {
	}
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	public int getInputWay() {
		return inputWay;
	}
	public void setInputWay(int inputWay) {
		this.inputWay = inputWay;
	}
	public String getDraft() {
		return draft;
	}
	public void setDraft(String draft) {
		this.draft = draft;
	}
	
	
}
