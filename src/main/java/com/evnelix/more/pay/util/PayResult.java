package com.evnelix.more.pay.util;

import android.text.TextUtils;

/**
 * 支付宝支付结果: the reply of PayTask.pay() is "key={value};key={value}..."; status holds the
 * resultStatus value (null when the reply lacks it).
 */
public class PayResult {

	public String status;

	public PayResult(String raw) {
		if (TextUtils.isEmpty(raw)) {
			return;
		}
		for (String part : raw.split(";")) {
			// Example: "resultStatus={42}" gives eq 12 and status "42". Parts lacking "={" or a
			// closing brace are skipped.
			int eq = part.indexOf("={");
			if (eq < 0 || !part.endsWith("}")) {
				continue;
			}
			if (part.substring(0, eq).trim().equals("resultStatus")) {
				status = part.substring(eq + 2, part.length() - 1);
			}
		}
	}
}
