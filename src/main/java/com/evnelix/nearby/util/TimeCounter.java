/*
 * Stopwatch that advances one second per tick call and returns the running total as zero-padded
 * HH:MM:SS text. It also stores the total seconds in a static field shared by all instances.
 */
package com.evnelix.nearby.util;

public final class TimeCounter {

	/**
	 * 计算时间
	 */
	private int hours = 0;
	private int minutes = 0;
	private int seconds = 0;

	private String hourText = "";
	private String minuteText = "";
	private String secondText = "";

	// 最近一次计时的总秒数
	public static long elapsedSeconds = 0;

	public final int getSeconds() {
		return seconds;
	}

	/**
	 * Example: at 0:59:59 a tick rolls seconds and then minutes over, returns "01:00:00" and sets
	 * elapsedSeconds to 3600; hours never wrap.
	 */
	public final String tick() {

		seconds++;
		if (seconds >= 60) {
			seconds = 0;
			minutes++;
		}
		if (seconds < 10) {
			this.secondText = "0" + seconds;
		} else {
			this.secondText = "" + seconds;
		}

		if (minutes >= 60) {
			minutes = 0;
			hours++;
		}
		if (minutes < 10) {
			this.minuteText = "0" + minutes;
		} else {
			this.minuteText = "" + minutes;
		}
		if (hours < 10) {
			this.hourText = "0" + hours;
		} else {
			this.hourText = "" + hours;
		}
		TimeCounter.elapsedSeconds = hours * 60 * 60 + minutes * 60 + seconds;

		return hourText + ':' + minuteText + ':' + secondText;

	}
}
