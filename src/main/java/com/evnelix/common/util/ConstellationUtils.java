/*
 * String helpers for the rest of the class: blank checks that also count "null" and "NULL" as
 * empty, number parsers that return a default instead of throwing, and a zodiac lookup from a
 * y-M-d birthday. getConstellation and the URI listener both depend on isBlank and safeParseInt,
 * so changing which strings count as blank changes what they accept.
 */
package com.evnelix.common.util;

import com.evnelix.common.callback.ResultListener;

import java.util.HashMap;
import java.util.Map;

public final class ConstellationUtils {
	/**
	 * For each month, January first, the day the next sign begins; a day below this value still
	 * belongs to the sign at the same index in constellationNames.
	 */
	private static final int[] constellationDays = { 20, 19, 21, 20, 21, 22,
			23, 23, 23, 24, 23, 22 };
	/**
	 * Thirteen names, one more than the months, so late-December days at index 12 wrap back to
	 * Capricorn.
	 */
	private static final String[] constellationNames = { "摩羯座", "水瓶座", "双鱼座",
			"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座",
			"摩羯座" };

	// 是否为非空
	public static boolean isNotBlank(String str) {
		return str != null && !"".equals(str.trim())
				&& !"NULL".equals(str.trim())
				&& !"null".equals(str.trim()) ? true : false;
	}

	// 是否为空串
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	// 是否为空
	public static boolean isBlank(String str) {
		return str == null || "".equals(str.trim()) || "NULL".equals(str.trim())
				|| "null".equals(str.trim()) ? true : false;
	}

	// 将字符串转为整数
	public static int safeParseInt(String str) {
		int value = 0;
		try {
			// Blank input and any parse failure, including values beyond int range such as
			// "3000000000", leave the result at 0.
			if (!isBlank(str))
				value = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return value;
	}

	// 将字符串转为整数
	public static long safeParseLong(String str) {
		long value = 0;
		try {
			if (!isBlank(str))
				value = Long.valueOf(str);
		} catch (Exception e) {
		}
		return value;
	}

	// 将字符串转为数值
	public static double safeParseDouble(String str) {
		double value = 0;
		try {
			if (!isBlank(str))
				value = Double.valueOf(str);
		} catch (Exception e) {
		}
		return value;
	}

	// 将字符串转为数值
	public static float safeParseFloat(String str) {
		float value = 0;
		try {
			if (!isBlank(str))
				value = Float.valueOf(str);
		} catch (Exception e) {
		}
		return value;
	}

	// 将字符串转为数值
	public static Integer parseIntegerOrMinusOne(String str) {
		return parseIntegerOrDefault(str, -1);
	}

	private static Integer parseIntegerOrDefault(String str, Integer def) {
		Integer tmp = def;
		if (str != null) {
			str = str.trim();
			if (str.length() != 0) {
				// The pattern allows an optional leading minus and any digits; a string that
				// passes it but still fails to parse, such as "-" or a value beyond int range,
				// comes back as 0 from safeParseInt rather than def.
				Boolean isNumber = Boolean.valueOf(str != null
						&& !str.toString().equals("") && str.toString()
							.matches("[-]{0,1}\\d*"));
				if (isNumber.booleanValue()) {
					try {
						tmp = safeParseInt(str);
					} catch (Exception e) {
					}
				}
			}
		}
		return tmp;
	}

	// 将字符串转为数值
	public static long parseLongOrZero(String str) {
		return parseLongOrDefault(str, 0L);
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

	private static long parseLongOrDefault(String str, long def) {
		try {
			// Unlike the safeParse methods this does not trim, so " 5" throws inside Long.valueOf
			// and returns def.
			if (str != null && !"".equals(str)) {
				return Long.valueOf(str);
			} else {
				return def;
			}
		} catch (Exception e) {
		}
		return def;
	}
	
	// 由生日（y-M-d）得到星座，格式不对时返回空串
	public static String getConstellation(String birthday) {
		if (isBlank(birthday)) {
			return "";
		}
		String[] parts = birthday.trim().split("-");
		if (parts.length < 3) {
			return "";
		}
		// An unparsable month becomes 0 and fails the range check; an unparsable day becomes 0 and
		// so selects the earlier sign.
		int month = safeParseInt(parts[1]);
		int day = safeParseInt(parts[2]);
		if (month < 1 || month > 12) {
			return "";
		}
		// "1990-01-25" has month 1, and 25 is not below 20, so index 1 gives 水瓶座; "1990-12-25"
		// gives index 12, 摩羯座.
		return day < constellationDays[month - 1] ? constellationNames[month - 1]
				: constellationNames[month];
	}

	// 解析 liaoba://dial 链接中的参数
	static ResultListener uriListener = new ResultListener() {
		@Override
		public final void onResultWithArgs(int event, Object info, Object arg3,
				Object arg4) {
			HashMap<String, String> uriParamMap = null;
			String url = (String) info;
			// Without "?", strs has one element and there are no query params.
			String[] strs = url.split("\\?");
			String uriHost = strs[0];
			if (!isBlank(uriHost)) {
				if ("liaoba://dial".equals(uriHost)) {
					uriParamMap = new HashMap<String, String>();
					String queryParams = null;
					queryParams = strs.length > 1 ? strs[1] : null;
					if (!isBlank(queryParams)) {
						queryParams = queryParams + "&";
						String[] uriParams = queryParams.split("&");
						for (String uriPram : uriParams) {
							if (!isBlank(uriPram)) {
								// Each pair splits on every "=", so "a=b=c" stores only "b" under
								// "a"; a pair with a blank key or value is dropped, and a repeated
								// key replaces the earlier value.
								String[] param = uriPram.split("=");
								if (param != null && param.length > 1) {
									String paramKey = param[0];
									String paramValue = param[1];
									if (!isBlank(paramKey) && !isBlank(paramValue)) {
										uriParamMap.put(paramKey, paramValue);
									}
								}
							}
						}
					}
				}
			}

		}

		@Override
		public final void onResult(int event, Object info) {

		}
	};
	
}
