package com.evnelix.nearby.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evnelix.chat.activity.GiftDetailActivity;
import com.evnelix.chat.entity.Gift;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.nearby.entity.MyGift;

/**
 * Opens gift details for the tapped gift as the receiver-side view (type 4) of the viewed user.
 */
final class UserInfoDetailActivity$19
	implements AdapterView.OnItemClickListener
{
	final UserInfoDetailActivity activity;

	UserInfoDetailActivity$19(UserInfoDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A null item at this position would fail on the getNum call below.
		MyGift myGift = (MyGift)parent.getItemAtPosition(position);
		Intent intent = new Intent(this.activity, GiftDetailActivity.class);
		intent.putExtra("type", 4);
		intent.putExtra("receiver_id", this.activity.userId);
		intent.putExtra("gift", Gift.getGift(myGift));
		// A gift count that cannot be parsed is passed as whatever safeParseInt yields.
		intent.putExtra("gift_total", ConstellationUtils.safeParseInt(myGift.getNum()));
		this.activity.startActivity(intent);
	}
}
