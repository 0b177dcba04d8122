/*
 * Stores and reads long values in one private SharedPreferences file. The file is opened lazily
 * from the current activity in AppContext and then cached in a static field, which every later
 * call reuses.
 */
package com.pelrimex.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrimex.common.context.AppContext;

import java.io.File;

/**
 * 配置存储类<br>
 * 
 * 使用SharedPreferences来保存偏好设置信息
 * 
 * 
 */
public final class PreferenceStore {

	/** 偏好设置辅助对象  */
	private static SharedPreferences prefs = null;

	/** 偏好设置名称 */
	private static String prefsName = null;

	/** 偏好设置存储文件 */
	private static File cacheFile = null;

	/** 偏好设置存储数据库 */
	private static SQLiteDatabase database = null;

	/** 偏好设置操作锁 */
	private static Object lock = new Object();

	/**
	 * 获取偏好设置对象
	 * 
	 * @return 配置对象
	 */
	private static SharedPreferences getPrefs() {
		if (prefs == null) {
			// Until some call finds a current activity this returns null; once the object is
			// cached, later calls reuse it even if the activity has changed.
			if (AppContext.currentActivity == null) return null;
			prefs = AppContext.currentActivity.getSharedPreferences("PelrimexCommonPreferences", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * 设置偏好设置对象
	 * 
	 * @param name  偏好对象名称
	 * @param value 偏好对象的长整数数据值
	 */
	public static void setPreference(String name, long value) {
		try {

			// When getPrefs returns null, the NullPointerException is caught and logged and the
			// value is not saved. commit writes synchronously.
			getPrefs().edit().putLong(name, value).commit();
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon", "保存偏好设置时出错！", e);
		}
	}

	/**
	 * 获取偏好属性值
	 * 
	 * @param name 偏好属性名称
	 * @return 属性值
	 */
	public static long getPreference(String name) {
		long value = 0L;
		try {
			// A missing name and a failed read both give 0, so a stored 0 cannot be told apart
			// from an absent entry.
			value = getPrefs().getLong(name, 0L);
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon", "获取偏好设置时出错！", e);
		}
		return value;
	}

}
