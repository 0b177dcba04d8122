package com.evnelix.nearby.view;

import com.evnelix.common.view.XScrollView;

final class UserInfoDetailActivity$16
	implements XScrollView.ScrollBottomListener
{
	final UserInfoDetailActivity activity;

	UserInfoDetailActivity$16(UserInfoDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onScrollBottom(boolean isBottom)
	{
		// Loads more only on reaching the bottom, and only while no chat load is running and VIP
		// data is not yet loaded.
		if ((!isBottom) || (this.activity.chatLoading) || (this.activity.vipLoaded))
			return;
		UserInfoDetailActivity.access$6000(this.activity);
		UserInfoDetailActivity.access$5700(this.activity, "64", "10000");
	}
}
