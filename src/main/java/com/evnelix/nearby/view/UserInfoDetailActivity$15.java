package com.evnelix.nearby.view;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.user.api.UserFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background praise request for the viewed user's sound sign; on success it updates the local
 * count and stored record and then signals the UI.
 */
final class UserInfoDetailActivity$15
	implements Runnable
{
	final UserInfoDetailActivity activity;

	UserInfoDetailActivity$15(UserInfoDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		HttpHelper.HttpResult result = ServerApi.praiseSoundSign(this.activity.userId);
		// Any failed call or status other than 200 is dropped without any UI feedback.
		if ((!result.success) || (result.statusCode != 200))
			return;
		JSONObject json = JsonUtils.parseJsonObject(result.content);
		if ((json != null) && (json.has("errno")))
		{
			try
			{
				if (json.getInt("errno") == 0)
				{
					this.activity.userInfo.setSoundsign_praised("1");
					// A count that is missing or not numeric is taken as whatever safeParseInt
					// returns, plus one; for example "7" becomes "8".
					this.activity.userInfo.setSoundsignpraise(ConstellationUtils.safeParseInt(this.activity.userInfo.getSoundsignpraise()) + 1 + "");
					UserFacade userFacade = this.activity.userInfoDao;
					UserFacade.updatePraise(this.activity.userId, "1", this.activity.userInfo.getSoundsignpraise());
					this.activity.uiHandler.sendEmptyMessage(26);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
