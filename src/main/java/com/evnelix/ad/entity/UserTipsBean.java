package com.evnelix.ad.entity;

import java.util.List;

/**
 * Server tip dialog (Gson): the message text and its buttons.
 */
public class UserTipsBean {
	/** 提示内容 */
	private String text;
	private List<ButtonBean> button;

	public String getText() {
		return text;
	}

	public List<ButtonBean> getButton() {
		return button;
	}
}
