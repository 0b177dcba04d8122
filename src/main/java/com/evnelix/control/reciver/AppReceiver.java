/*
 * Dispatches system broadcasts by their action string. Boot starts the call service, and a
 * connectivity change goes to the SIP layer and is re-broadcast inside the app. Storage events
 * update MediaManager, and screen events set a static flag that other code can read. The branches
 * are mutually exclusive, so one intent triggers at most one of them.
 */
package com.evnelix.control.reciver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorrerel.interfaces.DorrerelInterface;

import com.evnelix.control.tools.MediaManager;
import com.evnelix.model.service.IICallService;

/**
 * Handles boot, network change, storage-mount and screen broadcasts; any other action falls through every branch
 * and does nothing.
 */
public class AppReceiver extends ReceiverBase {

	/**
	 * Set to 0 after ACTION_SCREEN_ON and 1 after ACTION_SCREEN_OFF; it starts at 0, so before any
	 * screen broadcast arrives the screen counts as on.
	 */
	public static int screenState=0;
	public static Object bootFlag = false;
	public static int lastEvent = 0;
	@Override
	public void onReceive(Context context, Intent intent) {

		String Action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(Action))
		{
			context.startService(new Intent(context,	 IICallService.class));
		}
		else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			//不做处理
		}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(Action)) {
			// 网络切换：SIP引擎换网重新注册，通知后台服务，并重新登录SIP
			DorrerelInterface.netChange();
			// The SIP engine is told first, then two app-internal broadcasts follow; their action
			// strings must match whatever receivers register for them.
			context.sendBroadcast(new Intent("com.evnelix.net.change.action"));
			context.sendBroadcast(new Intent("com.evnelix.loginsip.action"));
		}else if (Intent.ACTION_MEDIA_MOUNTED.equals(Action)) {
			// Only the mount event passes true; MediaManager rebuilds its directories only when
			// this differs from its stored state.
			MediaManager.onMountStateChanged(true);
		}
		else if (Intent.ACTION_MEDIA_EJECT.equals(Action)
				  || Intent.ACTION_MEDIA_UNMOUNTED.equals(Action)
				  || Intent.ACTION_MEDIA_REMOVED.equals(Action)
				  || Intent.ACTION_MEDIA_CHECKING.equals(Action)
				  || Intent.ACTION_MEDIA_UNMOUNTABLE.equals(Action)
				  || Intent.ACTION_MEDIA_SHARED.equals(Action)
				  || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(Action)
				  || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(Action)
				  || Intent.ACTION_MEDIA_NOFS.equals(Action)
				  || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(Action)
			) {
			// Every other storage event, scanner start and finish included, passes false;
			// MediaManager then re-reads the real storage state itself rather than using this
			// value.
			MediaManager.onMountStateChanged(false);
		}

		else if(Intent.ACTION_SCREEN_ON.equals(Action)){
			screenState=0;
		}
		else if(Intent.ACTION_SCREEN_OFF.equals(Action)){
			screenState=1;
		}

	}

}
