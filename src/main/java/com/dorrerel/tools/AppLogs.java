/*
 * Logging front end that sends messages to logcat and, when allowed, appends them as timestamped
 * blocks to a log file through FileManager. Constants.openPjFileDebug gates printLog,
 * printException and writeLog, while AppHolder.debugEnabled gates appLog, PrintLog and
 * PrintException. For file writes, checkCanWriteLog compares the static level and type against
 * each message's LogsType. Those static fields start at All and Normal, and initLogs resets them
 * from the debug flag.
 */
package com.dorrerel.tools;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dorrerel.contants.Constants;
import com.evnelix.control.init.AppHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class AppLogs {

    /**
     * 日志类型
     */
    public enum LogsType {
        /**
         * Codes rise from NONE to Normal. checkCanWriteLog compares these numbers, so renumbering
         * changes which messages reach the file.
         */
        NONE(0),
        Socket_comm(1),
        Comm(2),
        UI(3),
        Normal(4);

        private int code = 0;

        private LogsType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        /**
         * Linear search over the constants by code; an unknown code such as 9 maps to NONE rather
         * than throwing.
         */
        public static LogsType valueOfDefault(int code) {
            for (LogsType logsType : LogsType.values()) {
                if (logsType.getCode() == code) {
                    return logsType;
                }
            }
            return NONE;
        }
    }

    /**
     * 日志级别
     */
    public enum LogsLevel {
        /**
         * checkCanWriteLog turns each level into a minimum type code: All accepts every type, and
         * NONE blocks file output.
         */
        NONE(0),
        Program(1),
        Comm(2),
        UI(3),
        Normal(4),
        All(5);

        private int code = 0;

        private LogsLevel(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        public static LogsLevel valueOfDefault(int code) {
            for (LogsLevel logType : LogsLevel.values()) {
                if (logType.getCode() == code) {
                    return logType;
                }
            }
            return NONE;
        }
    }

    /**
     * Mutable static settings shared by every caller; setDefault overwrites them from
     * Constants.openPjFileDebug.
     */
    static LogsLevel m_level = LogsLevel.All;                           // 当前日志级别
    static LogsType m_logType = LogsType.Normal;                        // 当前日志类型
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    final static long m_maxFileLength = 1024 * 1024 * 5;                // 文件最大容量 5M
    /**
     * With the debug flag off, both fields become NONE, which makes checkCanWriteLog reject every
     * message.
     */
    static void setDefault() {
        if (Constants.openPjFileDebug) {
            m_level = LogsLevel.All;                           // 当前日志级别
            m_logType = LogsType.Normal;                        // 当前日志类型
        }else {
            m_level = LogsLevel.NONE;                           // 当前日志级别
            m_logType = LogsType.NONE;
        }
    }

    /**
     * 初始化日志信息
     */
    public static void initLogs() {
        // 初始化日志日志标志
        setDefault();
    }

    /**
     * 判断日志类型是否匹配
     */
    public static boolean checkCanWriteLog(LogsType logType) {
        boolean bResult = false;

        // Either setting at NONE disables file output whatever the message type.
        if (m_level.getCode() == LogsLevel.NONE.getCode() || m_logType.getCode() == LogsType.NONE.getCode()) {
            return false;
        }

        // Each level lets through message types whose code reaches its threshold: Program from 1,
        // Comm from 2, UI from 3, Normal from 4. For example, level UI with a Comm message
        // compares 2 >= 3 and refuses it, while All accepts even a NONE-type message.
        switch (m_level) {
            case All:
                bResult = true;
                break;
            case Comm:
                if (logType.getCode() >= LogsType.Comm.getCode()) {
                    bResult = true;
                }
                break;
            case Program:
                if (logType.getCode() >= LogsType.Socket_comm.getCode()) {
                    bResult = true;
                }
                break;
            case UI:
                if (logType.getCode() >= LogsType.UI.getCode()) {
                    bResult = true;
                }
                break;
            case Normal:
                if (logType.getCode() >= LogsType.Normal.getCode()) {
                    bResult = true;
                }
                break;
            default:
                break;
        }
        return bResult;
    }

    /**
     * 取得日志目录
     */
    public static String getLogPath() {
        // A single fixed file under FileManager.LOG_PATH; every writeLog call targets this one
        // path.
        return FileManager.LOG_PATH + "/vLog.x";
    }

    public static void uploadLog(){

    }

    public static void uploadErrorMsg(String msg) {

    }

    /**
     * Uses the enum constant's name as the tag.
     */
    public static void writeLog(LogsType logiType, String data) {
        writeLog(logiType, logiType.toString(), data);
    }

    public static void writeLog(LogsType logiType, String tag, String data) {
        writeLog(logiType, tag, data, null);
    }

    @SuppressLint("SimpleDateFormat")
    public static void writeLog(LogsType logiType, String tag, String data, Exception e) {
        // Both the logcat echo and the file write depend on this flag, independent of
        // AppHolder.debugEnabled.
        if (!Constants.openPjFileDebug) {
            return;
        }
        try {
            if (e != null) {                                                    // 如果存在异常，则打印异常信息
                Log.e("dorrerel", data != null ? data : "", e);
            } else {
                printLog(tag, data);
            }
        } catch (Exception err) {
        }
        // The file write runs after the logcat echo, and any failure in that echo is swallowed so
        // it never blocks the write.
        try {
            if (data != null && checkCanWriteLog(logiType)) {
                try {
                    // A formatter is created per call, so concurrent writers share no
                    // SimpleDateFormat instance; hh gives the 12-hour hour.
                    SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    StringBuilder sbLog = new StringBuilder();
                    // Each entry is blank lines, then a separator, then timer, tag and msg lines,
                    // so entries stand apart in the file.
                    sbLog.append("\r\n\r\n=====================================\r\n");
                    sbLog.append("timer:").append(smf.format(new Date())).append("\r\n");
                    sbLog.append("tag:").append(tag).append("\r\n");
                    sbLog.append("msg:\r\n").append(data != null ? data : "null");
                    sbLog.append("\r\n");
                    FileManager.getInstance().writeLogToSdCard(getLogPath(), sbLog.toString());
                } catch (Exception err) {
                    // If formatting or writing fails, the message falls back to an ERROR-level
                    // logcat line, which still needs the debug flag.
                    printLog(Log.ERROR, tag, data);
                }
            }
        } catch (Exception err) {
            printLog(Log.ERROR, tag, data);
        }
    }

    /**
     * 打印异常信息, 开启openPjFileDebug的时候才会打印异常信息
     *
     * @param e 异常
     */
    public static void printException(Exception e) {
        if (Constants.openPjFileDebug) {
            // Log.getStackTraceString renders the full trace, including causes, as one string.
            Log.e("dorrerel", Log.getStackTraceString(e));
        }
    }

    /**
     * 打印异常信息
     *
     * @param e 异常
     */
    public static void printException(String tag, Exception e) {
        if (Constants.openPjFileDebug) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    /**
     * 打印日志
     *
     * @param Tag 日志TAG
     * @param log 日志内容
     */
    public static void printLog(String Tag, String log) {
        printLog(Log.WARN, Tag, log);
    }

    /**
     * 打印日志
     *
     * @param log 日志内容
     */
    public static void printLog(String log) {
        printLog("dorrerel", log);
    }

    /**
     * AppHolder.debugEnabled为true时才会输出，用于DEBUG LOG。
     */
    public static void appLog(String log) {
        // Gated by AppHolder.debugEnabled, unlike printLog, and always logged at ERROR under its
        // own tag.
        if (AppHolder.debugEnabled) {
            PrintLog(Log.ERROR, "obdario", log);
        }
    }

    public static void PrintException(Exception e) {
        if (AppHolder.debugEnabled) {
            Log.e("obdario", Log.getStackTraceString(e));
        }
    }

    public static void printDorrerelLog(String log){
        printLog(Log.ERROR, "dorrerel_log", log);
    }

    /**
     * Same dispatch as printLog below, but gated by AppHolder.debugEnabled; a null log is dropped
     * and an unrecognised priority is written as a warning.
     */
    public static void PrintLog(int LagType, String Tag, String log) {
        if (AppHolder.debugEnabled) {
            if (null != log) {
                switch (LagType) {
                    case Log.VERBOSE:
                        Log.v(Tag, log);/* 黑色，不明显 */
                        break;
                    case Log.DEBUG:
                        Log.d(Tag, log);/* 蓝色，调试 */
                        break;
                    case Log.INFO:
                        Log.i(Tag, log);/* 绿色，消息 */
                        break;
                    case Log.WARN:
                        Log.w(Tag, log);/* 橙色，警告 */
                        break;
                    case Log.ERROR:
                        Log.e(Tag, log);/* 红色，异常 */
                        break;
                    default:
                        Log.w(Tag, log);
                        break;
                }
            }
        }
    }

    public static void printLog(int LagType, String Tag, String log) {
        // Maps an android.util.Log priority constant to the matching call; ASSERT or any other
        // value falls back to Log.w.
        if (Constants.openPjFileDebug) {
            if (null != log) {
                switch (LagType) {
                    case Log.VERBOSE:
                        Log.v(Tag, log);/* 黑色，不明显 */
                        break;
                    case Log.DEBUG:
                        Log.d(Tag, log);/* 蓝色，调试 */
                        break;
                    case Log.INFO:
                        Log.i(Tag, log);/* 绿色，消息 */
                        break;
                    case Log.WARN:
                        Log.w(Tag, log);/* 橙色，警告 */
                        break;
                    case Log.ERROR:
                        Log.e(Tag, log);/* 红色，异常 */
                        break;
                    default:
                        Log.w(Tag, log);
                        break;
                }
            }
        }
    }
}
