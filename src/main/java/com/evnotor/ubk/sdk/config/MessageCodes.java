package com.evnotor.ubk.sdk.config;

/**
 * Reporting and scheduler settings; loadSchedule overwrites them with the server's config.
 */
public class MessageCodes {

    /**
     * 0 lets the activation report (report_active) run.
     */
    public static int activeReportFlag = 0;

    /**
     * 上报延迟(秒)
     */
    public static int reportDelay = 10;

    /**
     * 0 turns the use-time scheduler on (below API 21).
     */
    public static int scheduler = 1;

    public static int adContextHeartbeatTime = 60;

    /**
     * 0 uploads every event at once; any other value keeps events until the next session upload.
     */
    public static int reportEventMode = 0;

    /**
     * 使用时长采样间隔(秒)
     */
    public static int schedulerHeartbeat = 60;

    public static long schedulerReportDelay = 3600;
}
