/*
 * Second step of the activation report. On a reply that parses and whose mapped code is 0 or 102,
 * it takes the token from the data JSON and adds it to the parameter map used to sign the first
 * request. It signs that map for the active_verify path, encrypts the signature with the app key
 * bytes as the request data, and posts the same request object with ActiveVerifyCallback. Any
 * failure ends the chain without a retry.
 */
package com.evnotor.ubk.sdk.core.download;

import android.text.TextUtils;

import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.core.bean.ApiRequest;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.util.DeviceInfoUtil;
import com.evnotor.ubk.sdk.util.ErrorCodeMapper;
import com.evnotor.ubk.sdk.util.HttpRequestProxy;
import com.evnotor.ubk.sdk.util.SignatureUtil;

import java.util.HashMap;

import org.json.JSONObject;

class ReportActiveCallback implements ResponseCallback {
	final PackageInstallManager owner;
	final HashMap postParams;
	final ApiRequest activeInfo;

	ReportActiveCallback(PackageInstallManager manager,
			HashMap postParams_, ApiRequest activeInfo_) {
		owner = manager;
		postParams = postParams_;
		activeInfo = activeInfo_;
	}

	@Override
	public void onSuccess(String content) {
		ApiResponse response = new ApiResponse();
		if (!response.parse(content)) {
			return;
		}

		int code = ErrorCodeMapper.mapErrorCode(response.getRetcode());
		if ((code != 0) && (code != 102)) {
			return;
		}

		String contentData = response.getData();
		if (TextUtils.isEmpty(contentData)) {
			return;
		}

		try {
			JSONObject json = new JSONObject(contentData);

			if (json.has("token")) {
				contentData = json.getString("token").trim();
			} else {
				// A missing token field sends an empty token rather than stopping.
				contentData = "";
			}

			postParams.put("token", contentData);

			// contentData now holds the HMAC-SHA1 signature, which becomes the encrypted request
			// data.
			contentData = SignatureUtil.signHmacSha1("POST",
					"/ubk/active_verify", postParams,
					DeviceInfoUtil.getAppKey(owner.sdkContext.getContext()));

			activeInfo
					.setData(SignatureUtil.encrypt(contentData.trim(),
							DeviceInfoUtil.getAppKey(owner.sdkContext
									.getContext()).getBytes()));

			HttpRequestProxy.sendRequest(owner.sdkContext.getContext(),
					activeInfo, ServerConfig.serverUrl + "/ubk/active_verify",
					new ActiveVerifyCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(int errorTag) {
	}
}
