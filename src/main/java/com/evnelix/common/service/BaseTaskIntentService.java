package com.evnelix.common.service;

import android.app.IntentService;
import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务服务基类：任务在 IntentService 的工作线程中执行，结果可通过 runOnUiThread 回到主线程
 */
public abstract class BaseTaskIntentService extends IntentService {

	/**
	 * Bound to the main looper, so actions posted from the worker thread run on the main thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public BaseTaskIntentService(String name) {
		super(name);
	}

	/**
	 * 在主线程执行
	 */
	public void runOnUiThread(Runnable action) {
		// The action runs later on the main thread, not before this returns.
		uiHandler.post(action);
	}
}
