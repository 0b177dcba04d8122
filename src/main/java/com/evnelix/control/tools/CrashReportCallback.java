/*
 * Receives the result of the debug crash upload that CrashReporter posts and only logs it: the
 * server's response text on success and the exception message on failure. Cancellation and
 * completion are ignored.
 */
package com.evnelix.control.tools;

import org.xutils.common.Callback;

final class CrashReportCallback implements Callback.CommonCallback<String> {

	final CrashReporter reporter;
	
	CrashReportCallback(CrashReporter reporter){this.reporter=reporter;	}
	@Override
	public final void onSuccess(String arg0) {
		AppLogs.logError("====ReportDebug==onSuccess====="+arg0); 
	}
	@Override
	public final void onError(Throwable ex, boolean arg1) {
		AppLogs.logError("====ReportDebug===ex===="+ex.getMessage()); 
	}
	@Override
	public final void onCancelled(Callback.CancelledException cex) {
		
	}
	@Override
	public final void onFinished() {
		
	}
}
