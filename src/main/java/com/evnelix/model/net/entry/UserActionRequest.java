/*
 * Sends a remark action for a user through setRemark and turns the reply into an EventArgs. The
 * reply's errno sets the sender flag, and its content field goes into args.
 */
package com.evnelix.model.net.entry;

import com.evnelix.R;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.PinyinUtils;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.json.JsonHelper;

import org.json.JSONObject;

public final class UserActionRequest {
	public static PinyinUtils callback;

	public static EventArgs sendUserAction(long userid,
			String cnxAction) {
		EventArgs info = new EventArgs();
		HttpResult httpRet = ServerApi.setRemark(userid, cnxAction);
		// Transport failure and non-200 statuses both return the same localized network-error
		// string, so the caller cannot tell them apart.
		if (!httpRet.success || httpRet.statusCode != 200) {
			info.setSender(false);
			info.setArgs(ResourceUtils.getString3(R.string.http_network_response));
			return info;
		}
		try {
			final String response = httpRet.content;

			if (ConstellationUtils.isBlank(response)) {
				info.setSender(false);
				info.setArgs(ResourceUtils.getString3(R.string.http_network_response));
				return info;
			}

			JSONObject json = JsonHelper.parseObject(response);
			// If errno is missing or the reply did not parse to an object, the default of -1 makes
			// the result a failure.
			int errorCode = JsonHelper.optInt(json, "errno", -1);
			// the server reported success
			if (errorCode == 0) {
				info.setSender(true);
			} else {
				info.setSender(false);
			}
			// Content falls back to null when the field is absent.
			info.setArgs(JsonHelper.optString(json, "content", null));
		} catch (Exception e) {
			AppLogs.logException(e);
		}
		return info;
	}
}
