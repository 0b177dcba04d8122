package com.evnelix.nearby.view;

import android.content.Intent;

import com.evnelix.common.dialog.CustomizeDialog;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.more.notify.ShareManager;
import com.evnelix.more.view.FreeEarnCoinActivity;

import java.util.List;

/**
 * Dialog buttons for the error codes 401, 402 and 405, held from when the dialog was created.
 */
final class UserInfoDetailActivity$7
	implements CustomizeDialog.ButtonListener
{
	final UserInfoDetailActivity activity;
	final int errno;

	UserInfoDetailActivity$7(UserInfoDetailActivity activity, int errno)
	{
		this.activity = activity;
		this.errno = errno;
	}

	@Override
	public final void onButtonPick(CustomzieHelp.DialogPick pickType, CustomizeDialog dialog)
	{
		if (pickType.equals(CustomzieHelp.DialogPick.ok))
		{
			if (this.errno == 401)
			{
				EventTracker.trackEvent(18);
				List<ShareEntity> entities = ShareManager.getShareEntities();
				// With no share entries the dialog is still dismissed, but nothing is shared.
				if (entities.size() > 0)
					this.activity.shareContent(entities.get(0));
				dialog.dismiss();
			}
			else if (this.errno == 402)
			{
				EventTracker.trackEvent(20);
				dialog.dismiss();
			}
			else if (this.errno == 405)
			{
				// Confirming on 405 opens the coin-earning screen without dismissing this dialog.
				Intent intent = new Intent(this.activity, FreeEarnCoinActivity.class);
				this.activity.startActivity(intent);
			}
		}
		else if (pickType.equals(CustomzieHelp.DialogPick.cancel))
		{
			if (this.errno == 401)
			{
				EventTracker.trackEvent(19);
				// Cancel on 401 only tracks the event and leaves the dialog open; cancel on 402
				// does nothing.
				return;
			}
			if (this.errno == 405)
			{
				dialog.dismiss();
				return;
			}
		}
	}
}
