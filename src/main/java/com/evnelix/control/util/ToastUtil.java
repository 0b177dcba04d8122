/*
 * Reuses one Toast for all messages. The static show and updateText need an instance to be
 * constructed first, because construction creates the Toast, and each new construction replaces
 * it.
 */
package com.evnelix.control.util;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evnelix.control.init.ApplicationBase;

public final class ToastUtil {

	private static Toast toast = null;
	private static ToastUtil instance = null;

	public static ToastUtil getInstance() {
		if (instance == null) {
			instance = new ToastUtil();
		}
		return instance;
	}

	public ToastUtil() {
		toast = Toast.makeText(ApplicationBase.instance, "", Toast.LENGTH_LONG);
		instance = this;
	}

	public static void show(String msg) {
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setText(msg);
		toast.show();
	}

	/**
	 * The view set here stays on the shared toast for later show calls.
	 */
	public void showCustomToastOnCenter(View v) {
		toast.setView(v);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public static void updateText(String msg) {
		toast.setText(msg);
		toast.show();
	}
}
