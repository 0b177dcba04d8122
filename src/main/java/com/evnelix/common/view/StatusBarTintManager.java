package com.evnelix.common.view;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：4.4 及以上状态栏透明时，在 DecorView 顶部放一个与状态栏等高的 View 来显示颜色
 */
public class StatusBarTintManager {

	/** 默认的状态栏颜色（半透明黑） */
	public static final int DEFAULT_TINT_COLOR = 0x99000000;

	private boolean statusBarAvailable;
	private boolean statusBarTintEnabled;
	private View statusBarTintView;

	public StatusBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();

		// 19 is KitKat, the first level with translucent status bars; below it no tint view is
		// created.
		if (Build.VERSION.SDK_INT >= 19) {
			// 主题里设置了透明状态栏，或窗口带了 FLAG_TRANSLUCENT_STATUS
			TypedArray a = activity.obtainStyledAttributes(
					new int[] { android.R.attr.windowTranslucentStatus });
			try {
				// False when the theme does not set the attribute.
				statusBarAvailable = a.getBoolean(0, false);
			} finally {
				// Recycled in finally so the TypedArray is returned even if reading fails.
				a.recycle();
			}
			if ((win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
				statusBarAvailable = true;
			}
		}

		// Every setter below checks statusBarAvailable because statusBarTintView exists only in
		// this case.
		if (statusBarAvailable) {
			statusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
			params.gravity = Gravity.TOP;
			statusBarTintView.setLayoutParams(params);
			statusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
			statusBarTintView.setVisibility(View.GONE);
			// The DecorView is a FrameLayout, so gravity TOP places the view over the top of the
			// window, behind the status bar.
			decorViewGroup.addView(statusBarTintView);
		}
	}

	private static int getStatusBarHeight(Activity activity) {
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 显示或隐藏状态栏着色（状态栏不透明时只记下状态）
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		// The state is recorded even when there is no tint view to show.
		statusBarTintEnabled = enabled;
		if (statusBarAvailable) {
			statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isStatusBarTintEnabled() {
		return statusBarTintEnabled;
	}

	/**
	 * 状态栏是否透明（内容画在状态栏下面）
	 */
	public boolean isStatusBarAvailable() {
		return statusBarAvailable;
	}

	public void setStatusBarTintColor(int color) {
		if (statusBarAvailable) {
			statusBarTintView.setBackgroundColor(color);
		}
	}

	/**
	 * res 为 0 时去掉背景
	 */
	public void setStatusBarTintResource(int res) {
		if (statusBarAvailable) {
			statusBarTintView.setBackgroundResource(res);
		}
	}
}
