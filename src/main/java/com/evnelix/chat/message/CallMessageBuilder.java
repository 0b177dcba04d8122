/*
 * Builds the JSON text that answers a TXCall invitation with an AnswerCall reply.
 */
package com.evnelix.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallMessageBuilder {

	/**
	 * The accept value is nested as an object under "Message", and filelength is always 0. If
	 * building throws JSONException, null is returned instead of partial JSON.
	 */
	public static String buildAnswerCallJson(String showName, String accept,
			String MsgID) {
		JSONObject messageJson = new JSONObject();
		try {
			messageJson.put("accept", accept);
		} catch (JSONException e) {
		}
		String js_msg_data = null;
		try {
			JSONObject jsn_msg_data = new JSONObject();
			jsn_msg_data.put("cmd", "TXCall");
			jsn_msg_data.put("MsgType", "AnswerCall");
			jsn_msg_data.put("nickname", showName);
			jsn_msg_data.put("MsgID", MsgID);
			jsn_msg_data.put("Message", messageJson);
			jsn_msg_data.put("filelength", 0);
			js_msg_data = jsn_msg_data.toString();
		} catch (JSONException e) {
		}

		return js_msg_data;
	}
}
