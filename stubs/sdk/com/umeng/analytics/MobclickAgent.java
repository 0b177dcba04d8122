package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the closed Umeng analytics SDK (com.umeng.analytics.MobclickAgent): only the members
 * the app calls. Nothing is sent anywhere; events and errors are written to the log so a run can
 * still see them.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void reportError(Context context, String error) {
		Log.w(TAG, "error " + error);
	}

	/**
	 * Empty here; Umeng's onResume starts session timing.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
