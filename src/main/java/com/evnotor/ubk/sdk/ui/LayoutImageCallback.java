/*
 * Chooses the ad screen layout from an image load result and posts the change to the UI thread. A
 * bitmap leads to the poster layout, and an error leads to the normal layout.
 */
package com.evnotor.ubk.sdk.ui;

import android.widget.LinearLayout;

import com.evnotor.ubk.sdk.base.net.ImageListener;
import com.evnotor.ubk.sdk.base.net.ImageRequest;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;

class LayoutImageCallback implements ImageListener {

	final AdScreenView owner;
	final LinearLayout.LayoutParams params;

	LayoutImageCallback(AdScreenView owner, LinearLayout.LayoutParams rParams) {
		this.owner = owner;
		params = rParams;
	}


	@Override
	public void onResponse(ImageRequest response, boolean isImmediate) {
		// A response without a bitmap posts nothing, so neither a layout change nor hideLoading
		// runs.
		if (response.getBitmap() != null) {
			owner.activity.runOnUiThread(new ImageApplyTask(this, response));
		}
	}

	@Override
	public void onError(NetworkException error) {
		owner.activity.runOnUiThread(new LayoutApplyTask(this));
	}

}
