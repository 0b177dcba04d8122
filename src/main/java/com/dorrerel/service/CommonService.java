/*
 * Background Android service that keeps the SIP client logged in. On creation it registers a
 * receiver for a login broadcast and starts two worker threads. One fetches the voice adapter for
 * a logged-in user, and the other logs in to SIP when the voip info checks out. onStartCommand
 * returns START_STICKY and onDestroy starts the service again, so it comes back after being
 * stopped.
 */
package com.dorrerel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dorrerel.tools.AppLogs;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.calmevik.sip.GetVoipBiz;
import com.calmevik.sip.SipManager;
import com.evnelix.control.init.ApplicationBase;

public class CommonService extends Service{

	Object isLogining = false;
	SharePreferenceHelp help = SharePreferenceHelp.getInstance(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any component can force a SIP login by broadcasting this action while the service is
			// running.
			if ("com.evnelix.loginsip.action".equals(action)){
				SipManager.getInstance().loginSip();
			}
		}
	};

	@Override
	public void onCreate() {
		AppLogs.printLog("pjsua","service执行oncreate");
		registerBoardCast();
		getVoiceAdapter();
		checkLoginSip();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; skipping it leaves the receiver registered on a
		// destroyed service.
		unregisterReceiver(broadcastReceiver);
		restartService();
		super.onDestroy();
	}

	/**
	 * 重启service
	 */
	public void restartService(){
		Intent mIntent = new Intent();
		mIntent.setClass(this, CommonService.class);
		startService(mIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogs.printLog("pjsua","service已经onStart");

		return START_STICKY;
	}

	/**
	 * 注册广播
	 */
	public void registerBoardCast(){
		IntentFilter intfilter=new IntentFilter();
		intfilter.addAction("com.evnelix.loginsip.action");
		registerReceiver(broadcastReceiver, intfilter);
	}

	public void loginSip(){
		AppLogs.printLog("pjsua","service执行登录sip");
		SipManager.getInstance().loginSip();
	}

	public void checkLoginSip(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Skips login when the voip info check fails or when SipManager.isLoginSipNow
				// reports a login already under way.
				if(new GetVoipBiz().checkVoipInfo() && !SipManager.isLoginSipNow){
					loginSip();
				}
			}
		}).start();
	}

	public void checkIsLogin(){
		if(!SipManager.getInstance().isLogin()){
			SipManager.getInstance().loginSip();
		}
	}

	public void getVoiceAdapter(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(ApplicationBase.loginInfo != null && !ConstellationUtils.isBlank(ApplicationBase.loginInfo.getUserid())){
					new GetVoipBiz().getVoiceAdapter();
				}
			}
		}).start();
	}
}
