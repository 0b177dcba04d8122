/*
 * Sets the ad screen's background view from a loaded image. When the response carries no bitmap or
 * the load fails, the background falls back to transparent.
 */
package com.evnotor.ubk.sdk.ui;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.base.net.ImageListener;
import com.evnotor.ubk.sdk.base.net.ImageRequest;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;

class BackgroundImageCallback implements ImageListener {

	final AdScreenView owner;

	BackgroundImageCallback(AdScreenView view) {
		owner = view;
	}

	@Override
	public void onResponse(ImageRequest response, boolean isImmediate) {
		if (response.getBitmap() != null) {
			// Passing the activity's resources lets the drawable scale the bitmap to the screen
			// density.
			BitmapDrawable background = new BitmapDrawable(owner.activity.getResources(), response.getBitmap());
			owner.backgroundView.setBackgroundDrawable(background);
		} else {
			owner.backgroundView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onError(NetworkException error) {
		owner.backgroundView.setBackgroundColor(Color.TRANSPARENT);
	}

}
