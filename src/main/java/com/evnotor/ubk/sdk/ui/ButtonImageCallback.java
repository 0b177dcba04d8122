/*
 * Sets the ad screen's button background from a loaded image. A response without a bitmap, or a
 * failed load, leaves the button transparent instead.
 */
package com.evnotor.ubk.sdk.ui;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.base.net.ImageListener;
import com.evnotor.ubk.sdk.base.net.ImageRequest;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;

class ButtonImageCallback implements ImageListener {

	final AdScreenView owner;

	ButtonImageCallback(AdScreenView view) {
		owner = view;
	}


	@Override
	public void onResponse(ImageRequest response, boolean isImmediate) {
		// Checking for a null bitmap means a drawable is never built from one, and the else branch
		// clears any earlier background.
		if (response.getBitmap() != null) {
			BitmapDrawable background = new BitmapDrawable(owner.activity.getResources(), response.getBitmap());

			owner.buttonView.setBackgroundDrawable(background);
		} else {
			owner.buttonView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onError(NetworkException error) {
		owner.buttonView.setBackgroundColor(Color.TRANSPARENT);
	}

}
