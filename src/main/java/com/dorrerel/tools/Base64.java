package com.dorrerel.tools;

import java.io.UnsupportedEncodingException;

/**
 * Base64 的编解码，flags 与 android.util.Base64 相同（0 = DEFAULT，2 = NO_WRAP）。
 */
public class Base64 {

	/**
	 * flags are passed unchanged to android.util.Base64. NO_WRAP (2) leaves out the line breaks
	 * DEFAULT adds every 76 characters.
	 */
	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}

	/**
	 * Malformed input throws IllegalArgumentException.
	 */
	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	/**
	 * 解码后按 UTF-8 转成字符串。
	 */
	public static String decodeStr(String str, int flags) {
		try {
			return new String(decode(str, flags), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(decode(str, flags));
		}
	}
}
