/*
 * Touch handler whose result is fixed at construction. True consumes every touch on the view, so
 * no later handler receives it, while false lets touches pass on.
 */
package com.evnotor.ubk.sdk.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {

	final AdScreenView owner;
	final boolean consumeTouch;

	TouchBlockListener(AdScreenView view, boolean consume) {
		owner = view;
		consumeTouch = consume;
	}


	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return consumeTouch;
	}

}
