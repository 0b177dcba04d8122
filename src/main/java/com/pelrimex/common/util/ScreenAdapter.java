/*
 * Measures the screen through a window manager taken from an activity and publishes scale factors
 * and density into AppContext, against a 480 by 800 pixel base in either orientation. The single
 * shared instance is created by getInstance with an explicit activity, or by getCurrentInstance
 * from AppContext.currentActivity. getCurrentInstance also re-measures on each later call, so a
 * rotation is picked up there. The static scale methods read only the AppContext values, so they
 * reflect whichever measurement ran last.
 */
package com.pelrimex.common.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.pelrimex.common.context.AppContext;

/**
 * 屏幕适配器
 * 
 * 
 */
public final class ScreenAdapter {
	
	/**窗口管理器*/
	private static WindowManager windowManager = null;

	/** 屏幕适配器 */
	private static ScreenAdapter instance = null;

	/** 屏幕的宽度 */
	private int screenWidth = 0;

	/** 屏幕的高度 */
	private int screenHeight = 0;

	/**
	 * 私有化构造函数
	 */
	private ScreenAdapter() {

	}

	/**
	 * 构造函数
	 * 
	 * @param act 上下文对象
	 */
	private ScreenAdapter(Activity act) {
		// Measuring happens at construction; with a null activity and no cached window manager it
		// only logs an error and the sizes stay 0.
		updateMetrics(act);
	}

	/**
	 * 获取适配器
	 * 
	 * 这个方法仅要求第一次调用时传入Activity对象，以后不需要传入
	 * 
	 * @param act Activity对象
	 * @return 适配器
	 */
	public static ScreenAdapter getInstance(Activity act) {
		// Only the first call's activity is used; later calls ignore the argument and, unlike
		// getCurrentInstance, do not re-measure.
		if (instance == null) {
			instance = new ScreenAdapter(act);
		}
		return instance;
	}

	/**
	 * 获取适配器
	 * 
	 * 通过AppContext类来获取上下文对象，确保能够自动初始化屏幕适配器
	 * 
	 * @return 适配器
	 */
	public static ScreenAdapter getCurrentInstance() {
		// 当前实例不为空，那么使用当前实例
		if (instance != null) {
			// Passing null reuses the cached window manager, so re-measuring does not depend on an
			// activity being current.
			instance.updateMetrics(null);
		} else {
			// 当前实例为空，查看上下文是否可用，如果可用，使用当前上下文初始化实例
			if (AppContext.currentActivity != null) {
				instance = new ScreenAdapter(AppContext.currentActivity);
			} else {
				// 上下文不可用，无法初始化当前实例，打印错误日志，由外界处理逻辑
				Log.e("PelrimexAndroidCommon", "屏幕适配器未能初始化，找不到可用的活动页面！您需要首先调用getInstance(Activity)方法！");
			}
		}
		// This can be null when no instance exists and no current activity is set, so callers must
		// handle that case.
		return instance;
	}

	/**
	 * 刷新窗口大小信息
	 * 
	 * @param act 用于获取窗口管理器的Activity，可为空
	 */
	private void updateMetrics(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		// The window manager is captured once and kept in a static field; activities passed later
		// are not consulted for it.
		if (windowManager == null && act != null) {
			windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		}
		if (windowManager != null) {
			boolean isFirstTime = false;
			// A width of 0 marks an instance that has never measured, so the device details are
			// logged only once.
			if (screenWidth == 0) {
				isFirstTime = true;
			}
			windowManager.getDefaultDisplay().getMetrics(metrics);
			this.screenWidth = metrics.widthPixels;
			this.screenHeight = metrics.heightPixels;
			// Orientation is inferred from which side is longer, and a square screen takes the
			// landscape branch. For a 720x1280 portrait screen this gives scaleX 720/480 = 1.5 and
			// scaleY 1280/800 = 1.6.
			if (screenWidth < screenHeight) {
				// 竖屏模式下
				AppContext.scaleX = screenWidth / 480f;
				AppContext.scaleY = screenHeight / 800f;
			} else {
				// 横屏模式下
				AppContext.scaleX = screenWidth / 800f;
				AppContext.scaleY = screenHeight / 480f;
			}
			// 确定密度
			AppContext.density = metrics.density;

			if (isFirstTime) {
				Log.i("PelrimexAndroidCommon", "Device density：" + metrics.density);
				Log.i("PelrimexAndroidCommon", "Device width:" + metrics.widthPixels);
				Log.i("PelrimexAndroidCommon", "Device height:" + metrics.heightPixels);
			}
		} else {
			Log.e("PelrimexAndroidCommon", "无法初始化屏幕适配器，无法获取系统的：WindowManager。请确认已经由getInstance(Activity act)方法初始化。");
		}
	}

