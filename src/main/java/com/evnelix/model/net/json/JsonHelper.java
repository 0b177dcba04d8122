/*
 * Parses a JSONObject out of text with surrounding noise, and reads optional fields with
 * null-tolerant defaults.
 */
package com.evnelix.model.net.json;

import com.evnelix.control.tools.AppLogs;

import org.json.JSONObject;

public final class JsonHelper {

	public static JSONObject parseObject(String returnSrc) {
		JSONObject jsonRet = null;
		try {
			// Trims the text to the outer braces, so abc{"a":1}xyz becomes {"a":1}. If there is no
			// brace, substring throws, the exception is logged, and the untrimmed text is parsed.
			int startOff = returnSrc.indexOf("{");
			returnSrc = returnSrc.substring(startOff, returnSrc.lastIndexOf("}") + 1);
		} catch (Exception e) {
			AppLogs.logException(e);
		}
		try {
			// Text that is not valid JSON is logged, and null is returned.
			jsonRet = new JSONObject(returnSrc);
		} catch (Exception e) {
			AppLogs.logException(e);
		}
		return jsonRet;
	}

	public static int optInt(JSONObject item, String name, int defaultValue) {
		int val = defaultValue;
		// A null object yields the default without any lookup.
		if (item != null) {
			val = item.optInt(name, defaultValue);
		}
		
		return val;
	}
	
	public static String optString(JSONObject item, String name, String deaultVale) {
		String val = deaultVale;
		if (item != null) {
			val = item.optString(name, deaultVale);
		}
		
		return val;
	}
}
