/*
 * Runnable posted to the UI thread that puts a prepared drawable on the left side of a text view
 * and clears the other three compound drawables.
 */
package com.evnotor.ubk.sdk.ui;

import android.graphics.drawable.BitmapDrawable;

class DrawableApplyTask implements Runnable {

	final TextImageCallback owner;
	final BitmapDrawable drawable;

	DrawableApplyTask(TextImageCallback c, BitmapDrawable d) {
		owner = c;
		drawable = d;
	}


	@Override
	public void run() {
		owner.view.setCompoundDrawables(drawable, null, null, null);
	}

}
