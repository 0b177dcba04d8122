/*
 * Looks up colors, strings and drawables through AppHolder.app. When the id is -1, the application
 * is not set or the resource is missing, it returns a fallback (-1, "" or null) instead of
 * throwing.
 */
package com.evnelix.control.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evnelix.R;
import com.evnelix.control.init.AppHolder;


public final class ResourceUtils extends TextUtils2 {

	public static int getColor3(int ColorId) {

		return getColorSafe(ColorId);
	}

	/**
	 * -1 is also the ARGB value of opaque white, so a returned -1 may be a real color.
	 */
	private static int getColorSafe(int ColorId) {
		if (ColorId == -1) {
			return -1;
		}
		if (AppHolder.app == null) {
			return -1;
		}
		int rtv = -1;
		try {
			rtv = AppHolder.app.getResources().getColor(ColorId);
		} catch (Resources.NotFoundException ex) {
			rtv = -1;
		}
		return rtv;
	}

	/**
	 * Formats the chating_recording_text6 string with the arguments; if that string can't be
	 * loaded, the pattern is empty and the result is "".
	 */
	public static String getFormattedString(Object... obj) {
		return String.format(getString3(R.string.chating_recording_text6), obj);
	}

	public static String getString3(int StringID) {
		if (StringID == -1) {
			return "";
		}
		if (AppHolder.app == null) {
			return "";
		}
		try {
			return AppHolder.app.getResources().getString(StringID);
		} catch (Resources.NotFoundException ex) {

		}
		return "";
	}

	public static Drawable getDrawable3(int DrawableID) {

		return getDrawableSafe(DrawableID);
	}

	private static Drawable getDrawableSafe(int DrawableID) {
		if (DrawableID == -1) {
			return null;
		} else if (AppHolder.app == null) {
			return null;
		}
		Drawable rtv = null;
		try {
			// The inner catch absorbs any Exception from the first attempt, so the outer catch
			// only sees a NotFoundException thrown by the retry after an OutOfMemoryError.
			try {
				rtv = AppHolder.app.getResources().getDrawable(DrawableID);
			} catch (OutOfMemoryError ex) {
				System.gc();
				rtv = AppHolder.app.getResources().getDrawable(DrawableID);
			} catch (Exception ex) {

			}
		} catch (Resources.NotFoundException ex) {
			rtv = null;
		}
		return rtv;
	}

}
