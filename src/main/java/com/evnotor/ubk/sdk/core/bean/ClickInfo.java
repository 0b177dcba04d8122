/*
 * Reads click settings from a JSON string into private fields: the click type, the click URL and
 * the closed flag.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ClickInfo implements Serializable {
	private int clickType;
	private String clickUrl;
	private int isClosed;

	public boolean parse(String data) {
		int clickType;
		String clickUrl;
		int isClosed;
		try {
			JSONObject json = new JSONObject(data);
			clickType = json.getInt("click_type");
			isClosed = json.getInt("is_closed");
			// All three keys are required; if any is missing, parse returns false and the fields
			// stay unchanged.
			clickUrl = json.getString("click_url");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		this.clickType = clickType;
		this.clickUrl = clickUrl;
		this.isClosed = isClosed;
		return true;
	}
}
