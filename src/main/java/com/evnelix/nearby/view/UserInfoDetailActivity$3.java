package com.evnelix.nearby.view;

import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.tools.EventTracker;

/**
 * Handles the shorter profile menu; its ids are shifted by one against the longer menu in $4, so
 * id 1 reports and id 2 releases the wake lock.
 */
final class UserInfoDetailActivity$3
	implements MenuDialog.ItemSelectListener
{
	final UserInfoDetailActivity activity;

	UserInfoDetailActivity$3(UserInfoDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int menuId, MenuDialog menuDialog)
	{
		switch (menuId)
		{
		case 1:
			EventTracker.trackEvent(27);
			this.activity.showReportMenu();
			break;
		case 2:
			EventTracker.trackEvent(28);
			this.activity.releaseWakeLock();
			break;
		case 3:
			ActivityLauncher.openMatchIncomeOrder(this.activity, this.activity.userInfo);
			break;
		// Id 4 is not handled here; ids 4 and 5 both fall outside this menu's shifted range.
		case 5:
			ActivityLauncher.openEvaluate(this.activity, this.activity.userId, "", "");
			break;
		default:
			break;
		}
	}
}
