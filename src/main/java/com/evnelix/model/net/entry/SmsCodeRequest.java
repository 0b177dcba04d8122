/*
 * Requests a verification code and folds the transport status, HTTP status and server errorCode
 * into one EventArgs.
 */
package com.evnelix.model.net.entry;

import com.evnelix.control.task.EventArgs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.HttpHelper.ServerResponse;
import com.evnelix.model.net.ServerApi;

public final class SmsCodeRequest {

	/**
	 * Requests a verification code.
	 * 
	 * @param mobile
	 *            mobile number
	 * @return
	 */
	public static EventArgs requestSmsCode(String areacode, String mobile, String smstype, String codetype) {
		EventArgs info = new EventArgs(false);
		HttpResult callBackinfo = ServerApi.requestVerifyCode(areacode, mobile, smstype, codetype);
		if (callBackinfo.success) {
			if (callBackinfo.statusCode == 200) {
				ServerResponse exInfo = ServerResponse.parse(callBackinfo.content);
				// On success, args ends up holding the whole message text, not a single field. On
				// a server error it holds the same message. Non-200 or failed transport puts the
				// raw content there instead.
				info.setArgs(exInfo.message);
				if (exInfo.errorCode == 0) {
					final String token = exInfo.message;
					info.setArgs(token);
					info.setSender(true);
					return info;
				} else {
					info.setArgs(exInfo.message);
				}
			} else {
				info.setArgs(callBackinfo.content);
			}
		} else {
			info.setArgs(callBackinfo.content);
		}
		return info;
	}
}
