/*
 * Holds an exception message, its stack text and a timestamp, which are written and read as JSON
 * under the keys ex_msg, ex_st and timestamp.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ExceptionReport implements Serializable {
	private String exMsg;
	private String exSt;
	private long timestamp;

	//获取时间戳
	public long getTimestamp() {
		return timestamp;
	}

	//设置时间戳
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	//设置异常信息
	public void setExMsg(String exMsg) {
		this.exMsg = exMsg;
	}

	//获取json对象字符串
	public String toJsonString() {
		return toJson().toString();
	}

	//设置异常内容
	public void setExSt(String exSt) {
		this.exSt = exSt;
	}
    
	//设置为json对象
	public Object toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("ex_msg", this.exMsg);
			json.put("ex_st", this.exSt);
			json.put("timestamp", this.timestamp);
		} catch (JSONException e) {
			// Here toJson returns null instead of a partial object, so callers of toJson must
			// check for null.
			json = null;
			e.printStackTrace();
		}

		return json;
	}
       
	//解析json对象
	public boolean parse(String data) {
		String exMsg,exSt;
		long timestamp;
		try {
			JSONObject json = new JSONObject(data);
			// Every key is optional: missing text becomes "" and a missing timestamp becomes 0, so
			// "{}" parses to an empty report. Only malformed JSON or a timestamp that is not a
			// number makes it fail.
			exMsg = json.has("ex_msg") ? json.getString("ex_msg") : "";
			exSt = json.has("ex_st") ? json.getString("ex_st") : "";
			timestamp = json.has("timestamp") ? json.getLong("timestamp") : 0;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		this.timestamp = timestamp;
		this.exMsg = exMsg;
		this.exSt = exSt;
		
		return true;
	}
}
