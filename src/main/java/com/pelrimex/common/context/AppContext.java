package com.pelrimex.common.context;

import android.app.Activity;

/**
 * 应用的运行上下文
 * <br>
 * 保存当前显示的Activity，以及ScreenAdapter算出的屏幕缩放比例和密度。
 */
public final class AppContext {

	/** 当前的Activity，由AbstractBaseActivity在创建和恢复时设置 */
	public static Activity currentActivity = null;

	/** 横向缩放比例(相对480x800) */
	public static float scaleX = 0f;

	/** 纵向缩放比例(相对480x800) */
	public static float scaleY = 0f;

	/** 屏幕密度 */
	public static float density = 0f;
}
