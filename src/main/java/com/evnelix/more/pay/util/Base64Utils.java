package com.evnelix.more.pay.util;

import android.util.Base64;

/**
 * Base64 解码(支付签名、银联流水号)
 */
public final class Base64Utils {

	/**
	 * No instances; static use only.
	 */
	private Base64Utils() {
	}

	/**
	 * Returns the decoded bytes, or null when the text is null or not valid Base64.
	 */
	public static byte[] decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Base64.DEFAULT tolerates line breaks in the text.
			return Base64.decode(str, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
