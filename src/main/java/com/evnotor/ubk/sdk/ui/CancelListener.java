/*
 * Dialog button handler that closes the download activity without starting any download.
 */
package com.evnotor.ubk.sdk.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final AdDownActivity activity;

	CancelListener(AdDownActivity owner) {
		activity = owner;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
