/*
 * Dialog button handler that shows a short toast, requests a download of the activity's ad under
 * the request's tag, then closes the ad screen.
 */
package com.evnotor.ubk.sdk.ui;

import android.content.DialogInterface;
import android.widget.Toast;

class ScreenDownloadListener implements DialogInterface.OnClickListener {

	final AdScreenActivity activity;

	ScreenDownloadListener(AdScreenActivity owner) {
		activity = owner;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity, "下载中...", Toast.LENGTH_SHORT).show();
		activity.mgr.requestDownload(activity.adInfo, activity.adRequest.getAdTag());
		activity.closeScreen();
	}

}
