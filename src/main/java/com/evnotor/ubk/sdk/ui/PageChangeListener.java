/*
 * Reacts to page swipes on the ad pager. It updates the shared current page and the indicator,
 * then records present events for the newly shown ad.
 */
package com.evnotor.ubk.sdk.ui;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final AdScreenView owner;

	PageChangeListener(AdScreenView view) {
		owner = view;
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// currentPage is static, so one value is shared across all AdScreenView instances.
		AdScreenView.currentPage = index;
		owner.updateIndicator(owner.activity, owner.indicator, index);

		owner.launcher.presentAd(owner.pages.get(index), 0, owner.pages.get(index).getAdId());
		owner.launcher.callToPresent(
				owner.pages.get(index).getAdId(),
				owner.pages.get(index).getAppId());
	}

}
