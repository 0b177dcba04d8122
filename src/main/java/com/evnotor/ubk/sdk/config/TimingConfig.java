package com.evnotor.ubk.sdk.config;

public class TimingConfig {

    /**
     * 默认定时器状态
     */
    public static int defaultState = 1;// on

    /**
     * 超时时间
     */
    public static int timeoutMillis = 10000;// 10秒

    /**
     * 4 * 3600 * 1000 = 14,400,000 ms, which still fits in an int.
     */
    public static int intervalMillis = 4 * 3600 * 1000;// 4小时

    public static long minId = 1;

    /**
     * 错误次数
     */
    public static int errorCount = 0;
}
