/*
 * Declares four private static SimpleDateFormat fields, for short date, long date, time and day,
 * each starting as null.
 */
package com.evnelix.common.util;

import java.text.SimpleDateFormat;

/**
 * 类说明 日期格式化静态变量
 */
public class DateFormats {
	private static SimpleDateFormat shortDateFormat = null;
	private static SimpleDateFormat longDateFormat = null;
	private static SimpleDateFormat timeFormat = null;
	private static SimpleDateFormat dayFormat = null;
}
