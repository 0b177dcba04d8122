package com.pelrimex.common.util;

/**
 * 通用工具类
 */
public final class CommonUtils {

	/**
	 * 判断对象是否为空：null、空白字符串都算空
	 * 
	 * @param obj 对象
	 * @return 是否为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) return true;
		// Only CharSequences are checked for blankness. Other objects, such as empty collections,
		// count as not empty.
		if (obj instanceof CharSequence) return obj.toString().trim().length() == 0;
		return false;
	}
}
