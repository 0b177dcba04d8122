/*
 * Static helpers that convert sp and dp values to pixels, read the screen size and device model,
 * pull the first digit run out of a string, and show or hide the soft keyboard after a short
 * delay.
 */
package com.evnelix.common.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dorrerel.tools.AppLogs;
import com.evnelix.control.init.ApplicationBase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DisplayUtils {

	/**
	 * Computed when the class is first loaded, so ApplicationBase.instance must already be set by
	 * then.
	 */
	static int sixtyDpPx = dpToPx(ApplicationBase.instance, 60);

	/**
	 * sp转成px
	 */
	public static int spToPx(Context context, float spValue) {
		// scaledDensity also carries the user's font-size setting, so sp values grow with it while
		// dp values do not.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds to nearest: 15 at a factor of 1.5 gives 22.5 + 0.5
		// = 23.0, so 23.
		return (int) (spValue * scale + 0.5f);
	}

	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		// The scale is densityDpi / 160; 480 dpi gives 3, so 10 becomes 30.
		return (int) (dipValue * (scale / 160) + 0.5f);
	}

	public static int getScreenWidth() {
		WindowManager mWm = (WindowManager) ApplicationBase.instance.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		WindowManager mWm = (WindowManager) ApplicationBase.instance.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static String getDeviceModel() {
		return Build.MODEL;

	}

	public static String extractFirstNumber(String str) {
		if (!ConstellationUtils.isBlank(str)) {
			Pattern pattern = Pattern.compile("\\d+");
			Matcher matcher = pattern.matcher(str);
			// Only the first run of digits is returned: "ab12cd34" gives "12", and "-3.5" gives
			// "3" because signs and points are not matched.
			if (matcher.find()) {
				return matcher.group(0);
			}
		}
		return "";
	}

	public static void showOrHideKeyboard(final Context context, final View v, final boolean isShow) {
		try {
			// The try covers only posting the task; an exception thrown later inside run happens
			// outside it.
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (isShow) {
						// toggleSoftInput flips the current state, so a keyboard that is already
						// showing would be hidden.
						inputMethodManager.toggleSoftInput(0, 2);
					} else {
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}

			}, 200L);
		} catch (Exception e) {
			AppLogs.printException(e);
		}

	}

}
