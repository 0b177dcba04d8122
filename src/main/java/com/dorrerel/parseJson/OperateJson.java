/*
 * Null-tolerant helpers over org.json. One cuts the outermost braced object out of a raw response
 * body. The rest read typed fields or nested arrays and objects, returning the caller's default or
 * null when the container is null.
 */
package com.dorrerel.parseJson;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperateJson {

	/**
	 * 解析body，获取json主体
	 */
	public static JSONObject ReadJsonString(String responseString, boolean ifReturnNewJSONObject) {
		JSONObject jsonLoc = null;
		try {
			// Keeps the text from the first "{" to the last "}", which drops any wrapper around
			// the body. A null input or a missing brace throws here and lands in the catch.
			int begin = responseString.indexOf("{");
			int end = responseString.lastIndexOf("}");
			String string = responseString.substring(begin, end + 1);
			jsonLoc = new JSONObject(string);
		}catch (Exception e) {
			// On failure the caller chooses between getting null and getting an empty object.
			if (ifReturnNewJSONObject) {
				jsonLoc = new JSONObject();
			}
		}
		return jsonLoc;
	}

	public static double getDouble(JSONObject item, String name, double defaultValue) {
		return item != null ? item.optDouble(name, defaultValue) : defaultValue;
	}

	public static int getInt(JSONObject item, String name, int defaultValue) {
		return item != null ? item.optInt(name, defaultValue) : defaultValue;
	}

	public static long getLong(JSONObject item, String name, long defaultValue) {
		return item != null ? item.optLong(name, defaultValue) : defaultValue;
	}

	public static String getString(JSONObject item, String name) {
		return getString(item, name, null);
	}

	public static String getString(JSONObject item, String name, String deaultVale) {
		return item != null ? item.optString(name, deaultVale) : deaultVale;
	}

	public static JSONArray getJSONArray(JSONObject item, String name) {
		return item != null ? item.optJSONArray(name) : null;
	}

	public static JSONObject getJSONObject(JSONObject item, String name) {
		return item != null ? item.optJSONObject(name) : null;
	}

	public static JSONObject getJSONObject(JSONArray item, int index) {
		return item != null ? item.optJSONObject(index) : null;
	}


}
