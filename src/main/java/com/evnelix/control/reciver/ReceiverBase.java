/*
 * Common BroadcastReceiver base whose onReceive ignores every intent; subclasses such as
 * AppReceiver override it.
 */
package com.evnelix.control.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverBase extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
