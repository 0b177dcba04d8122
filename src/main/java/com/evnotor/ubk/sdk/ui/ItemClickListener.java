/*
 * Click handler for the item at a fixed position. It launches that page's ad, selects the page,
 * then reloads the screen, in that order.
 */
package com.evnotor.ubk.sdk.ui;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

	final AdScreenView owner;
	final int position;

	ItemClickListener(AdScreenView view, int i) {
		owner = view;
		position = i;
	}


	@Override
	public void onClick(View arg0) {
		owner.launchAd(owner.pages.get(position));
		owner.selectPage(position);
		owner.reload();
	}

}
