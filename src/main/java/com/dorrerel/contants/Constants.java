/*
 * Holds process-wide static state that any code can read or overwrite: the Application instance,
 * the Pjsua object, the registered account string, a debug flag and a fixed log level of 4.
 */
package com.dorrerel.contants;

import android.app.Application;

import com.calmevik.dorrerel.sua.Pjsua;

/**
 * 全局变量以及常量
 */
public class Constants {
    /**
     * 应用实例
     */
    public static Application application = null;

    /**
     * sip注册的账号信息
     */
    public static String account = "";

    /**
     * 调试log开关
     */
    public static boolean openPjFileDebug = false;

    /**
     * sip日志级别
     */
    public static final int PjlogLevel = 4;

    /**
     * sip操作对象
     */
    public static Pjsua m_pjSipHelper = null;

    /**
     * 获取应用实例
     *
     * @return
     */
    public static Application getApplication() {
        // Returns null until setApplication has stored an instance.
        return application;
    }

    /**
     * 设置应用实例
     *
     * @param application
     */
    public static void setApplication(Application application) {
        // Overwrites the one static slot, so the last caller wins and every later reader sees that
        // value.
        Constants.application = application;
    }

    /**
     * 获取sip操作对象
     *
     * @return
     */
    public static Pjsua getM_pjSipHelper() {
        // Returns null until setM_pjSipHelper has stored an object.
        return m_pjSipHelper;
    }

    /**
     * 设置sip操作对象
     *
     * @param m_pjSipHelper
     */
    public static void setM_pjSipHelper(Pjsua m_pjSipHelper) {
        // Replaces the shared Pjsua reference for all readers; passing null clears it.
        Constants.m_pjSipHelper = m_pjSipHelper;
    }
}
