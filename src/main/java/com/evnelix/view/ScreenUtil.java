/*
 * Static cache of screen size and density, with dp-to-pixel helpers. initScreenMetrics copies
 * width, height and density from the application's display metrics, but only while either size is
 * 0 or less, and dpToPx depends on the density it stores. getScreenSize reads fresh metrics on
 * every call instead of the cache.
 */
package com.evnelix.view;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.evnelix.control.init.AppHolder;
import com.evnelix.control.util.Size;

/**
 * 
 * 屏幕实用对象
 * 
 */
public final class ScreenUtil {
	
	/**
	 * 当前屏幕宽度像素
	 */
	public static int screenWidth = 0;

	/**
	 * 当前屏幕高度像素
	 */
	public static int screenHeight = 0;

	/**
	 * 
	 * 默认填满全屏的布置对象
	 * 
	 */
	public static ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(-1, -1);

	/**
	 * 
	 * 默认自适应大小的布置对象
	 * 
	 */
	public static ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(-2, -2);

	public static int flag = 0;

	/**
	 * 像素密度倍数
	 */
	public static float density = 1;

	/**
	 * 初始化屏幕宽高度
	 */
	public static void initScreenMetrics() {
		// Once both sizes are positive, later calls keep the cached values, even after the display
		// metrics change.
		if (screenWidth <= 0 || screenHeight <= 0) {
			final DisplayMetrics displayMetrics = AppHolder.app.getResources().getDisplayMetrics();
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
			density = displayMetrics.density;
		}
	}
	
	/**
	 * 标准像素转屏幕像素
	 */
	public static int dpToPx(int size) {
		// Example: density 1.5 and size 10 give 15.0 + 0.2, truncated to 15. The 0.2 rounds up
		// only fractions of 0.8 or more.
		if (density != 1)
			return (int) ((size * density) + 0.2f);
		else
			return size;
	}
	
	/**
	 * 标准像素转屏幕像素
	 */
	public static int dpToPx(float size) {
		// At density 1 the float is just truncated, for example 2.9 gives 2. Otherwise it matches
		// the int version, for example 3.5 at density 2 gives 7.
		if (density == 1)
			return (int) size;
		else
			return (int) ((size * density) + 0.2f);
	}
	
	public static Size getScreenSize() {
		return new Size(AppHolder.app.getResources().getDisplayMetrics().widthPixels, AppHolder.app.getResources().getDisplayMetrics().heightPixels);
	}

}
