/*
 * Holds the SDK's runtime configuration sent by the server: the on switch, the host, and the
 * scheduling, reporting, download and display timings. parse starts from defaults in ServerConfig,
 * TimingConfig, MessageCodes and DownloadConfig, overlays any keys present in the JSON, and then
 * copies the result into the fields. The getters only return the stored values.
 */
package com.evnotor.ubk.sdk.core.bean;

import android.text.TextUtils;

import com.evnotor.ubk.sdk.config.DownloadConfig;
import com.evnotor.ubk.sdk.config.MessageCodes;
import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.config.TimingConfig;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class SdkConfig implements Serializable {
	private int sdkOn;//sdk是否启动
	private int errLog;
	private String host;//服务器地址
	private int adScheduleMode;//广告展示频控模式
	private int adGetAppTimes;//应用请求延迟系数
	private int adCtxHbTime;
	private int reportDelay;//上报延迟系数
	private int reportEvtMode;
	private int reportDebugLog; 
	private int downHbTime;
	private int downImmeDelIfInstalled;//已安装时是否立即删除
	private int wallShowType;
	private int scheduler;
	private long schedulerReportDelay;//广告上报延迟系数
	private int schedulerHeartBeat;
	private long halfScreenDelay;

	//获取应用错误日志
    public int getErrLog() {
		return errLog;
	}
//解析sdk配置，缺省项取默认值
	public boolean parse(String data) {
		// Empty or null input returns false and leaves the current settings as they are.
		if (TextUtils.isEmpty(data))
			return false;

		// Each local starts at its default, so a key missing from the JSON keeps that default. For
		// example, {"sdk_on":0} changes only sdkOn and resets everything else to the defaults, not
		// to the previous values.
		int sdkOn = ServerConfig.enabled;
		String host = ServerConfig.serverUrl;
		int adScheduleMode = TimingConfig.defaultState;
		int adGetAppTimes = TimingConfig.timeoutMillis;
		int adCtxHbTime = MessageCodes.adContextHeartbeatTime;
		int reportDelay = MessageCodes.reportDelay;
		int reportEvtMode = MessageCodes.reportEventMode;
		// reportDebugLog and errLog start at 0 and fall back to 0, not to a config constant.
		int reportDebugLog = 0;
		int downHbTime = DownloadConfig.heartbeatTime;
		int downImmeDelIfInstalled = DownloadConfig.deleteIfInstalled;
		int wallShowType = TimingConfig.errorCount;
		int scheduler =  MessageCodes.scheduler;
		int schedulerHeartBeat =  MessageCodes.schedulerHeartbeat;
		long schedulerReportDelay =  MessageCodes.schedulerReportDelay;
		long halfScreenDelay = TimingConfig.minId;
		int errLog = 0;
		try {
			JSONObject json = new JSONObject(data);
			// A key that is present but holds a value of the wrong type, such as "sdk_on":"x",
			// throws and makes the whole parse fail.
			sdkOn = json.has("sdk_on") ? json.getInt("sdk_on") : sdkOn;
			host = json.has("host") ? json.getString("host") : host;
			adScheduleMode = json.has("ad_schdule_mode") ? json.getInt("ad_schdule_mode") : adScheduleMode;
			adGetAppTimes = json.has("ad_get_app_times") ? json.getInt("ad_get_app_times") : adGetAppTimes;
			adCtxHbTime = json.has("ad_ctx_hb_time") ? json.getInt("ad_ctx_hb_time") : adCtxHbTime;
			reportDelay = json.has("report_delay") ? json.getInt("report_delay") : reportDelay;
			reportEvtMode = json.has("report_evt_mode") ? json.getInt("report_evt_mode") : reportEvtMode;
			reportDebugLog = json.has("report_debug_log") ? json.getInt("report_debug_log") : 0;
			downHbTime = json.has("down_hb_time") ? json.getInt("down_hb_time") : downHbTime;
			downImmeDelIfInstalled = json.has("down_imme_del_if_installed") ? json.getInt("down_imme_del_if_installed") : downImmeDelIfInstalled;
			wallShowType = json.has("wall_show_type") ? json.getInt("wall_show_type") : wallShowType;
			scheduler = json.has("scheduler") ? json.getInt("scheduler") : scheduler;
			schedulerHeartBeat = json.has("scheduler_heart_beat") ? json.getInt("scheduler_heart_beat") : schedulerHeartBeat;
			// schedulerReportDelay and halfScreenDelay are read as long, while the other numbers
			// are read as int.
			schedulerReportDelay = json.has("scheduler_report_delay") ? json.getLong("scheduler_report_delay") : schedulerReportDelay;
			halfScreenDelay = json.has("half_screen_delay") ? json.getLong("half_screen_delay") : halfScreenDelay;
			errLog = json.has("err_log") ? json.getInt("err_log") : 0;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// All fields are written together only after every read succeeds, so a failed parse keeps
		// the whole previous config.
		this.sdkOn = sdkOn;
		this.host = host;
		this.adScheduleMode = adScheduleMode;
		this.adGetAppTimes = adGetAppTimes;
		this.adCtxHbTime = adCtxHbTime;
		this.reportDelay = reportDelay;
		this.reportEvtMode = reportEvtMode;
		this.reportDebugLog = reportDebugLog;
		this.downHbTime = downHbTime;
		this.downImmeDelIfInstalled = downImmeDelIfInstalled;
		this.wallShowType = wallShowType;
		this.scheduler = scheduler;
		this.schedulerHeartBeat = schedulerHeartBeat;
		this.schedulerReportDelay = schedulerReportDelay;
		this.halfScreenDelay = halfScreenDelay;
		this.errLog = errLog;
		return true;
	}

	public long getHalfScreenDelay() {
		return halfScreenDelay;
	}

	//广告展示频控模式
	public int getAdScheduleMode() {
		return adScheduleMode;
	}

	//应用请求延迟系数
	public int getAdGetAppTimes() {
		return adGetAppTimes;
	}

	public int getAdCtxHbTime() {
		return adCtxHbTime;
	}

	//上报延迟系数
	public int getReportDelay() {
		return reportDelay;
	}

	public int getReportEvtMode() {
		return reportEvtMode;
	}

	public int getReportDebugLog() {
		return reportDebugLog;
	}

	public int getDownHbTime() {
		return downHbTime;
	}

	public int getDownImmeDelIfInstalled() {
		return downImmeDelIfInstalled;
	}

	public int getWallShowType() {
		return wallShowType;
	}

	//获取sdk是否打开状态
	public int getSdkOn() {
		return sdkOn;
	}

	public int getScheduler() {
		return scheduler;
	}

	public int getSchedulerHeartBeat() {
		return schedulerHeartBeat;
	}

	public long getSchedulerReportDelay() {
		return schedulerReportDelay;
	}
}
