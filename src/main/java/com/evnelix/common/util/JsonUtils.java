/*
 * Null-tolerant org.json helpers: one parses an object from text that may have extra characters
 * around it, and the others read a child array or object from a possibly null parent.
 */
package com.evnelix.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明 JSON工具类
 */
public final class JsonUtils {
	public static JSONObject parseJsonObject(String json) {
		JSONObject jsonObject = null;
		try {
			// Keeps only the span from the first "{" to the last "}"; with no "{" or a null input
			// the call throws and null is returned.
			String jsonStr = json.substring(json.indexOf("{"),
					json.lastIndexOf("}") + 1);
			jsonObject = new JSONObject(jsonStr);
		} catch (Exception e) {
			jsonObject = null;
		}
		return jsonObject;
	}

	public static JSONArray optJsonArray(JSONObject jsonObject, String key) {
		if (jsonObject != null) {
			return jsonObject.optJSONArray(key);
		}
		return null;
	}

	public static JSONObject optJsonObject(JSONObject jsonObject, String key) {
		if (jsonObject != null) {
			return jsonObject.optJSONObject(key);
		}
		return null;
	}
}
