/*
 * Dialog button handler that confirms a download. It shows a short toast, hands the activity's ad
 * to its manager under the request's tag, then closes the activity.
 */
package com.evnotor.ubk.sdk.ui;

import android.content.DialogInterface;
import android.widget.Toast;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

	final AdDownActivity activity;

	DownloadConfirmListener(AdDownActivity owner) {
		activity = owner;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity, "下载中...", Toast.LENGTH_SHORT).show();
		activity.mgr.requestDownload(activity.adInfo, activity.adRequest.getAdTag());
		activity.finish();
	}

}
