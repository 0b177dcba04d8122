package com.dorrerel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnelix.control.init.ApplicationBase;

/**
 * 配置存储: one preferences file for the SIP library and the app (userid, token, voipList, ...).
 * getInstance is called from field initialisers, before an Activity or Service has its base
 * context, so the file is opened only when a value is read or written, through the application.
 */
public class SharePreferenceHelp {

    private static final String PREFS_NAME = "sharepreference_help";

    private static SharePreferenceHelp instance = null;

    private Context context;

    private SharePreferenceHelp(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept, and a later call replaces it only while it is null.
     * That context is used only when ApplicationBase.instance is null.
     */
    public static synchronized SharePreferenceHelp getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceHelp(context);
        } else if (instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * The file is looked up on every access and not cached. It prefers the application object,
     * else the stored context's application context.
     */
    private SharedPreferences getPrefs() {
        Context app = ApplicationBase.instance;
        if (app == null) {
            app = context.getApplicationContext();
        }
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未保存时返回""
     */
    public String getStringValue(String key) {
        return getStringValue(key, "");
    }

    public String getStringValue(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        // The same holds for every setter here.
        getPrefs().edit().putString(key, value).commit();
    }

    public boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    /**
     * Same as getBooleanValue(key).
     */
    public boolean getBoolValue(String key) {
        return getBooleanValue(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public int getIntValue(String key) {
        return getIntValue(key, 0);
    }

    public int getIntValue(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public long getLongValue(String key) {
        return getPrefs().getLong(key, 0L);
    }

    public void setLongValue(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }
}
