/*
 * Click handler that reloads the owning ad screen view on each tap.
 */
package com.evnotor.ubk.sdk.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

	final AdScreenView owner;

	RetryClickListener(AdScreenView view) {
		owner = view;
	}


	@Override
	public void onClick(View arg0) {
		owner.reload();
	}

}
