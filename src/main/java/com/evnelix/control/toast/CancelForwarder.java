/*
 * Routes CustomizeDialog cancels: with pickOnCancel set, a pick listener and no button picked, a
 * cancel becomes a cancel pick; otherwise the user's cancel listener gets it, unless a button pick
 * caused the close.
 */
package com.evnelix.control.toast;

import android.content.DialogInterface;

import com.evnelix.control.util.SystemEnum;

final class CancelForwarder implements DialogInterface.OnCancelListener
{
	final CustomizeDialog owner;
	CancelForwarder(CustomizeDialog owner) {
		this.owner = owner;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// 没有定义监听就忽略
		if ( !owner.pickOnCancel || owner.pickListener == null || owner.picked) {
			// The close that follows a button pick is no cancel.
			if(owner.userCancelListener != null && !owner.picked)
				owner.userCancelListener.onCancel(dialog);
		}
		else
		{
			owner.pickListener.onPick(SystemEnum.DialogPick.cancel);
		}
	}
}
