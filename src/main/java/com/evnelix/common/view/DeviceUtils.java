package com.evnelix.common.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/**
 * 系统版本与屏幕类型判断
 */
public final class DeviceUtils {

	// 4.0 及以上
	public static boolean isAtLeastIcs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	// 4.1 及以上
	public static boolean isApi16OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	// 4.4 及以上, 起可以设置透明状态栏
	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	// 透明状态栏下内容要顶到屏幕最上方，fitsSystemWindows 需关掉
	public static boolean shouldDisableFitsSystemWindows() {
		return hasKitKat();
	}

	// 大屏（large 及以上）视为平板
	public static boolean isTablet() {
		// screenLayout packs several fields; the mask keeps only the size class.
		// Resources.getSystem() reads the system configuration.
		int size = Resources.getSystem().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and xlarge count as tablet; small, normal and undefined do not.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
