/*
 * UI-thread step for a successful layout image. It switches the ad screen to the poster layout
 * with the callback's params, then hides the loading indicator.
 */
package com.evnotor.ubk.sdk.ui;

import com.evnotor.ubk.sdk.base.net.ImageRequest;

class ImageApplyTask implements Runnable {

	final LayoutImageCallback owner;
	final ImageRequest result;

	ImageApplyTask(LayoutImageCallback c, ImageRequest response) {
		owner = c;
		result = response;
	}

	@Override
	public void run() {
		owner.owner.changeToPosterLayout(owner.params, result);
		owner.owner.hideLoading();
	}

}
