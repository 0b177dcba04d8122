/*
 * Applies a loaded footer image to the ad screen's footer view through a density-aware drawable.
 * It paints the footer dark gray when the image request fails.
 */
package com.evnotor.ubk.sdk.ui;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.evnotor.ubk.sdk.base.net.ImageListener;
import com.evnotor.ubk.sdk.base.net.ImageRequest;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;

class FooterImageCallback implements ImageListener {

	final AdScreenView owner;

	FooterImageCallback(AdScreenView view) {
		owner = view;
	}


	@Override
	public void onResponse(ImageRequest response, boolean isImmediate) {
		BitmapDrawable background = new BitmapDrawable(owner.activity.getResources(), response.getBitmap());

		owner.footerView.setBackgroundDrawable(background);
	}

	@Override
	public void onError(NetworkException error) {
		owner.footerView.setBackgroundColor(Color.DKGRAY);
	}

}
