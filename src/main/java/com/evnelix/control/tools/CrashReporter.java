/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it reports the stack
 * trace with the username to Umeng analytics, and in debug builds it also posts a device report
 * over HTTP before ending the process. init must run early for any of this to happen, and
 * getInstance supplies the shared object.
 */
package com.evnelix.control.tools;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.http.NetState;
import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.AppHolder;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.model.common.AppConstants;
import com.evnelix.model.net.HttpHelper;

import org.xutils.http.RequestParams;
import org.xutils.x;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * The handler that was in place before init replaced it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	public  boolean enabled=false;	
	
	
	 public static CrashReporter instance;

	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static CrashReporter getInstance(){
		if (instance==null) {
			instance=new CrashReporter();
		}
		return instance;
	}
	@Override
	public final void uncaughtException(Thread thread, Throwable e) {
		final String logMsg=android.util.Log.getStackTraceString(e);
			//收集错误信息:userid,用于用户问题反馈
		String	msg="userid: "+ (ApplicationBase.userInfo!=null ? ApplicationBase.userInfo.getUsername():"")+"\n"+logMsg;					
			//上传异常信息
		MobclickAgent.reportError(ApplicationBase.instance, msg);
			

		// Debug upload path: the report is built and posted on a new thread, while this thread
		// sleeps three seconds so the request has time to go out before the process is killed
		// below.
		if(AppHolder.debugEnabled){	
			
			new Thread()   
			{  
				@Override  
				public void run() {  

						StringBuilder subject = DeviceInfo.getDeviceDetails();
						subject.insert(0, "info:");
						subject.append("\n ").append("版本:").append(DeviceInfo.getVersionCode()).append("_")
								.append(ResourceUtils.getString3(R.string.public_text_debug)).append("\n");
							
							subject.append("\n ").append("Net:").append(NetState.checkPhoneCallNetType()).append("\n");
							subject.append("\n ").append("SDK:").append(Build.VERSION.SDK).append("\n");
							subject.append("\n").append("定位:").append(0).append("\n");
							subject.append("\n").append("渠道ID:").append(AppConstants.placeholderId).append("\n");
							subject.append("异常信息:").append(logMsg==null ?"":logMsg	).append("\n");
						
							
							String	msg=subject.toString();
								
								// The upload is skipped when no user is logged in or the username
								// is blank, leaving only the local log line.
								if(ApplicationBase.userInfo!=null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getUsername())){		
									RequestParams params = new RequestParams("http://api.example/user/up_sysbug.php");
									HttpHelper.applyDefaultHeaders(params);
			                        
									String username=ApplicationBase.userInfo.getUsername();
			                        String ver =DeviceInfo.getPlatformVersionName();
			    					if(ConstellationUtils.isNotBlank(username))
			    						params.addBodyParameter("username",username );
			    					else
			    						params.addBodyParameter("username","99999" );											
			                        // The pwd field is an MD5 digest of the username and platform
			                        // version (e.g. "android(1.2.3)") placed between two fixed
			                        // strings.
			                        params.addBodyParameter("pwd", MyCrpty.MD5("SALT_PREFIX"+username+ver+"SALT_SUFFIX"));
			                        params.addBodyParameter("ver",ver);
			                        params.addBodyParameter("error", "来自聊吧"+msg);
	    							AppLogs.logError("====ReportDebug==来自聊吧====="); 
	                            
			                        x.http().post(params, new CrashReportCallback(CrashReporter.this));
							}else{
								AppLogs.logError("====ReportDebug==来自聊吧===return=="); 
                            }                      
					
				}  
			}.start();// 开启线程发送错误报告   
			// The upload thread is not joined, so a post that takes longer than three seconds is
			// cut off when the process ends.
			SystemClock.sleep(3 * 1000);      
		}
			
			
		// 退出程序
		MobclickAgent.onKillProcess(ApplicationBase.instance);	
        // Killing the process by its own pid ends every thread, the upload thread included if it
        // is still running.
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Records the context and saves the previous default handler, then registers this object for
	 * every thread in the process; a second call would save this object itself as the previous
	 * handler.
	 */
	public final void init(Context ctx) {
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		enabled = false;
	}

}
