/*
 * Dialog button handler that closes the ad screen through the activity's closeScreen method.
 */
package com.evnotor.ubk.sdk.ui;

import android.content.DialogInterface;

class ScreenCloseListener implements DialogInterface.OnClickListener {

	final AdScreenActivity activity;

	ScreenCloseListener(AdScreenActivity owner) {
		activity = owner;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.closeScreen();
	}

}
