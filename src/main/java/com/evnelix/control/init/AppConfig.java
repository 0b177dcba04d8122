/*
 * Holds mutable static settings read across the app, with defaults such as 3 retries, a 15000 ms
 * timeout, API version "1" and UTF-8.
 */
package com.evnelix.control.init;

/**
 * 全局配置参数
 */
public final class AppConfig {

	public static int mode = 0;
	public static boolean forceUpdate = false;
	public static int state = 0;

	public static int retryCount = 3;
	public static boolean useCache = true;
	public static int timeoutMillis = 15 * 1000;
	public static String apiVersion = "1";
	public static String token = "";
	public static String charsetName = "UTF-8";
}
