package com.evnotor.ubk.sdk.config;

public class DownloadConfig {

    /**
     * 下载失败重试延迟(毫秒)
     */
    public static int retryDelay = 60 * 1000;

    /**
     * 下载心跳(秒)
     */
    public static int heartbeatTime = 30;

    /**
     * 1 deletes a downloaded APK once its package is installed.
     */
    public static int deleteIfInstalled = 0;
}
