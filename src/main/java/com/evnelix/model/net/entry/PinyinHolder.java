package com.evnelix.model.net.entry;

import com.evnelix.control.tools.PinyinUtils;

/**
 * 共用的拼音工具实例（首次使用时创建）
 */
public final class PinyinHolder {
	/**
	 * Null until some caller assigns it. Nothing here creates or guards it.
	 */
	public static PinyinUtils pinyinUtils;
}
