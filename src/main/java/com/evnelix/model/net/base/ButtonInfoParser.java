package com.evnelix.model.net.base;

import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.entity.StringPair;
import com.evnelix.model.net.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class ButtonInfoParser {

	/**
	 * Parses the error reply returned when uploading an album photo.
	 * 
	 * @param info
	 * @return
	 */
	 public static StringPair parseButton(String info) {
		// An empty reply returns this empty pair; unparseable JSON or a missing field returns
		// null.
		StringPair webReturnErrorData=new StringPair();
		if (!ConstellationUtils.isBlank(info)) {
			JSONObject jsonObject = JsonHelper.parseObject(info);// convert the server reply to a JSONObject
			if (null == jsonObject) {
				return null;
			} else {
				try {
					JSONObject object = jsonObject.getJSONObject("data");
					// The key spellings are those sent by the server and must not be corrected
					// here.
					webReturnErrorData.first=(object.getString("botton_name"));
					webReturnErrorData.second=(object.getString("botton_url"));
				} catch (JSONException e) {
					e.printStackTrace();
					AppLogs.logException(e);
					return null;
				}
			}
		}
		return webReturnErrorData;
	}
}
