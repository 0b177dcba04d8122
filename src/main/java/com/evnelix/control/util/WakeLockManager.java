/*
 * Briefly wakes the screen: acquire takes a dim-screen wake lock that also turns the screen on and
 * schedules its release after 3000 ms. Another acquire while the lock exists does nothing.
 */
package com.evnelix.control.util;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.evnelix.control.init.AppHolder;

public final class WakeLockManager {
	private static WakeLockManager instance = new WakeLockManager();
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Runs when the class is initialized, so AppHolder.app must be set before first use.
	 */
	private WakeLockManager() {
		powerManager = (PowerManager) AppHolder.app.getSystemService(Context.POWER_SERVICE);
	}
	
	public void acquire() {
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"tag");
			if (! wakeLock.isHeld()) {
				wakeLock.acquire();
				// new Handler() binds to the calling thread's Looper, so acquire must be called
				// from a thread that has one.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						release();
					}
				}, 3000);
			}
		}
	}
	
	public void release() {
		if (wakeLock != null&&wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	 public static WakeLockManager getInstance() {
		 if (instance == null) {
			 instance = new WakeLockManager();
		 }
		 return instance;
	 }
}
