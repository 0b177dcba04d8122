package com.evnelix.nearby.view;

import com.dorrerel.http.NetState;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.nearby.task.UserCheckTask;

/**
 * Handles the longer profile menu, where id 1 is the user check; every later id sits one higher
 * than in $3.
 */
final class UserInfoDetailActivity$4
	implements MenuDialog.ItemSelectListener
{
	final UserInfoDetailActivity activity;

	UserInfoDetailActivity$4(UserInfoDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int menuId, MenuDialog menuDialog)
	{
		switch (menuId)
		{
		case 1:
			EventTracker.trackEvent(26);
			// The check task only starts while a network connection is present; otherwise a
			// network-error toast is shown.
			if (NetState.checkNetConnection())
			{
				UserCheckTask checkTask = new UserCheckTask(this.activity);
				checkTask.start(new String[] { String.valueOf(this.activity.userId) });
				break;
			}
			DialogUtil.showToast(this.activity, null, "网络异常，请检查网络", 1);
			break;
		case 2:
			EventTracker.trackEvent(27);
			this.activity.showReportMenu();
			break;
		case 3:
			EventTracker.trackEvent(28);
			this.activity.releaseWakeLock();
			break;
		case 4:
			ActivityLauncher.openMatchIncomeOrder(this.activity, this.activity.userInfo);
			break;
		case 5:
			ActivityLauncher.openEvaluate(this.activity, this.activity.userId, "", "");
			break;
		default:
			break;
		}
	}
}
