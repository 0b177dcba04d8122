package com.evnotor.ubk.sdk.util;

import android.util.Log;

import com.evnotor.ubk.sdk.config.ServerConfig;

/**
 * SDK log output. Debug, verbose and info lines are written only in debug mode; warnings and
 * errors always.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        // debugMode is read on every call, so switching it takes effect at once.
        if (ServerConfig.debugMode) {
            // Appending "" turns a null message into "null" before it reaches Log. This holds for
            // every method here.
            Log.d(tag, msg + "");
        }
    }

    public static void verbose(String tag, String msg) {
        if (ServerConfig.debugMode) {
            Log.v(tag, msg + "");
        }
    }

    public static void info(String tag, String msg) {
        if (ServerConfig.debugMode) {
            Log.i(tag, msg + "");
        }
    }

    public static void warn(String tag, String msg) {
        // Warnings and errors ignore debugMode.
        Log.w(tag, msg + "");
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg + "");
    }
}
