/*
 * UI-thread step after a failed layout image that restores the normal layout and hides loading.
 */
package com.evnotor.ubk.sdk.ui;

class LayoutApplyTask implements Runnable {

	final LayoutImageCallback owner;

	LayoutApplyTask(LayoutImageCallback c) {
		owner = c;
	}


	@Override
	public void run() {
		owner.owner.changeToNormalLayout(owner.params);
		owner.owner.hideLoading();
	}

}
