/*
 * Reads and writes int, boolean and String values by key in one private SharedPreferences file,
 * "user_sjb", opened through ApplicationBase.instance. Each call opens the file again, so
 * ApplicationBase.instance must be set before any use. Getters return the caller's default when
 * the key is missing. Savers write one key and commit synchronously, returning the commit result,
 * and return true without writing if no preferences object is obtained.
 */
package com.evnelix.control.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class SharedPrefsHelper {
    
	public static boolean saveInt(String tag, int data)
	{
		SharedPreferences sharedPreferences = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			Editor sharedActivityInfo = sharedPreferences.edit();
			sharedActivityInfo.putInt(tag, data);
			// commit blocks until the write finishes, and its boolean result is what the caller
			// receives.
			return sharedActivityInfo.commit();
		}
		return true;
	}

	public static int getInt(String tag, int defalutValue)
	{
		SharedPreferences sharedPreferences = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			// getInt throws ClassCastException if the key holds a non-int value, such as one
			// stored by saveBoolean under the same tag.
			return sharedPreferences.getInt(tag, defalutValue);
		} 
		return defalutValue;
	}
	
	public static boolean saveBoolean(String tag, boolean status)
	{
		SharedPreferences sharedPreferences = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			Editor sharedActivityInfo = sharedPreferences.edit();
			sharedActivityInfo.putBoolean(tag, status);
			return sharedActivityInfo.commit();
		}
		return true;
	}
	
	public static boolean getBoolean(String tag, boolean defalutValue)
	{
		SharedPreferences sharedPreferences = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
		if (sharedPreferences != null) 
		{
			// Like getInt, this throws ClassCastException when the stored value under tag is of
			// another type.
			return sharedPreferences.getBoolean(tag, defalutValue);
		} 
		return defalutValue;
	}
	
	public static String getString(String tag, String defalutValue)
	{
		SharedPreferences sharedPreferences = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);
		if (sharedPreferences != null) 
		{
			return sharedPreferences.getString(tag, defalutValue);
		} 
		return defalutValue;
	}
	
	public static boolean saveString(String tag, String data)
	{
		SharedPreferences sharedPreferences = ApplicationBase.instance.getSharedPreferences("user_sjb", Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			Editor sharedActivityInfo = sharedPreferences.edit();
			sharedActivityInfo.putString(tag, data);
			// A null data value removes the key, so a later getString returns the caller's
			// default.
			return sharedActivityInfo.commit();
		}
		return true;
	}

}
