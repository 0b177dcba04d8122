/*
 * Routes each message on the SDK looper by its what code. Fixed codes call AdSdkContext methods
 * directly. Any other code is offered to each module in manager.modules, in order, until one
 * onMessage returns true.
 */
package com.evnotor.ubk.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evnotor.ubk.sdk.util.LogUtil;

import java.util.Iterator;

class ActionHandler extends Handler {
    final AdSdkContext manager;

	public ActionHandler(AdSdkContext paramContext, Looper paramLooper) {
        super(paramLooper);
		this.manager = paramContext;
	}

	@Override
	public void handleMessage(Message paramMessage) {
        int i = 1;
        int j = paramMessage.what;
		// Codes 202 and 205 are left out of the debug log.
		if(202 != j && 205 != j)
			LogUtil.debug(AdSdkContext.TAG,
					(new StringBuilder()).append("dispatch action=").append(j).toString());
		if(100 == j)
			manager.initialize();
		else if(101 == j)
			manager.loadSchedule();
		else if(102 == j) {
			manager.doRegisterDevice();
			// Device registration is always followed by queuing code 304 on the same handler.
			manager.handler.sendEmptyMessage(304);
		} else
        if(((104 != j ? 0 : i) | (103 == j ? i : 0)) != 0) {
			if(manager.lock != null && manager.lock.isLocked())
				manager.lock.unlock();
        } else
            if(110 == j)
			manager.stopModules();
		else if(204 == j) {
			// For code 204, obj must be an Integer, or the cast fails.
			manager.checkActiveUbit(((Integer) paramMessage.obj).intValue());
        } else {
            // hand the message to the modules until one of them consumes it
            Iterator iterator = manager.modules.iterator();
            while(iterator.hasNext() && !((SdkModule) iterator.next()).onMessage(paramMessage));
        }
    }
}
