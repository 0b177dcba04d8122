/*
 * Holds prompt display settings read from a JSON string with the integer keys show_close_btn,
 * show_type and prompt_type.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PromptConfig implements Serializable {

	private int showCloseBtn;
	private int showType;
	private int promptType;

	public int getPromptType() {
		return promptType;
	}

	/**
	 * Parses into locals first, so a missing or non-integer key returns false and leaves every
	 * field unchanged; only a complete parse assigns them.
	 */
	public boolean fromJson(String json) {
		int showCloseBtn = 0;
		int showType = 0;
		int promptType = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			showCloseBtn = jsonObject.getInt("show_close_btn");
			showType = jsonObject.getInt("show_type");
			promptType = jsonObject.getInt("prompt_type");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		this.showCloseBtn = showCloseBtn;
		this.showType = showType;
		this.promptType = promptType;

		return true;
	}
}
