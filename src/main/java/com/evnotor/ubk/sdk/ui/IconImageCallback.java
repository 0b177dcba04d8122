/*
 * Receives the icon image load result. A response goes to IconApplyTask on the UI thread, while an
 * error sets the light gray fallback on the icon view directly, without posting.
 */
package com.evnotor.ubk.sdk.ui;

import android.graphics.Color;

import com.evnotor.ubk.sdk.base.net.ImageListener;
import com.evnotor.ubk.sdk.base.net.ImageRequest;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;

class IconImageCallback implements ImageListener {

	final AdScreenView owner;

	IconImageCallback(AdScreenView view) {
		owner = view;
	}


	@Override
	public void onResponse(ImageRequest response, boolean isImmediate) {
		owner.activity.runOnUiThread(new IconApplyTask(this, response));
	}

	@Override
	public void onError(NetworkException error) {
		owner.iconView.setBackgroundColor(Color.LTGRAY);
	}

}
