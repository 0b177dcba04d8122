/*
 * Click handler that reloads the owning ad screen view on each tap.
 */
package com.evnotor.ubk.sdk.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final AdScreenView owner;

	BackClickListener(AdScreenView view) {
		owner = view;
	}


	@Override
	public void onClick(View arg0) {
		owner.reload();
	}

}
