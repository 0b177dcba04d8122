package com.meizu.cloud.pushinternal;

import android.util.Log;

/**
 * Stand-in for the closed Meizu push SDK (com.meizu.cloud.pushinternal.DebugLogger): writes to the log.
 */
public class DebugLogger {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
