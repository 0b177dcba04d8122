/*
 * Runs when its broadcast arrives, but only if a network is available and at least one pending
 * package is saved. It then loads the notify configuration and asks the NotifyManager singleton to
 * scan ad plans, provided that configuration is on and the singleton exists. Without a network or
 * pending packages, it returns before reading the configuration.
 */
package com.evnotor.ubk.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnotor.ubk.sdk.core.bean.ScheduleConfig;
import com.evnotor.ubk.sdk.core.notify.NotifyManager;
import com.evnotor.ubk.sdk.util.DeviceHelper;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.NetworkUtil;

import java.util.List;

/**
 * 网络可用时加载待处理的应用包与通知配置
 * 
 * @hide
 */
public class AdReceiver extends BroadcastReceiver {
	private ScheduleConfig downloadTask;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	LogUtil.error("AdReceiver", "receive broadcast");
    	
    	if (NetworkUtil.isNetworkAvailable(context)) {    	
	    	List<String> packages = DeviceHelper.loadPendingPackages(context);
		    if (packages == null || packages.size() == 0) {
		    	return;
		    }
	
			downloadTask = DeviceHelper.loadNotifyConfig(context);
			if (downloadTask != null && downloadTask.isOn() && NotifyManager.instance != null) {
				NotifyManager.instance.scanAdPlans();
			}
    	}
    }

}
