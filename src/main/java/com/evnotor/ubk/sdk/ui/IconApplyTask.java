/*
 * Runnable that the icon callback posts to the UI thread to set the icon view's background. It
 * uses the loaded bitmap when present and light gray otherwise.
 */
package com.evnotor.ubk.sdk.ui;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.base.net.ImageRequest;

class IconApplyTask implements Runnable {

	final IconImageCallback owner;
	final ImageRequest response;

	IconApplyTask(IconImageCallback c, ImageRequest r) {
		owner = c;
		response = r;
	}


	@Override
	public void run() {
		if (response.getBitmap() != null) {
			// owner.owner reaches the ad screen view through the icon callback that created this
			// task.
			BitmapDrawable background = new BitmapDrawable(owner.owner.activity.getResources(), response.getBitmap());
			owner.owner.iconView.setBackgroundDrawable(background);
		} else {
			owner.owner.iconView.setBackgroundColor(Color.LTGRAY);
		}
	}

}
