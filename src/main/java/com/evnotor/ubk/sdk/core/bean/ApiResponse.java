/*
 * Parses a server reply into a return code, a decrypted data string and an error message,
 * decrypting the data with the SDK key taken from AdSdkContext.
 */
package com.evnotor.ubk.sdk.core.bean;

import android.text.TextUtils;

import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.util.SignatureUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ApiResponse implements Serializable {
	private int retcode;
	private String data;
	private String errMsg;

	public int getRetcode() {
		return retcode;
	}

	public boolean parse(String json) {
		int ret;
		String da;
		String errMsg;
		try {
			JSONObject ok = new JSONObject(json);
			ret = ok.getInt("retcode");
			// An empty data string gives null data; otherwise it is decrypted with the SDK key's
			// bytes in the default charset. A missing retcode or data key throws, so parse returns
			// false.
			da = TextUtils.isEmpty(ok.getString("data")) ? null : SignatureUtil.decrypt(ok.getString("data"), AdSdkContext.getSdkKey().getBytes());
			errMsg = ok.has("errmsg") ? ok.getString("errmsg") : "";
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		// The fields change only after every read succeeds, so a failed parse keeps the previous
		// response.
		this.retcode = ret;
		this.data = da;
		this.errMsg = errMsg;
		return true;
	}

	public String getData() {
		return this.data;
	}

	public String getErrMsg() {
		return this.errMsg;
	}
}
