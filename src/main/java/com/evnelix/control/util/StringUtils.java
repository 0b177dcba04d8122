package com.evnelix.control.util;

import com.evnelix.common.util.ConstellationUtils;

/**
 * 字符串工具类. The one class behind the StringUtil/StringUtils names of control.util, common.util
 * and com.dorrerel.tools; blank tests and number parsing are those of ConstellationUtils.
 */
public final class StringUtils {

	// 是否为空 (null, blank, "null")
	public static boolean isEmpty(String str) {
		return ConstellationUtils.isBlank(str);
	}

	public static boolean isBlank(String str) {
		return ConstellationUtils.isBlank(str);
	}

	public static boolean isNullOrEmpty(String str) {
		return ConstellationUtils.isBlank(str);
	}

	public static boolean stringEmpty(String str) {
		return ConstellationUtils.isBlank(str);
	}

	// 转为整数, 非数字时为0
	public static int toInt(String str) {
		return ConstellationUtils.safeParseInt(str);
	}

	public static int parseInt(String str) {
		return ConstellationUtils.safeParseInt(str);
	}

	public static int safeParseInt(String str) {
		return ConstellationUtils.safeParseInt(str);
	}

	public static int cInt(String str) {
		return ConstellationUtils.safeParseInt(str);
	}

	public static Integer toInteger(String str) {
		return Integer.valueOf(ConstellationUtils.safeParseInt(str));
	}

	public static long toLong(String str) {
		return ConstellationUtils.safeParseLong(str);
	}

	public static long safeParseLong(String str) {
		return ConstellationUtils.safeParseLong(str);
	}

	public static float cFloat(String str) {
		return ConstellationUtils.safeParseFloat(str);
	}

	// 替换全部 target; str 为 null 时原样返回
	public static String replace(String str, String target, String replacement) {
		return str == null ? null : str.replace(target, replacement);
	}

	// 只替换开头的前缀, 如 "0086" -> "+86"
	public static String replaceCountryCodePrefix(String str, String prefix, String replacement) {
		if (str != null && str.startsWith(prefix)) {
			return replacement + str.substring(prefix.length());
		}
		return str;
	}
}
