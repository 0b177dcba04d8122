/*
 * Click handler that finishes the activity hosting the ad screen view.
 */
package com.evnotor.ubk.sdk.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final AdScreenView owner;

	FinishClickListener(AdScreenView view) {
		owner = view;
	}


	@Override
	public void onClick(View arg0) {
		owner.activity.finish();
	}

}
