/*
 * Records a present event for the first page, so pages must hold at least one entry when this
 * runs.
 */
package com.evnotor.ubk.sdk.ui;

class ReportExposureTask implements Runnable {

	final AdScreenView owner;

	ReportExposureTask(AdScreenView view) {
		owner = view;
	}


	@Override
	public void run() {
		owner.launcher.callToPresent(
				owner.pages.get(0).getAdId(),
				owner.pages.get(0).getAppId());
	}

}
