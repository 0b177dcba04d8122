package com.evnelix.nearby.view;

import com.evnelix.common.dialog.CustomizeDialog;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.more.notify.ShareManager;

import java.util.List;

/**
 * Dialog buttons for a chat attempt; errno 0 means the chat can open.
 */
final class UserInfoDetailActivity$9
	implements CustomizeDialog.ButtonListener
{
	final UserInfoDetailActivity activity;
	final int errno;

	UserInfoDetailActivity$9(UserInfoDetailActivity activity, int errno)
	{
		this.activity = activity;
		this.errno = errno;
	}

	@Override
	public final void onButtonPick(CustomzieHelp.DialogPick pickType, CustomizeDialog dialog)
	{
		if (pickType.equals(CustomzieHelp.DialogPick.ok))
		{
			if (this.errno == 0)
			{
				// Confirming on errno 0 opens the chat without dismissing the dialog.
				this.activity.openChat();
			}
			else if (this.errno == 401)
			{
				EventTracker.trackEvent(14);
				List<ShareEntity> entities = ShareManager.getShareEntities();
				if (entities.size() > 0)
					this.activity.shareContent(entities.get(0));
				dialog.dismiss();
			}
			else if (this.errno == 402)
			{
				EventTracker.trackEvent(16);
				dialog.dismiss();
			}
		}
		else if ((pickType.equals(CustomzieHelp.DialogPick.cancel)) && (this.errno == 401))
		{
			EventTracker.trackEvent(15);
			dialog.dismiss();
		}
	}
}
