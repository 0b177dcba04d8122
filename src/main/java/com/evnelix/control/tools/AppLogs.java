/*
 * Static logging front end over android.util.Log. Every convenience method either funnels into
 * log(int, String, String) or writes a stack trace directly, and nothing is written unless
 * AppHolder.debugEnabled is true. Methods that take no tag use the fixed tag "obdario".
 */
package com.evnelix.control.tools;

import android.util.Log;

import com.evnelix.control.init.AppHolder;

public final class AppLogs {
	
static LogsLevel level = LogsLevel.NONE;//日志工具级别
	//日志输出类型
	static LogsType type=LogsType.NONE;
	/**
	 * Writes the full stack trace at error level; the tagged variant below writes at debug level
	 * instead.
	 */
	public static void logException(Exception ex){
		if(AppHolder.debugEnabled) {
			Log.e("obdario",android.util.Log.getStackTraceString(ex));
		}
	}
	public static void logExceptionWithTag(String tag,Exception ex){
		if(AppHolder.debugEnabled) {
			Log.d(tag,android.util.Log.getStackTraceString(ex));
		}
	}
	public static void logWarnWithTag(String Tag,String log){
		log(Log.WARN,Tag,log);
	}
	public static void logWarn(String log){
		log(Log.WARN,"obdario",log);
	}
	public static void logError(String log){
		log(Log.ERROR,"obdario",log);
	}
	public static void log(String log){
		log(Log.DEBUG,"obdario",log);
	}
	public static void log(String Tag,String log){
		log(Log.DEBUG,Tag,log);
	}
	public static void debug(String log){
		log(Log.DEBUG,"obdario",log);
	}
	public static void debug(String Tag,String log){
		log(Log.DEBUG,Tag,log);
	}
	public static void logTag(String Tag,String log){
		log(Log.DEBUG,Tag,log);
	}
	public static void Warn(String Tag,String log){
		log(Log.WARN,Tag,log);
	}
	public static void error(Exception ex){
		logException(ex);
	}
	/**
	 * LagType is an android.util.Log priority constant; any other value, for example Log.ASSERT
	 * (7), falls to the default branch and is logged as a warning. A null message is dropped
	 * silently.
	 */
	public static  void log(int LagType,String Tag,String log) {
		if(!AppHolder.debugEnabled)
			return;//不输出日志
		if(log!=null)
			switch (LagType) {
			case Log.VERBOSE:
				Log.v(Tag,log);
				break;
	
			case Log.DEBUG:
				Log.d(Tag,log);			
				break;
			
			case Log.INFO:
				Log.i(Tag,log);			
				break;
				
			case Log.WARN:
				Log.w(Tag,log);			
				break;
				
			case Log.ERROR:
				Log.e(Tag,log);			
				break;
				
			default:
				Log.w(Tag,log);			
				break;
			}
	}	
	public enum LogsType {
		NONE(0),
		Socket_comm(1),
		Comm(2),
		UI(3),
		Normal(4);
		
		private int code=0;
		private  LogsType(int code) {
			this.code=code;
		}
		
		public final int getCode() {
			return this.code;
		}
		
		/**
		 * Returns NONE for an unknown code, e.g. 9.
		 */
		public static LogsType valueOfDefault(int code) {
			for(LogsType item: LogsType .values()){
				if(item.getCode()==code)
					return item;
			}
			
			return LogsType.NONE;
		}		
	};
	public enum LogsLevel {
		NONE(0),
		Program(1),
		Comm(2),
		UI(3),
		Normal(4),
		All(5);
		
		private int code=0;
		private  LogsLevel(int code) {
			this.code=code;
		}
		
		public final int getCode() {
			return this.code;
		}
		
		/**
		 * Same lookup as LogsType; All is 5, so 6 yields NONE.
		 */
		public static LogsLevel valueOfDefault(int code) {
			for(LogsLevel item: LogsLevel .values()){
				if(item.getCode()==code)
					return item;
			}
			
			return LogsLevel.NONE;
		}		
	};

}
