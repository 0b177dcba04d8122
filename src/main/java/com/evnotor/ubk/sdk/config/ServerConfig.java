package com.evnotor.ubk.sdk.config;

public class ServerConfig {
    /**
     * Any value other than 0 lets UBKAd.requestAd forward requests. 0 blocks them.
     */
    public static int enabled = 1;// 启用
    public static boolean debugMode = false;
    public static String serverUrl = "http://ads.example:29901";
    public static String downloadHost = "";
    public static String eventHost = "";
    public static String deviceIdFile = "";
    public static String configFile = "";

    public static String getDownloadHost() {
        return downloadHost;
    }

    public static String getEventHost() {
        return eventHost;
    }

    /**
     * With an empty eventHost this yields the bare path "/event".
     */
    public static String getEventUrl() {
        return getEventHost() + "/event";
    }

    public static String getDownloadUrl() {
        return getDownloadHost() + "/download";
    }
}
