package com.evnotor.ubk.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

/**
 * SharedPreferences access by file name. The type of a value follows the default (get) or the
 * value itself (put): String, Integer, Long, Boolean or Float.
 */
public class PreferenceUtil {

    /**
     * Reads a value whose type is chosen by the default. A default of 5 reads the key with getInt,
     * and a default of 5L reads it with getLong.
     */
    public static Object getPreference(Context context, String file, String key, Object def) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        // Any other default, null included, reads the key as a String. A default of any other type
        // throws ClassCastException at this cast.
        return sp.getString(key, (String) def);
    }

    public static boolean putPreference(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        putValue(editor, key, value);
        // commit() writes synchronously and returns whether the value reached storage.
        return editor.commit();
    }

    public static boolean putPreferences(Context context, String file, Map values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        Iterator iterator = values.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys must be Strings, or this cast throws. All entries share one editor, so the
            // single commit below writes them together.
            putValue(editor, (String) entry.getKey(), entry.getValue());
        }
        return editor.commit();
    }

    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their toString() text. A null value goes to putString as
            // null, which the platform treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
    }
}
