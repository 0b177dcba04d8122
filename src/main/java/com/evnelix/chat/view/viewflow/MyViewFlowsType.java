/*
 * Gives each view-flow kind a fixed integer code and maps a code back to its constant, falling
 * back to NONE.
 */
package com.evnelix.chat.view.viewflow;

public enum MyViewFlowsType {
	NONE(-1),
	/**
	 * 默认的表情
	 */
	DefaultFace(1),
	/**
	 * 默认大表情
	 */
	BigFace1(2),
	/**
	 * 默认大表情
	 */
	BigFace2(3),
	/**
	 * 默认礼物
	 */
	DefaultGift(4),
	
	/** 信息框的扩展包 */
	ChatMenu_Full(5),
	ChatMenu_Base(6),
	ChatMenu_CutGift(7),
	ChatMenu_CutVideo_Voice(8),
	ChatMenu_CutVideoOnly(9),
	/**
	 * 专辑包
	 */
	AlbumInfo(10),
	
	/**
	 * 默认动图表情
	 */
	DefaultGifFace(11),
	
	/**
	 * 默认表情
	 */
	DefaultFace2(12),
	
	/**
	 * 默认动图表情
	 */
	DefaultGifFace2(13),
	
	/**
	 * 微信表情
	 */
	WXFace(14)
	;
	
	public final int getCode() {
		return code;
	}

	private int code = -1;

	private MyViewFlowsType(int c) {
		code = c;
	}
	
	/** 按编码查找类型，找不到时返回 NONE */
	public static MyViewFlowsType valueOfDefault(int arg0) {
		// Scans every constant in declaration order; for example, 14 yields WXFace, while 0 or 15
		// matches nothing and yields NONE.
		MyViewFlowsType[] arr = MyViewFlowsType.values();
		for (MyViewFlowsType key : arr) {
			if (key.getCode() == arg0) {
				return key;
			}
		}
		return NONE;
	}
}
