/*
 * Clears every notification this app has posted, through the system NotificationManager.
 */
package com.evnelix.control.tools;

import android.app.NotificationManager;
import android.content.Context;

import com.evnelix.control.init.AppHolder;

public final class NotificationUtils {

    static long lastTime = 0;
    /**
     * 移除全部通知
     */
    public static void cancelAllNotifications() {
        // Reaches the service through the application object held in AppHolder.app, so callers
        // need no Context.
        NotificationManager notificationManager = (NotificationManager) AppHolder
                .app.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
