/*
 * Parses the user's notification settings from a server reply into UserSet, and sends the editable
 * subset back to the server.
 */
package com.evnelix.model.net.entry;

import com.evnelix.control.task.EventArgs;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.entity.UserSet;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.HttpHelper.ServerResponse;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserSettingsRequest {
	public static UserSet parseUserSet(String json) {
		JSONObject root = JsonHelper.parseObject(json);
		UserSet set = new UserSet();
		// A missing errno or an unparsable reply gives -1, so the method returns a UserSet with
		// its default field values.
		int errorCode = JsonHelper.optInt(root, "errno", -1);

		if (errorCode == 0) {
			JSONObject data = null;
			if (null != root) {
				data = root.optJSONObject("data");
			}
			try {
				// The numeric settings arrive as strings and are converted with Integer.valueOf.
				// For example, "1" becomes 1. Later fields stay at their defaults if an earlier
				// getString throws.
				set.m_receive_message = Integer.valueOf(data.getString("msgaccept"));
				set.m_receive_message_nomessage = Integer.valueOf(data.getString("msgdetail"));
				set.Not_Disturb_Start_Boolean = Integer.valueOf(data.getString("dndenable"));
				set.m_not_disturb_all = Integer.valueOf(data.getString("dndtype"));
				set.m_not_disturb_start = data.getString("dndstarttime");
				set.m_not_disturb_end = data.getString("dndendtime");
				set.hidden_position = data.getString("hidden_position");
				set.invisible = data.getString("invisible");
				set.msg_style = data.getString("msg_style");
				set.anonymous = data.getString("anonymous");
			} catch (JSONException e) {
				e.printStackTrace();
				AppLogs.logException(e);
			}
		}
		return set;
	}

	
	/**
	 * Sends the user's settings to the server.
	 * 
	 * @param set
	 *            the user's current settings
	 * @return
	 */
	public static EventArgs saveUserSet(UserSet set) {
		EventArgs info = new EventArgs(false);

		// Only the six message and do-not-disturb fields are sent. hidden_position, invisible,
		// msg_style and anonymous are not passed to setConfig.
		HttpResult callBackinfo = ServerApi.setConfig(set.m_receive_message,
				set.m_receive_message_nomessage, set.Not_Disturb_Start_Boolean,
				set.m_not_disturb_all, set.m_not_disturb_start, set.m_not_disturb_end);
		if (callBackinfo.success) {
			if (callBackinfo.statusCode == 200) {
				ServerResponse exInfo = ServerResponse.parse(callBackinfo.content);
				// On success, args holds the full message text. Failures put the message or the
				// raw content there, as in the other request helpers.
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
