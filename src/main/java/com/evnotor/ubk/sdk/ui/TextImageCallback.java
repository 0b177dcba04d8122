/*
 * Puts a loaded image on a text view as its left compound drawable. The drawable is built here and
 * the view update is posted to the UI thread; a missing bitmap or an error changes nothing.
 */
package com.evnotor.ubk.sdk.ui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.evnotor.ubk.sdk.base.net.ImageListener;
import com.evnotor.ubk.sdk.base.net.ImageRequest;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;

class TextImageCallback implements ImageListener {

	final AdScreenView owner;
	final TextView view;

	TextImageCallback(AdScreenView view, TextView text) {
		owner = view;
		this.view = text;
	}


	@Override
	public void onResponse(ImageRequest response, boolean isImmediate) {
		if (response.getBitmap() != null) {
			final BitmapDrawable drawable = new BitmapDrawable(owner.activity.getResources(), response.getBitmap());
			// setCompoundDrawables uses the drawable's bounds as given, so without these bounds it
			// would draw at zero size.
			drawable.setBounds(
					0, 0,
					drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			owner.activity.runOnUiThread(new DrawableApplyTask(this, drawable));
		}
	}

	@Override
	public void onError(NetworkException error) {
	}

}
