/*
 * Keeps the application object in a static field and triggers AppConstants setup; init must run
 * before app is read.
 */
package com.evnelix.control.init;

import com.evnelix.model.common.AppConstants;

public final class AppHolder {

    public static ApplicationBase app;

    public static boolean debugEnabled = false;
    public static boolean statsEnabled = true;

    /**
     * 初始化App
     */
    public static void init(ApplicationBase application) {
        app = application;
        AppConstants.init();
    }
}