	/**
	 * Scale的意思是比例的意思，只有使用ScreenAdapter.getInstance(Activity)之后才可以使用.
	 * 根据屏幕宽度的比例调整宽度
	 * 
	 * @param rawWidth  原始宽度
	 * @return scaledWidth 根据比例调整之后的宽度
	 */
	public static int scaleWidth(int rawWidth) {
		Number scaledWidth = rawWidth;
		// A negative factor means scaling is off, and the raw value passes through. Otherwise the
		// result is truncated, so 101 at scaleX 0.75 gives 75.
		if (AppContext.scaleX < 0 || AppContext.scaleY < 0) return rawWidth;
		scaledWidth = rawWidth * AppContext.scaleX;
		// A zero, negative or NaN product falls back to the raw width, so zero and negative inputs
		// come back unchanged.
		if (!(scaledWidth.floatValue() > 0)) scaledWidth = rawWidth;
		return scaledWidth.intValue();
	}

	/**
	 * Scale的意思是比例的意思,只有使用ScreenAdapter.getInstance(Activity)之后才可以使用.
	 * 根据屏幕高度的比例调整高度
	 * 
	 * @param rawHeight 原始高度
	 * @return scaledHeight 根据比例调整之后的高度
	 */
	public static Number scaleHeight(Number rawHeight) {
		Number scaledHeight = rawHeight;
		if (AppContext.scaleX < 0 || AppContext.scaleY < 0) return rawHeight;
		// Unlike scaleWidth, the result is a Float that is not truncated; scaleHeightInt truncates
		// it.
		scaledHeight = rawHeight.floatValue() * AppContext.scaleY;
		if (!(scaledHeight.floatValue() > 0)) scaledHeight = rawHeight;
		return scaledHeight;
	}

	/**
	 * 高度
	 * 
	 * @param rawHeight 原始高度
	 * @return 比例调整之后的高度
	 */
	public static int scaleHeightInt(int rawHeight) {
		return scaleHeight(rawHeight).intValue();
	}

	/**
	 * 字体大小进行细微调整
	 * 
	 * @param rawFontSize  原始字体大小
	 *            需要进行细微调整
	 * @return scaledFontSize 根据比例调整之后的字体大小
	 */
	public static Number scaleFontSize(Number rawFontSize) {
		Number scaledFontSize = rawFontSize;
		if (AppContext.scaleX <= 0 || AppContext.scaleY <= 0) return rawFontSize;
		// The size grows by 8 times the vertical factor's excess over 1, divided by the density.
		// With scaleY 1.6 and density 2, a size of 14 becomes 14 + 8*0.6/2 = 16.4.
		scaledFontSize = rawFontSize.floatValue() + 8 * (AppContext.scaleY - 1) / AppContext.density;

		return scaledFontSize;
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return 屏幕宽度
	 */
	public final int getScreenWidth() {
		// The sizes come from the latest successful measurement and stay 0 if none succeeded.
		return screenWidth;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return 屏幕高度
	 */
	public final int getScreenHeight() {
		return screenHeight;
	}

}
