/*
 * Sets the poster view's background from a loaded image, using the activity's resources for
 * density. A failed load leaves the poster view as it was.
 */
package com.evnotor.ubk.sdk.ui;

import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.base.net.ImageListener;
import com.evnotor.ubk.sdk.base.net.ImageRequest;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;

class PosterImageCallback implements ImageListener {

	final AdScreenView owner;

	PosterImageCallback(AdScreenView view) {
		owner = view;
	}


	@Override
	public void onResponse(ImageRequest response, boolean isImmediate) {
		BitmapDrawable background = new BitmapDrawable(owner.activity.getResources(), response.getBitmap());
		owner.posterView.setBackgroundDrawable(background);
	}

	@Override
	public void onError(NetworkException error) {
		// do nothing if error
	}

}
