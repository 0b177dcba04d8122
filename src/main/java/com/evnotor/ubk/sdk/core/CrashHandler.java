/*
 * Makes itself the process's default uncaught-exception handler. For crashes whose stack trace
 * mentions the SDK package, it stores one JSON exception report through DeviceHelper. It then
 * passes the throwable to the handler that was the default before it. init must be called with a
 * Context first, because both the stored report and the chaining depend on the state it sets.
 */
package com.evnotor.ubk.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.evnotor.ubk.sdk.core.bean.ExceptionReport;
import com.evnotor.ubk.sdk.util.DeviceHelper;
import com.evnotor.ubk.sdk.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    /**
     * Lazily creates one shared instance on first use.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null)
                    instance = new CrashHandler();
            }
        }
        return instance;
    }

    /**
     * Prints th's full stack trace into a string. Returns an empty string if printing throws.
     */
    public static String getStackTrace(Throwable th) {
        String str;
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            th.printStackTrace(printWriter);
            str = stringWriter.toString();
            printWriter.close();
        } catch (Exception e) {
            return "";
        }

        LogUtil.info("UBKCrashHandler", "");

        return str;
    }

    @Override
    public void uncaughtException(Thread paramThread,
                                  Throwable paramThrowable) {
        String str = getStackTrace(paramThrowable);
        // Only traces that name the SDK package are recorded; other crashes go straight to the
        // previous handler.
        if (str.contains("com.evnotor.ubk.sdk")) {
            ExceptionReport localExceptionReport = new ExceptionReport();
            boolean bool = false;
            // Stays 0 when no stored report exists or it fails to parse, so the age check below
            // always passes in that case.
            long l = 0L;
            String localString = DeviceHelper.getErrorMsg(context);
            if (!TextUtils.isEmpty(localString)) {
                bool = localExceptionReport.parse(localString);
            }
            if (bool)
                l = localExceptionReport.getTimestamp();
            // only keep a new report if the stored one is older than five seconds
            if (System.currentTimeMillis() - l > 5000L) {
                localExceptionReport.setExMsg(paramThrowable.getMessage());
                localExceptionReport.setExSt(getStackTrace(paramThrowable));
                localExceptionReport.setTimestamp(System.currentTimeMillis());
                DeviceHelper.saveErrorMsg(context, localExceptionReport.toJsonString());
            }
        }
        // Chaining keeps whatever handler was installed before init receiving every crash,
        // recorded or not.
        if (defaultHandler != null)
            defaultHandler.uncaughtException(paramThread, paramThrowable);
    }

    /**
     * Captures the current default handler before replacing it, so the chaining above reaches it.
     */
    public void init(Context paramContext) {
        context = paramContext;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
