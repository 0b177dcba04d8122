/*
 * Looks up generated resource ids by name through reflection on the app's R class and its nested
 * classes. It also shows or hides the soft keyboard through the input method service of the
 * activity in AppContext.currentActivity. The keyboard helpers do nothing when there is no current
 * activity or no view is given.
 */
package com.pelrimex.common.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pelrimex.common.context.AppContext;

import java.lang.reflect.Field;

/**
 * 用户界面相关的工具类
 * 
 * 
 * 
 */
public final class UiUtils {

	/**
	 * 通过控件ID的字符串标识来返回控件的真实ID
	 * 
	 * @param strId  需要获取ID的资源标识（如R.layout.main_page，省略资源类型时按id类型查找）
	 * @param apkPkg 当前应用对应的包名，即R类所在的包名
	 * @return 控件ID
	 */
	public static int getResourceId(String strId, String apkPkg) {
		// -1 is the result of every failure: empty input, a missing R class, or no matching field.
		int controlId = -1;
		if (null == strId || strId.trim().length() == 0) {
			Log.w("PelrimexAndroidCommon", "资源ID为空，无法查找资源！");
			return controlId;
		}
		// The string is split at its last dot, so "R.layout.main_page" gives the name "main_page"
		// and the prefix "R.layout". That prefix is then cut after its first dot to "layout". A
		// bare "main_page" has no prefix and is looked up in the id class.
		int lastPointIndex = strId.lastIndexOf('.');
		String objId = lastPointIndex > 0 ? strId.substring(lastPointIndex + 1) : strId;
		String prefix = lastPointIndex > 0 ? strId.substring(0, lastPointIndex) : null;
		if (prefix != null && prefix.indexOf('.') > 0) prefix = prefix.substring(prefix.indexOf('.') + 1);
		Class<?> idClasses = null;

		// 生成R所在的类名称
		String rStringName = apkPkg + ".R";
		try {
			idClasses = Class.forName(rStringName);
		} catch (ClassNotFoundException e) {
			Log.e("PelrimexAndroidCommon", "找不到资源类" + rStringName, e);
			return controlId;
		}

		// 遍历所有的类，找到指定的类
		if (prefix != null) {
			for (Class<?> myclass : idClasses.getDeclaredClasses()) {
				// Class names match case-insensitively; when none matches, idClasses stays the R
				// class itself and its own fields are searched.
				if (myclass.getSimpleName().equalsIgnoreCase(prefix)) {
					idClasses = myclass;
					break;
				}
			}
		} else {

			for (Class<?> myclass : idClasses.getDeclaredClasses()) {
				if (myclass.getSimpleName().equalsIgnoreCase("id")) {
					idClasses = myclass;
					break;
				}
			}
		}
		// 如果找到该类，那么在该类中查找控件ID
		if (idClasses != null) {
			boolean bFound = false;
			for (Field field : idClasses.getDeclaredFields()) {
				// id值的域类型肯定为：public static final
				if (field.getModifiers() != 25) continue;
				if (field.getName().equals(objId)) {
					bFound = true;
					try {
						// A field that cannot be read as an int is logged and the loop moves on,
						// leaving -1. Because bFound is already set, the "not found" warning is
						// not logged.
						controlId = field.getInt(idClasses);
						break;
					} catch (Exception e) {
						Log.w("PelrimexAndroidCommon", "无法获取资源的具体值：" + field.getName());
					}
				}
			}
			if (!bFound) {
				Log.w("PelrimexAndroidCommon", "无法获取资源：" + strId);
			}
		} else {
			Log.e("PelrimexAndroidCommon", "没有找到包含了\"" + strId + "\"的合适的资源类，请重新指定！");
		}
		return controlId;
	}

	/**
	 * 关闭软键盘
	 *
	 * @param focusedView 失去焦点的控件
	 */
	public static void closeSoftKeyboard(View focusedView) {
		Activity curActivity = AppContext.currentActivity;
		if (curActivity != null) {
			InputMethodManager m = (InputMethodManager) curActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding only happens while the input method is active. The window is also set to keep
			// the keyboard hidden, and that mode stays on the window afterwards.
			if (m.isActive() && focusedView != null) {
				focusedView.clearFocus();
				curActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				m.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * 打开软键盘
	 *
	 * @param focusedView 获取焦点的控件
	 */
	public static void openSoftKeyboard(View focusedView) {
		Activity curActivity = AppContext.currentActivity;
		if (curActivity != null) {
			InputMethodManager m = (InputMethodManager) curActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (m.isActive() && focusedView != null) {
				// Flag 0 asks for the keyboard without forcing it, and nothing happens while the
				// input method is inactive.
				m.showSoftInput(focusedView, 0);
			}
		}

	}
}
