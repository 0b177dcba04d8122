/*
 * Static text helpers: a digits-only check, reading a whole stream into a String, and
 * minutes:seconds formatting of a duration given in seconds.
 */
package com.evnelix.control.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import com.evnelix.control.init.AppConfig;


public class TextUtils2 {


	/**
	 * True only for a non-empty string of ASCII digits: "042" is true, while "-1", "1.5" and " 7"
	 * are false.
	 */
	public static Boolean isNumeric(Object numberString) {
		if (numberString == null || numberString.toString().equals("")) {
			return false;
		}

		String s = numberString.toString();

		return s != null && !"".equals(s) ? s.matches("\\d*") : false;
	}
	
	
	
	/**
	 * Reads the stream to its end and decodes it with AppConfig.charsetName. It returns null for a
	 * null stream or on any read or decode error, and it does not close the stream.
	 */
	public static String readStream(InputStream in) {
		return readStreamAsString(in, AppConfig.charsetName);
	}
	private static String readStreamAsString(InputStream in,
			String charset) {
		if (in == null) {
			return null;
		}
		String rtv = null;
		try {
			if (charset == null || charset.equals("")) {
				charset = AppConfig.charsetName;
			}
			ByteArrayOutputStream buf = null;
			try {
				buf = new ByteArrayOutputStream();
				byte[] bs = new byte[1024];
				int len;
				while ((len = in.read(bs)) != -1) {
					buf.write(bs, 0, len);
				}
				rtv = new String(buf.toByteArray(), charset);
			} catch (Exception ex) {
			} finally {
				if (buf != null) {
					buf.close();
					buf = null;
				}
			}
		} catch (Exception ex) {
		}
		return rtv;
	}
	
	private static SimpleDateFormat dateFormat = null;
	private static SimpleDateFormat timeFormat = null;
	private static SimpleDateFormat fullDateFormat = null;
	
	/**
	 * Splits seconds into zero-padded minutes and seconds: 125 gives "02:05", and 3725 gives
	 * "62:05" because hours are not split out.
	 */
	public static String formatDuration(long duration) {
		long minutes = duration / 60;
		long secs = duration % 60;

		StringBuilder builder = new StringBuilder();
		
		if (minutes < 10 && minutes >= 0)
			builder.append("0" + minutes);
		else 
			builder.append(minutes);

		builder.append(":");
		if (secs < 10 && secs >= 0) 
			builder.append("0" + secs);
		else
			builder.append(secs);
			
		return builder.toString();
	}

	
	
}
