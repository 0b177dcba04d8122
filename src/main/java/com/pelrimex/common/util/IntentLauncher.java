package com.pelrimex.common.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转工具
 * 
 */
public final class IntentLauncher {

	/**
	 * 从当前Activity页面启动另外一个Activity页面
	 * 
	 * @param srcAct  原页面
	 * @param destAct 目标页面
	 * @param killOlder 是否结束旧页面
	 */
	public static void launchActivity(Activity srcAct, Class<?> destAct, boolean killOlder) {
		// The old page is finished only after startActivity, so the new page is already queued
		// when this one closes.
		Intent intent = new Intent();
		intent.setClass(srcAct, destAct);
		srcAct.startActivity(intent);
		if (killOlder) srcAct.finish();

	}
}
