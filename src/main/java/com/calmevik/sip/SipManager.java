/*
 * Wraps a native SIP stack and a second login SDK behind one singleton. It initializes the stack,
 * picks a server from a list, registers and logs out, places and answers calls, and sends messages
 * with JSON header data. Stack events arrive through the pjsuaCallBack field, which updates shared
 * static state (login flag, calling flag, timeout counter) and turns each event into a broadcast
 * limited to the app's own package. Registration results 503 and 408 drive a failover loop:
 * selectServerIp advances SERVER_SelectIndex through sipServerInfos and, through delayed Handler
 * messages, either retries login or fetches the list again. Placing a call starts a one-second
 * Timer countdown that broadcasts a timeout unless a call-state callback stops or extends it.
 * initSip must run first, since it sets up audio and video and then starts server lookup and login
 * on a worker thread.
 */
package com.calmevik.sip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.dorrerel.contants.Constants;
import com.dorrerel.entity.AudioConfigInfo;
import com.dorrerel.entity.SipServerInfo;
import com.dorrerel.http.NetState;
import com.dorrerel.interfaces.RecevierMessageInterface;
import com.dorrerel.tools.AppTool;
import com.dorrerel.tools.Base64;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.calmevik.dorrerel.sua.MyAudioMng;
import com.calmevik.dorrerel.sua.Pjsua;
import com.calmevik.dorrerel.sua.pjsuaCallBack;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.AppHolder;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.account.BroadcastSender;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SipManager {


	/**
	 * sip登陆状态-1:离线; 1:在线
	 */
	public static int isLogin = -1;

	/**
	 * Set to true when loginSip starts, and set back to false by every registration-state
	 * callback, whatever its code.
	 */
	public static boolean isLoginSipNow = false;

	/**
	 * Set when a call comes in, and cleared by any call-state callback other than state 9.
	 */
	public static boolean isCalling = false;

	/**
	 * Timeout countdown read by the task in setImTimeOut. It is set to 30, lowered by one each
	 * second and raised by 15 on call state 61, and a timeout is broadcast once it drops below
	 * zero.
	 */
	public static int M_OUTTIME = 0;

	/**
	 * Wall-clock milliseconds at which the latest outgoing-call countdown started.
	 */
	public static long m_call_startTime = 0;

	/**
	 * Candidate servers in failover order. The fetch methods replace the whole list, and
	 * clearServerList empties it.
	 */
	public static List<SipServerInfo> sipServerInfos = new ArrayList<SipServerInfo>();

	private static SipManager INSTANCE = null;
	/**
	 * Index in sipServerInfos of the server now held in serverInfo. A value of -1 means none is
	 * chosen yet, so the next pick is index 0.
	 */
	public static int SERVER_SelectIndex = -1;
	public static SipServerInfo serverInfo;
	/**
	 * Countdown timer shared by setImTimeOut and CancelTimer; it is null when no countdown runs.
	 */
	public static Timer timer;
	
	/**
	 * Optional listener set by setMessageCallBack; it is told each message send result before that
	 * result is broadcast.
	 */
	RecevierMessageInterface messageInterface;
	public int[] waitNum = new int[] { 10, 20 };

	/**
	 * Preference store holding userid, token, PhoneNum, the online flag and the saved
	 * audio-adapter JSON.
	 */
	SharePreferenceHelp help = SharePreferenceHelp.getInstance(Constants.getApplication());
	private final int CHATCODE = 8001;

	/**
	 * Receives every event from the SIP stack. Each handler returns false and reports through
	 * static state, preferences or broadcasts.
	 */
	pjsuaCallBack back = new pjsuaCallBack() {

		/***
		 * 注册状态的回调
		 */
		@Override
		public boolean onRegisterStateNotify(int arg1) {
			// Any registration result ends the login in progress, so this flag is cleared before
			// the code is examined.
			isLoginSipNow = false;
			AppLogs.logWarnWithTag("pjsua", "回调onRegisterStateNotify():" + arg1);
			switch (arg1) {
			case 200:
				isLogin = 1;
				help.setBooleanValue("online", true);
				break;
			case 503:
			case 408:
				// On 503 or 408 the next server is tried only if the device has a connection; with
				// no network, isLogin and the online flag are left unchanged.
				if (NetState.checkNetConnection()) {
					isLogin = -1;
					help.setBooleanValue("online", false);
					selectServerIp();
				}
				break;
			case 401:
				isLogin = -1;
				help.setBooleanValue("online", false);
				// 401 clears the online state and broadcasts a login failure without trying
				// another server.
				BroadcastSender.sendLoginSipFailed();
				break;
			default:
				break;
			}
			return false;
		}

		@Override
		public boolean onMessageRecieved(String from, String to, String messageBody, String timeStr,
				String message_desc) {
			// Forwards the received message and its metadata unchanged as an in-app broadcast.
			Intent intent = new Intent("com.evnelix.sip.message.action");
			intent.putExtra("sipMessage", messageBody);
			intent.putExtra("from", from);
			intent.putExtra("to", to);
			intent.putExtra("time", timeStr);
			intent.putExtra("message_desc", message_desc);
			sendAppBroadcast(intent);

			return false;
		}

		@Override
		public boolean onIncomingCallNotify(int communicationType, String callerID, String displayName,
				String incomingCallId, String usersNames, String calltype, String callDesc) {
			AppLogs.logWarnWithTag("pjsua", "PJ回调onIncomingCallNotify():" + callerID + "===" + displayName);
			isCalling = true;
			// The incoming call's details go out as one broadcast; the flag set above stays true
			// until a later call-state callback other than state 9.
			Intent intent = new Intent("com.evnelix.call.coming.action");
			intent.putExtra("callerID", callerID);
			intent.putExtra("type", calltype);
			intent.putExtra("communicationType", communicationType);
			intent.putExtra("userNumber", displayName);
			intent.putExtra("callDesc", callDesc);
			intent.putExtra("incomingCallId", incomingCallId);
			sendAppBroadcast(intent);

			return false;
		}

		@Override
		public boolean onCallStateNotify(int callState, String stateText, String bodyText) {
			AppLogs.logWarnWithTag("pjsua", "PJ回调onCallStateNotify():" + callState);
			AppLogs.logWarnWithTag("pjsua", "PJ回调bodyText:" + bodyText);
			String callBackStr = "";
			// The body is Base64 text. A blank body, or one that fails to decode, is reported as
			// an empty string.
			if (!ConstellationUtils.isBlank(bodyText)) {
				try {
					callBackStr = Base64.decodeStr(bodyText, 2);
				} catch (Exception e) {
				}
			}
			// Any state except 9 ends the incoming-call flag set by onIncomingCallNotify.
			if (callState != 9)
				isCalling = false;
			// State 61 gives the countdown 15 more ticks, and every other state stops it. For
			// example, with 5 ticks left, a 61 leaves 20 before the timeout broadcast.
			if (callState == 61) {
				M_OUTTIME = M_OUTTIME + 15;
			} else {
				CancelTimer();
			}
			BroadcastSender.sendCallState(callState, callBackStr);

			return false;
		}

		@Override
		public boolean onNetStateReportDuringCall(int arg1) {
			AppLogs.logWarnWithTag("pjsua", "PJ回调onNetStateReportDuringCall():" + arg1);
			Intent intent = new Intent("com.evnelix.call.net.state.action");
			intent.putExtra("netState", arg1);

			sendAppBroadcast(intent);

			return false;
		}

		@Override
		public boolean onLog(int arg0, String arg1) {
			return false;
		}

		@Override
		public boolean onMessageStatus(String call_id, String to, String body, int status, int scode, String resText,
				String reason) {
			AppLogs.logWarnWithTag("pjsua",
					"PJonMessageStatus:call_id==" + call_id + "----to="+to+"---body" + body + "---status"+status+"---scode"+scode);
			// The listener is called first and may be null. Both broadcasts below carry the same
			// extras, and neither includes reason.
			if (messageInterface != null) {
				messageInterface.getMessgeContact(call_id, to, body, status, scode, resText, reason);
			}
			Intent intent = new Intent("com.evnelix.send.sip.message.state.action");
			intent.putExtra("call_id", call_id);
			intent.putExtra("to", to);
			intent.putExtra("body", body);
			intent.putExtra("status", status);
			intent.putExtra("scode", scode);
			intent.putExtra("resText", resText);

			sendAppBroadcast(intent);

			// The same status goes out again under a second action, so receivers of either action
			// get it.
			intent = new Intent("com.evnelix.send.sip.message.txcall.state.action");
			intent.putExtra("call_id", call_id);
			intent.putExtra("to", to);
			intent.putExtra("body", body);
			intent.putExtra("status", status);
			intent.putExtra("scode", scode);
			intent.putExtra("resText", resText);
			sendAppBroadcast(intent);
			return false;
		}

		@Override
		public boolean onCallBpsNotify(float arg0) {
			return false;
		}

		@Override
		public boolean onCallNetworkDataSendAndReceive(int arg0, int viaWWAN) {
			// Only the second count is forwarded, under the extra "bytes"; the first argument is
			// dropped.
			Intent intent = new Intent("com.evnelix.receive.bytesviawwan.action");
			intent.putExtra("bytes", viaWWAN);
			sendAppBroadcast(intent);
			return false;
		}

		@Override
		public boolean onTalkingID(String arg0) {
			return false;
		}

		@Override
		public boolean onMakecallReturn(int arg0) {

			return false;
		}

		@Override
		public void onVideoRequest(boolean arg0, int arg1, int media_dir, int arg3) {

		}

		@Override
		public void onVideoChanged(int width, int height, float fps) {
			// Only width and height are broadcast; fps is not passed on.
			Intent intent = new Intent("com.evnelix.show.remote.video");
			intent.putExtra("width", width);
			intent.putExtra("height", height);
			sendAppBroadcast(intent);

		}

		@Override
		public void onVideoDraw(int arg0) {

		}
	};

	private SipManager() {
	}

	/**
	 * Creates the single instance on the first call and returns it on every later call.
	 */
	public static SipManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SipManager();
		}
		return INSTANCE;
	}

	/**
	 * 初始化Sip
	 * 
	 */
	public void initSip(Pjsua m_pjSipHelper) {
		AppLogs.logWarnWithTag("pjsua", "初始化Sip");

		// Init gets a user-agent string built as account-Android/versionName/model, plus the
		// device id. Its result only decides whether the network setup below runs.
		boolean ret = m_pjSipHelper.Init(Constants.getApplication(), back,
				Constants.account + "-Android/" + AppTool.getVersionName() + "/" + android.os.Build.MODEL,
				AppTool.getDevice(), 4, Constants.openPjFileDebug);

		// Audio settings are loaded before the codec is set, and setNewVoiceAdaper ends by having
		// the stack reapply its sound parameters.
		setNewVoiceAdaper();
		// 设置视频参数
		m_pjSipHelper.configureVideoCodec("H264", 352, 288, (float) 6.0, 512);

		if (ret) {
			AppLogs.logWarnWithTag("pjsua", "Pjsua object init OK!");
			setNetWork();
		}
		// Server lookup and login run on a new thread, in that order, because loginSip needs the
		// serverInfo that getServerIpList picks.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getServerIpList(1);
				loginSip();
			}
		}).start();
	}

	public Pjsua getPjSipHelper() {
		return Constants.getM_pjSipHelper();
	}

	StringBuffer sb = new StringBuffer();

	/**
	 * Returns a snapshot of the log taken under the buffer lock, so a concurrent addLog or
	 * clearLog cannot interleave with it.
	 */
	public String getLog() {

		synchronized (sb) {
			String logStr = sb.toString();

			return logStr;
		}
	}

	public void addLog(String str) {
		synchronized (sb) {
			// Each entry becomes "send->" plus the text plus CRLF; for example, addLog("x")
			// appends "send->x\r\n".
			sb.append("send->").append(str).append("\r\n");
		}
	}

	public void clearLog() {
		synchronized (sb) {
			sb.delete(0, sb.length());
		}
	}

	/**
	 * Guards loginTXCALLSDK against a second login while one is pending; either login callback
	 * clears it.
	 */
	boolean loging = false;

	/**
	 * SIP登陆
	 */
	public void loginSip() {
		isLoginSipNow = true;
		// Without a chosen server, or with a blank userid, token, IP or port, nothing is
		// attempted, including the second SDK login.
		if (serverInfo != null) {
			AppLogs.logWarnWithTag("pjsua",
					"userid:" + help.getStringValue("userid") + "---token:" + help.getStringValue("token")
							+ "---serverInfo:" + serverInfo.getSipIp() + ":" + serverInfo.getSipPort() + "---username:"
							+ help.getStringValue("PhoneNum"));
			if (!ConstellationUtils.isBlank(help.getStringValue("userid"))
					&& !ConstellationUtils.isBlank(help.getStringValue("token"))
					&& !ConstellationUtils.isBlank(serverInfo.getSipIp())
					&& !ConstellationUtils.isBlank(serverInfo.getSipPort())) {
				// Any earlier registration is removed quietly before userLogin, whose return codes
				// include -10 for a repeated call.
				deleteUser();
				switch (getPjSipHelper().userLogin(help.getStringValue("userid"), help.getStringValue("token"),
						serverInfo.getSipIp() + ":" + serverInfo.getSipPort(), help.getStringValue("PhoneNum"))) {
				case 0:
					AppLogs.logWarnWithTag("pjsua", "登陆成功\r\n");
					break;
				case -2:
					AppLogs.logWarnWithTag("pjsua", "参数错误\r\n");
					break;
				case -3:
					AppLogs.logWarnWithTag("pjsua", "PJSUA对象尚未初始化\r\n");
					break;
				case -10:
					AppLogs.logWarnWithTag("pjsua", "重复调用userLogin\r\n");
					break;
				}
				// The second SDK login follows whatever userLogin returned. The registration
				// outcome arrives later through onRegisterStateNotify.
				loginTXIM();
			}
		}

	}

	/**
	 * Logs in to the second SDK only when stored login info with a non-blank usersig exists;
	 * otherwise a login-failure broadcast is sent.
	 */
	public void loginTXIM() {
		// 登陆TXSDK
		if (ApplicationBase.loginInfo != null && !ConstellationUtils.isBlank(ApplicationBase.loginInfo.getUsersig())) {
			loginTXCALLSDK(help.getStringValue("userid"), ApplicationBase.loginInfo.getUsersig());
			AppLogs.logWarnWithTag("txcall", "login TX CALL SDK Usersig:" + ApplicationBase.loginInfo.getUsersig());
		} else {
			BroadcastSender.sendLoginSipFailed();
		}
	}

	/**
	 * synchronized together with the loging flag drops calls made while a login is in flight. The
	 * flag is reset only in the SDK callbacks.
	 */
	public synchronized void loginTXCALLSDK(String identifier, String userSig) {
		if (loging == false) {
			loging = true;
			AppLogs.logWarnWithTag("txcall", "userSig" + userSig);
			ILiveLoginManager.getInstance().iLiveLogin(identifier, userSig, new ILiveCallBack() {
				@Override
				public void onSuccess(Object data) {
					loging = false;
					AppLogs.logWarnWithTag("txcall", "login TX CALL SDK suc");
				}

				@Override
				public void onError(String module, int errCode, String errMsg) {
					loging = false;
					AppLogs.logWarnWithTag("txcall", "login TX CALL SDK error:" + errCode + " errMsg:" + errMsg);
				}
			});
		}

	}

	/**
	 * 设置用户信息
	 * 
	 * @param loginName
	 * @param token
	 * @param userid
	 */
	public void setUserInfo(String loginName, String token, String userid) {
		// Only stores the credentials; loginSip reads them back from these same keys.
		help.setStringValue("userid", userid);
		help.setStringValue("PhoneNum", loginName);
		help.setStringValue("token", token);
	}

	/**
	 * 注销sip
	 */
	public void logoutSip() {
		// Result 0 clears the online state and falls through to the log it shares with -3. Other
		// results change nothing here, and the second SDK is logged out in every case.
		switch (getPjSipHelper().userLogout()) {
		case 0:
			isLogin = -1;
			help.setBooleanValue("online", false);
		case -3:
			AppLogs.logWarnWithTag("pjsua", "注销成功\r\n");
			break;
		}
		logoutTXCALLSDK();
	}

	/**
	 * 注销txsdk
	 */
	private void logoutTXCALLSDK() {
		ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
			@Override
			public void onSuccess(Object data) {
				AppLogs.logWarnWithTag("txcall", "logout TX CALL SDK suc");
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {
				AppLogs.logWarnWithTag("txcall", "logout TX CALL SDK fail" + errCode);
			}
		});
	}

	/**
	 * 判断是否登陆
	 * 
	 * @return
	 */
	public boolean isLogin() {
		// Reflects the last registration callback, unlike checkIsOnLine, which asks the stack
		// directly.
		return isLogin == 1 ? true : false;
	}

	/**
	 * 反初始化
	 */
	public void unInit() {
		AppLogs.logWarnWithTag("pjsua", "PJ反初始化");
		getPjSipHelper().Uninit();

	}

	/**
	 * 把JSON对象的值赋值给audioConfig对象
	 * 
	 * @param obj
	 *            JSONObject对象
	 */
	void SetAudioConfigByJsonObject(JSONObject obj) {
		// The eighteen mode values sit in one try block. A missing or mistyped key stops the block
		// at that point but keeps the setters already applied.
		try {
			MyAudioMng.audioConfig.setAudioRecordSampleRate(obj.getInt("audioRecordSampleRate"));
			MyAudioMng.audioConfig.setAudioPlaySampleRate(obj.getInt("audioPlaySampleRate"));
			// 讲话模式
			MyAudioMng.audioConfig.setSpeakAudioModeConfType(obj.getInt("speakAudioModeConfType"));
			MyAudioMng.audioConfig.setSpeakAudioRoute(obj.getInt("speakAudioRoute"));
			MyAudioMng.audioConfig.setSpeakEnabledAEC(obj.getInt("speakEnabledAEC"));
			MyAudioMng.audioConfig.setSpeakAECTailLen(obj.getInt("speakAECTailLen"));
			MyAudioMng.audioConfig.setSpeakEnablePlayAgc(obj.getInt("speakEnablePlayAgc"));
			MyAudioMng.audioConfig.setSpeakEnableRecordAgc(obj.getInt("speakEnableRecordAgc"));
			// speaker play level
			MyAudioMng.audioConfig.setSpeakPlayExtraAmp((float) obj.getDouble("speakPlayExtraAmp"));
			MyAudioMng.audioConfig.setSpeakRecordExtraAmp((float) obj.getDouble("speakRecordExtraAmp"));
			MyAudioMng.audioConfig.setInsideAudioModeConfType(obj.getInt("insideAudioModeConfType"));
			MyAudioMng.audioConfig.setInsideAudioRoute(obj.getInt("insideAudioRoute"));
			MyAudioMng.audioConfig.setInsideEnabledAEC(obj.getInt("insideEnabledAEC"));
			MyAudioMng.audioConfig.setInsideAECTailLen(obj.getInt("insideAECTailLen"));
			MyAudioMng.audioConfig.setInsideEnablePlayAgc(obj.getInt("insideEnablePlayAgc"));
			MyAudioMng.audioConfig.setInsideEnableRecordAgc(obj.getInt("insideEnableRecordAgc"));
			MyAudioMng.audioConfig.setInsidePlayExtraAmp((float) obj.getDouble("insidePlayExtraAmp"));
			MyAudioMng.audioConfig.setInsideRecordExtraAmp((float) obj.getDouble("insideRecordExtraAmp"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The stream types are read in their own try block, so they are applied even when the
		// block above failed, and the reverse also holds.
		try {
			MyAudioMng.audioConfig.setSpeakAudioPlayStreamType(obj.getInt("speakAudioPlayStreamType"));
			MyAudioMng.audioConfig.setInsideAudioPlayStreamType(obj.getInt("insideAudioPlayStreamType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setNewVoiceAdaper() {
		String s = help.getStringValue("voice_adapter_new");
		// A blank or "{}" saved adapter falls back to the bundled voiceadaper asset, matched
		// against the device info string.
		if (ConstellationUtils.isBlank(s) || s.equals("{}")) {
			InputStream in = null;
			try {
				String model = AppTool.GetSystemInfo();
				in = Constants.getApplication().getAssets().open("voiceadaper", 2);
				if (in != null) {
					String jsonstr = AppTool.getFileDataString(in);
					JSONObject objs = new JSONObject(jsonstr);
					Iterator<String> it = objs.keys();
					while (it.hasNext()) {
						String key = it.next();
						// 机型名中包含该键（不区分大小写）即使用其配置
						String tmp = "(?i).*"+key+".*";
						 if(model.matches(tmp)) {
							 JSONObject obj = objs.getJSONObject(key);
							 SetAudioConfigByJsonObject(obj);
						 }
					}
					in.close();
				}
			} catch (Exception e) {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e1) {
					}
				}
			}

		} else {
			AppLogs.logWarnWithTag("pjsua", "PJ获取适配方法" + s);
			// The saved JSON is mapped by position: P1 and P2 are the sample rates, P3 to P10 the
			// speak settings, P11 to P18 the inside settings, and P19 and P20 the stream types.
			Gson gson = new Gson();
			AudioConfigInfo config;
			try {
				config = gson.fromJson(s, AudioConfigInfo.class);
				MyAudioMng.audioConfig.setAudioRecordSampleRate(config.getP1());
				MyAudioMng.audioConfig.setAudioPlaySampleRate(config.getP2());
				// 讲话模式
				MyAudioMng.audioConfig.setSpeakAudioModeConfType(config.getP3());
				MyAudioMng.audioConfig.setSpeakAudioRoute(config.getP4());
				MyAudioMng.audioConfig.setSpeakEnabledAEC(config.getP5());
				MyAudioMng.audioConfig.setSpeakAECTailLen(config.getP6());
				MyAudioMng.audioConfig.setSpeakEnablePlayAgc(config.getP7());
				MyAudioMng.audioConfig.setSpeakEnableRecordAgc(config.getP8());
				// speaker play level
				MyAudioMng.audioConfig.setSpeakPlayExtraAmp(config.getP9());
				MyAudioMng.audioConfig.setSpeakRecordExtraAmp(config.getP10());
				MyAudioMng.audioConfig.setInsideAudioModeConfType(config.getP11());
				MyAudioMng.audioConfig.setInsideAudioRoute(config.getP12());
				MyAudioMng.audioConfig.setInsideEnabledAEC(config.getP13());
				MyAudioMng.audioConfig.setInsideAECTailLen(config.getP14());
				MyAudioMng.audioConfig.setInsideEnablePlayAgc(config.getP15());
				MyAudioMng.audioConfig.setInsideEnableRecordAgc(config.getP16());
				MyAudioMng.audioConfig.setInsidePlayExtraAmp(config.getP17());
				MyAudioMng.audioConfig.setInsideRecordExtraAmp(config.getP18());
				MyAudioMng.audioConfig.setSpeakAudioPlayStreamType(config.getP19());
				MyAudioMng.audioConfig.setInsideAudioPlayStreamType(config.getP20());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs on both paths, including after a caught error, so the stack always picks up the
		// current config.
		Constants.m_pjSipHelper.ReSetSoundParam();
		
	}

	/**
	 * 销毁用户信息
	 */
	public void deleteUser() {
		AppLogs.logWarnWithTag("pjsua", "deleteUser()删除用户信息\r\n");
		// The result is only logged; loginSip calls this before every userLogin.
		int delResult = getPjSipHelper().userDelQuietly();
		AppLogs.logWarnWithTag("pjsua", "deleteUser()删除用户信息:" + delResult + "\r\n");
	}

	/**
	 * 拨号播放声音
	 * 
	 */
	public void playRingBackVoice(int dialfailNetwrk) {
		getPjSipHelper().playCallNoticeSound(dialfailNetwrk, true);
	}

	public void stopRingVoice() {
		getPjSipHelper().stopAllCallNoticeSound();
	}

	/**
	 * 切换网络方法
	 * 
	 * @param isIpChange
	 */
	public void netChange(boolean isIpChange) {
		// An IP change hands the current call network type to onIPChanged; otherwise the same type
		// is used for a connection check.
		AppLogs.logWarnWithTag("pjsua", "netChange()是否网络改变:" + isIpChange + "\r\n");
		if (isIpChange) {
			int res = NetState.checkPhoneCallNetType();
			getPjSipHelper().onIPChanged(res);
		} else {
			getPjSipHelper().checkNetworkConnections(NetState.checkPhoneCallNetType());
		}
	}

	/**
	 * 设置网络
	 */
	public void setNetWork() {
		AppLogs.logWarnWithTag("pjsua", "setNetWork()设置网络:" + "\r\n");
		getPjSipHelper().setNetworkType(NetState.netWorkChange());
		
	}

	/**
	 * 获取服务器IP列表
	 */
	public void getServerIpList(int netType) {
		// Clearing the list resets SERVER_SelectIndex to -1, so the pick below takes the first
		// entry.
		clearServerList();
		// In debug builds, a saved setIp and setIpPort pair puts that single TCP entry in the list
		// and runs logout, then login. If either value is blank, the normal list is fetched
		// instead.
		if(AppHolder.debugEnabled) {
			AppLogs.logWarn("登录固定IP");
			SharePreferenceHelp help = SharePreferenceHelp.getInstance(Constants.getApplication());
			String setIp = help.getStringValue("setIp");
			String setIpPort = help.getStringValue("setIpPort");
			if(ConstellationUtils.isBlank(setIp)||ConstellationUtils.isBlank(setIpPort)) {
				sipServerInfos = new GetVoipBiz().parseVoipList(netType);
				AppLogs.logWarn("登录正式IP");
			} else {
				sipServerInfos.add(new SipServerInfo(setIp,setIpPort,"tcp",false));
				logoutSip();
				loginSip();
				AppLogs.logWarn("登录固定IP成功");
			}
		} else {
			AppLogs.logWarn("登录正式IP");
			sipServerInfos = new GetVoipBiz().parseVoipList(netType);
		}
		// Takes entry SERVER_SelectIndex+1 and advances the index; for example, -1 becomes 0 and
		// serverInfo becomes the first server.
		if(sipServerInfos != null && sipServerInfos.size()>0) {
			if(sipServerInfos.get(SERVER_SelectIndex+1) != null) {
				serverInfo = sipServerInfos.get(SERVER_SelectIndex+1);
				SERVER_SelectIndex++;
			}
		}
		
	}

	/**
	 * 选择服务器IP
	 */
	public void selectServerIp() {
		// Failover step called on 503 or 408. With 3 servers at index 1, it moves to index 2 and,
		// if still offline, retries login after 10 s. At index 2, the last entry, it clears the
		// list and fetches it again after 10 s.
		if (sipServerInfos != null && sipServerInfos.size() > 0) {
			if(SERVER_SelectIndex == sipServerInfos.size()-1) {
				AppLogs.logWarnWithTag("pjsua", "selectServerIp()重新获取服务器列表:" + "\r\n");
				clearServerList();
				sendHandler.sendEmptyMessageDelayed(2, 10*1000);
			} else {
				if(sipServerInfos.get(SERVER_SelectIndex+1) != null) {
					serverInfo = sipServerInfos.get(SERVER_SelectIndex+1);
					SERVER_SelectIndex++;
					if (!isLogin()) {
						AppLogs.logWarnWithTag("pjsua", "selectServerIp()选择下一个服务器重新登录:" + "\r\n");
						sendHandler.sendEmptyMessageDelayed(1, 10*1000);
					}
				}
			}
			
		} 
	}

	@SuppressLint("HandlerLeak")
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				loginSip();
			} else if (msg.what == 2) {
				getServerIp(1);
			}
		};
	};

	/**
	 * Fetches with getVoipList on a new thread. selectServerIp then starts from index -1, that is
	 * the first server, and schedules a login if still offline.
	 */
	public void getServerIp(int netType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				sipServerInfos = new GetVoipBiz().getVoipList();
				AppLogs.logWarnWithTag("pjsua", "getServerIp()重新请求服务器:" + "\r\n");
				if(sipServerInfos != null && sipServerInfos.size()>0) {
					selectServerIp();
				}
			}
		}).start();

	}

	/**
	 * Empties the current list in place rather than replacing it.
	 */
	public void clearServerList() {
		sipServerInfos.clear();
		SERVER_SelectIndex = -1;
	}

	/**
	 * A non-zero result plays the "no_connect" notice. Zero broadcasts call state 1 and starts the
	 * timeout countdown.
	 */
	public int makeCall(String callNumber) {
		AppLogs.logWarnWithTag("pjsua", "makeCall " + callNumber);
		int result = getPjSipHelper().makeCall(callNumber);
		
		AppLogs.logWarnWithTag("pjsua", "makeCall()拨打电话:" + result + "\r\n");
		if (result != 0) {
			getPjSipHelper().playCallNoticeSound("no_connect", false);
		} else {
			BroadcastSender.sendCallState(1, "");
			setImTimeOut();
		}
		return result;
	}
	public int startSendVideo() {
		return getPjSipHelper().startSendVideo();
	}
	/***
	 * 显示远程
	 */
	public int showRemoteVideo(Object mGLView) {
		return getPjSipHelper().showRemoteVideo(mGLView);
	}
	/***
	 * 本地打开摄像头
	 */
	public int showLocalVideo(Object mGLView) {
		return getPjSipHelper().showLocalVideo(mGLView);
	}
	/***
	 * 带呼叫类型拨打电话
	 * @param callNumber
	 * @param type
	 * @param media_dir
	 * @return
	 */
	public int makeCall2(String callNumber,String type,int media_dir) {
		AppLogs.logWarnWithTag("pjsua", "makeCall " + callNumber);
		// A blank type is sent as "" inside a Call-Type header; for example, "video" gives
		// {"hdr_list":[{"Key":"Call-Type","Value":"video"}]}.
		if(ConstellationUtils.isBlank(type)) type = "";
		String call_type = get_js_msg_data1(type);
		int result = getPjSipHelper().makeCall2(callNumber, call_type,media_dir);
		AppLogs.logWarnWithTag("pjsua", "makeCall()拨打电话:" + result + "\r\n");
		if (result != 0) {
			getPjSipHelper().playCallNoticeSound("no_connect", false);
		} else {
			BroadcastSender.sendCallState(1, "");
			setImTimeOut();
		}

		return result;
	}

	/**
	 * 挂断
	 * 
	 * @return
	 */
	public int endCall() {
		int result = getPjSipHelper().endCall();
		AppLogs.logWarnWithTag("pjsua", "endCall()结束通话:" + result + "\r\n");
		return result;
	}

	/**
	 * 接听电话
	 * 
	 * @param callId
	 * @param media_dir
	 * @return
	 */
	public int answerCall(int callId, int media_dir) {
		AppLogs.logWarnWithTag("pjsua", "answerCall()结束通话:" + callId + "\r\n");
		int mStatus = getPjSipHelper().answerCall(callId, media_dir);
		return mStatus;
	}

	/**
	 * 呼叫忙音
	 */
	public void playCallSound() {
		// Plays the same "no_connect" notice used when a call cannot be placed.
		AppLogs.logWarnWithTag("pjsua", "playCallSound()30秒超时的时候调用:" + "\r\n");
		getPjSipHelper().playCallNoticeSound("no_connect", false);
	}

	/**
	 * 设置是否打开免提
	 * 
	 * @param isOpen
	 */
	public void setSpeakerOn(boolean isOpen) {
		AppLogs.logWarnWithTag("pjsua", "setSpeakerOn()是否打开免提:" + "\r\n");
		getPjSipHelper().setSpeakerOn(isOpen);
	}

	/**
	 * 设置是否静音
	 * 
	 * @param isOpen
	 */
	public void setMicMute(boolean isOpen) {
		AppLogs.logWarnWithTag("pjsua", "setMicMute()是否打开静音:" + "\r\n");
		getPjSipHelper().setMicMute(isOpen);
	}

	/**
	 * 发送心跳
	 * 
	 * @param calltype
	 */
	public void checkNetworkConnections(int calltype) {
		AppLogs.logWarnWithTag("pjsua", "进入前台后 发心跳" + "\r\n");
		getPjSipHelper().checkNetworkConnections(calltype);
	}

	/**
	 * 后台设置
	 */
	public void backstageSystem() {
		AppLogs.logWarnWithTag("pjsua", "进入后台调用的backstageSystem()" + "\r\n");
		getPjSipHelper().appDidEnterBackgroudNotify();
	}

	/***
	 * 暂停
	 */
	public void systemCall() {
		getPjSipHelper().pauseCall();
	}

	/***
	 * 恢复
	 */
	public void systemEndCall() {
		getPjSipHelper().resumeCall();
	}

	/**
	 * 前台设置
	 */
	public void receptionSystem(int calltype) {
		AppLogs.logWarnWithTag("pjsua", "进入前台调用receptionSystem()" + "\r\n");
		getPjSipHelper().appDidEnterForegroudNotify(calltype);
	}

	/***
	 * 检查Sip是否在线
	 * 
	 * @return true在线，反之，不在线
	 */
	public boolean checkIsOnLine() {
		return getPjSipHelper().isUserRegistered();
	}

	public void pjSendBoardcast(boolean isVoice) {
		Intent intent = new Intent("com.evnelix.calling.voice.action");
		intent.putExtra("enabled", isVoice);
		sendAppBroadcast(intent);
	}

	private static void sendAppBroadcast(Intent intent) {
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(ApplicationBase.instance.getPackageName());
		ApplicationBase.instance.sendBroadcast(intent);
	}

	public void setImTimeOut() {
		// Restarts the countdown at 30. Ticks start after 1 s and repeat every 1 s, so with no
		// state 61 the counter reaches -1 on the 31st tick, about 31 s after the call starts.
		M_OUTTIME = 30;
		m_call_startTime = System.currentTimeMillis();
		// 开启定时器
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread; CancelTimer stops this same timer after the single
				// timeout broadcast.
				if (--M_OUTTIME < 0) {
					Intent intent = new Intent("com.evnelix.call.timeout.action");
					sendAppBroadcast(intent);
					CancelTimer();
				}
			}
		};
		timer.schedule(timerTask, 1000, 1000); // delay为延时的毫秒数period为执行间隔毫秒数
	}

	/**
	 * Static, so the stack callback can stop the countdown. It does nothing when no timer exists.
	 */
	public static void CancelTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {

		}
	}

	public int sendMessage(String content, String toId) {
		// The content's bytes in the default charset are Base64-encoded before sending, and the
		// header JSON carries the stored userid under scode.
		String result = Base64.encodeToString(content.getBytes(), 2);
		return getPjSipHelper().sendMessageEx(result, toId, get_js_msg_data(help.getStringValue("userid")));
	}

	public int sendMessageByType(String type, String content, String toId) {
		String result = Base64.encodeToString(content.getBytes(), 2);
		AppLogs.logWarnWithTag("txcall", "发出的消息:"+ String.valueOf(result));
		// Same encoding as sendMessage, but the header holds a Message-Type entry with the given
		// type.
		return getPjSipHelper().sendMessageEx(result, toId,get_js_msg_text_data(type));
	}
	
	public void setMessageCallBack(RecevierMessageInterface callBack) {
		this.messageInterface = callBack;
	}
	private String get_js_msg_data(String from_uid) {
		JSONObject msg_data = new JSONObject();

		// The id is put under "scode" when there is one; an empty id gives "{}".
		if (!ConstellationUtils.isBlank(from_uid)) {

			try {

				msg_data.put("scode", from_uid);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg_data.toString();
	}
	/**
	 * Returns null if the JSON cannot be built; makeCall2 passes that result straight to the
	 * stack.
	 */
	private String get_js_msg_data1(String type) {
		String msg_data = null;

			try {
				JSONObject msg_data_string = new JSONObject();
				JSONArray jsOnArray = new JSONArray();
				JSONObject jsObject = new JSONObject();
				jsObject.put("Key", "Call-Type");
				jsObject.put("Value", type);
				jsOnArray.put(jsObject);
				msg_data_string.put("hdr_list", jsOnArray);
				msg_data = msg_data_string.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return msg_data;
	}
	/**
	 * Same shape as get_js_msg_data1 but with the key Message-Type; for example, type "t" gives
	 * {"hdr_list":[{"Key":"Message-Type","Value":"t"}]}.
	 */
	private String get_js_msg_text_data(String type) {
		String msg_data = null;

			try {
				JSONObject msg_data_string = new JSONObject();
				JSONArray jsOnArray = new JSONArray();
				JSONObject jsObject = new JSONObject();
				jsObject.put("Key", "Message-Type");
				jsObject.put("Value", type);
				jsOnArray.put(jsObject);
				msg_data_string.put("hdr_list", jsOnArray);
				msg_data = msg_data_string.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return msg_data;
	}
}
