/*
 * Java face of a native calling engine: a static block loads three native libraries, and most
 * methods here are native declarations. Init stores the callback, initializes MyAudioMng, creates
 * the notice-sound folder, then passes that folder to the native InnerInit. Call Init first,
 * because playCallNoticeSound needs the context and folder it stores. ReSetSoundParam,
 * setRecordParam and setPlayParam read MyAudioMng.audioConfig and push audio settings to native
 * code. The static speakerOnFlag, shared by all instances, picks speaker or earpiece values in
 * each of them.
 */
package com.calmevik.dorrerel.sua;

import android.content.Context;
import android.media.AudioManager;

import com.dorrerel.contants.Constants;
import com.dorrerel.tools.AppLogs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Pjsua {

	/**
	 * Tag used for every AppLogs call in this class.
	 */
	private static String logTag = "VHua";
	
	/**
	 * Result codes: 0 is success and every failure is negative, grouped as general (-1 to -3),
	 * account (-10 to -15) and call (-30 to -36).
	 */
	public static final int PJSUA_E_NO_ERROR				=	0;			//无错
	public static final int PJSUA_E_UNKNOW_ERROR			=	-1;			//未知错误
	public static final int PJSUA_E_INVALID_PARAM			=	-2;			//参数错误
	public static final int PJSUA_E_UNINITIALIZED			=	-3;			//未初始化
	
	public static final int PJSUA_E_EXCESSIVE_USER_INFO		=	-10;		//超限的帐户信息
	public static final int PJSUA_E_LACKOF_USER_INFO		=	-11;		//缺少帐户信息
	public static final int PJSUA_E_ADD_USER_FAILED			=	-12;		//添加帐户失败
	public static final int PJSUA_E_DEL_USER_FAILED			=	-13;		//删除帐户失败
	public static final int PJSUA_E_USER_UNREGISTERED		=	-14;		//本地未注册到服务器
	public static final int PJSUA_E_USER_BUSY				=	-15;		//对方通话中
	
	public static final int PJSUA_E_MAKING_CALL				=	-30;		//内部忙-起呼期间
	public static final int PJSUA_E_MAKE_CALL_FAILED		=	-31;		//起呼失败
	public static final int PJSUA_E_NO_PROCESSING_CALL		=	-32;		//没有要处理的振铃或通话呼叫
	public static final int PJSUA_E_NO_PROPER_CALL_TO_ANSWER=	-33;		//无恰当的振铃呼叫可供接听
	public static final int PJSUA_E_ANSWER_CALL_FAILED		=	-34;		//接听来电失败
	public static final int PJSUA_E_END_CALL_TIME_OUT		=	-35;		//结束通话超时
	public static final int PJSUA_E_END_CALL_FAILED			=	-36;		//结束通话失败

	
	//indicate the net state changed
	public static final int NETWORK_TYPE_NONE				=	0;			//无网络
	public static final int NETWORK_TYPE_WIFI				=	1;			//WIFI网络
	public static final int NETWORK_TYPE_3G_ON				=	2;			//3G网络--流量包开启
	public static final int NETWORK_TYPE_3G_OFF				=	3;			//3G网络--流量包关闭
	public static final int NETWORK_TYPE_2G					=	4;			//2G网络

	//call state messages
	public static final int CALL_STATE_IDLE						=	0;
	/**
	 * Values 1–12, 51–52 and 71–75 match the states listed on pjsuaCallBack.onCallStateNotify; 13,
	 * 14, 61 and 101 are not in that list, so a handler written from that list will not expect
	 * them.
	 */
	public static final int CALL_STATE_START					=	1;
	public static final int CALL_STATE_ALL_MEMBER_LOWER_VERSION =   13;
	
	public static final int CALL_STATE_SERVER_BUSY				=	2;			//服务器繁忙
	public static final int CALL_STATE_CALLEE_OFF_LINE			=	3;			//被叫不在线,离线中
	public static final int CALL_STATE_CALLEE_CANNOT_CONNECT	=	4;			//无法连接被叫,被屏蔽
	public static final int CALL_STATE_CALLEE_BUSY				=	5;			//被叫忙碌中
	public static final int CALL_STATE_CALLEE_REFUSED			=	6;			//被叫拒绝
	public static final int CALL_STATE_RINGING			        =   7;           //被叫电话振铃中
	public static final int CALL_STATE_CALLEE_NO_RESPONSE		=	8;			//无应签，连接过程超时

	public static final int CALL_STATE_BUILT					=	9;			//建链中
	public static final int CALL_STATE_END						=	10;			//结束通话,挂断
	public static final int CALL_STATE_FAILED_WITH_OTHER_ERR	=	11;			//其他错误导致通话失败
	public static final int CALL_STATE_REFUSED_BY_CLIENT_CONF	=	12;			//客户参数配置导致呼叫失败
	public static final int CALL_STATE_PEER_SET_HOLD		    =   51;         //对端来电保持
	public static final int CALL_STATE_PEER_SET_UNHOLD		    =   52;         //对端来电取消保持，恢复
	
	public static final int CALL_STATE_CONTINUE_WAITING			=	61;		//对方建链，可继续或取消
	public static final int CALL_STATE_CONVERT_TO_VOIP			=	71;		//转VOIP来决定是否同意
	public static final int CALL_STATE_SUSPENDED_BY_PEER_SYSCALL=	72;		//由于对方电话打过来，通话挂起
	public static final int CALL_STATE_SUSPENDED_BY_PEER_SYSCALL_RESUMED=	73;		//由于对方电话打过来，之前的挂起的通话恢复
	public static final int CALL_STATE_PEER_MIC_DISABLED		=	74;			//对方关闭麦克风
	public static final int CALL_STATE_PEER_MIC_ENABLED			=	75;			//对方打开麦克风
	public static final int CALL_STATE_CONFERENCE_EXISTED		=	14;		//通话没有正常结束，有呼叫存在
	public static final int CALL_STATE_CONNECTING		        =   101;
	
	//会话层错误
	public static final int PJSUA_E_MAKE_CALL_FAILED_FOR_AUD_SYSERR=	-3001;			//起呼前，音频模块检测到关键错误

	/**
	 * Sound names; the int overload of playCallNoticeSound instead builds a name from a resource
	 * id.
	 */
	public static final String SOUND_CALL_STATE_CHANGE			=	"call_state_change";
	public static final String SOUND_CALL_END					=	"call_end";
	public static final String SOUND_CALL_BUSY					=	"call_busy";
	public static final String SOUND_NO_ANSWER					=	"no_answer";
	public static final String SOUND_RINGBACK					=	"ringback";
	public static final String SOUND_WWAN_CHARGE				=	"wwan_charge";
	public static final String SOUND_NO_CONNECT					=	"no_connect";
	public static final String SOUND_WWAN_NETWORK				=	"wwan_network";
	public static final String SOUND_NO_ONLINE					=	"no_online";
	public static final String SOUND_SERVER_BUSY				=	"server_busy";
	public static final String SOUND_AUTO_GO_SYSCALL			=	"auto_go_system_call";
	
	public static final int  kNone             =  0;
	public static final int  kToWoman          =  1;
	public static final int  kToMan            =  2;
	public static final int  kToChild          =  3;
	public static final int  kToTomCat 		   =  4;
	public static final int  kToKTV            =  5;
	
	/**
	 * Only ordinal() of these enums reaches native code (see setPlayParam), so entry order is the
	 * value sent: kEarpiece sends 1 and kLoudSpeakerphone sends 4. Reordering or inserting entries
	 * changes what native code receives.
	 */
	public enum RoutingMode {
	    kQuietEarpieceOrHeadset,
	    kEarpiece,
	    kLoudEarpiece,
	    kSpeakerphone,
	    kLoudSpeakerphone
	}
	/**
	 * Same rule as RoutingMode: kModerate sends 1 and kVeryHigh sends 3.
	 */
	public enum Level {
		kLow,kModerate,kHigh,kVeryHigh
	}
	public enum SuppressionLevel {
		kLowSuppression,kModerateSuppression,kHighSuppression
	}
	public enum Mode {
		kAdaptiveAnalog,kAdaptiveDigital,kFixedDigital
	}
	public enum Likelihood {
		kVeryLowLikelihood,kLowLikelihood,kModerateLikelihood,kHighLikelihood
	}
	
	static { 
		// Runs once when the class is first loaded, before any native method can be called; if a
		// library is missing, loadLibrary throws UnsatisfiedLinkError and the class cannot be
		// used.
		AppLogs.printLog(logTag, "Loading sua library..."); 
		System.loadLibrary("gnustl_shared"); 
		System.loadLibrary("voicechange"); 
		System.loadLibrary("sua"); 
		// Static initializers run in source order, so the initializer on speakerOnFlag's own
		// declaration runs after this line and sets false again.
		speakerOnFlag = false;
	} 

	
	/**
	 * Inner class, so each instance belongs to one Pjsua. userName and domainName start as empty
	 * strings, so the Report methods print an empty id rather than null until userName is set.
	 */
	public class AccountState{
	    public int accId;
	    public int registered;
	    public int busy;
	    public int processingCallId;
	    public String userName = "";
	    public String domainName = "";
	}
	/**
	 * Set in Init from the application-wide context, not from the context passed to Init.
	 */
	AudioManager audioManagerInstance = null;
	private int volumeValueLastEnterBackgroud = -1;
	public AccountState accState = new AccountState();
	/**
	 * Written by onMakeCall; no method in this class reads it.
	 */
	public String peerUserName = null;
	public ReentrantLock locker = new ReentrantLock();
	/**
	 * Set in Init; no method in this class calls it.
	 */
	public pjsuaCallBack cb = null;
	/**
	 * Empty until prepareSoundFiles runs; it then ends with a slash, so file names are appended
	 * directly.
	 */
	private String soundFilesDir = "";
	/**
	 * Set in Init; playCallNoticeSound(int) dereferences it, so calling that method before Init
	 * throws NullPointerException.
	 */
	private Context baseCtx = null;
	/**
	 * Static, so one value covers all instances. In this class only the static block writes it,
	 * and setSpeakerOn does not update it.
	 */
	public static boolean speakerOnFlag = false;
	private MyAudioMng audioMng = new MyAudioMng();
	
	/**
	 * Makes sure the app files folder and its notice_snd subfolder exist. A failed mkdirs is only
	 * logged, and any exception is swallowed.
	 */
	private void prepareSoundFiles(Context ctx){
		String path;
		path = ctx.getFilesDir().getPath();
		try {
			File soundfile = new File(path);
			// If the files folder is missing it is created first, and the subfolder is tried only
			// if that succeeds.
			if(!soundfile.exists()){
				if(soundfile.mkdirs()){
					path += "/notice_snd"; 
					soundfile = new File(path);
					if(!soundfile.exists()){
						if(!soundfile.mkdirs()){
							AppLogs.printLog(logTag, "create directory: "+path+" failed!");
						}
					}
				}else{
					AppLogs.printLog(logTag, "create directory: "+path+" failed!");
				}
			}else{
				path += "/notice_snd";
				soundfile = new File(path);
				if(!soundfile.exists()){
					if(!soundfile.mkdirs()){
						AppLogs.printLog(logTag, "create directory: "+path+" failed!");
					}
				}
			}
		} catch (Exception e) {
		}
		// Set outside the try, so it is assigned even when creating the folder failed. For a files
		// path ".../files" the value is ".../files/notice_snd/".
		soundFilesDir = ctx.getFilesDir().getPath()+"/notice_snd/";
	}

	/**
	 * Returns what InnerInit returns. prepareSoundFiles must run before InnerInit, since InnerInit
	 * receives soundFilesDir.
	 */
	public boolean Init(Context ctx, pjsuaCallBack pjsuacb, String userAgentInfo, String deviceId, int logLevel, boolean openFileDebug){
		boolean result = false;
		long timeStart = System.currentTimeMillis(); 
		long timeInitStart = timeStart;
		long timeEnd;
		long intervalInMs;
		
		cb = pjsuacb;
		MyAudioMng.Init(ctx);
		
		timeEnd = System.currentTimeMillis();
		intervalInMs = timeEnd - timeStart;
		AppLogs.printLog(logTag, "==<<TIME COST REPORT>>== MyAudioMng.Init cost "+intervalInMs+" ms");
		
		baseCtx = ctx;
		prepareSoundFiles(ctx);

		audioManagerInstance =(AudioManager)Constants.getApplication().getSystemService(Context.AUDIO_SERVICE);
		
		
		// Starts where the MyAudioMng.Init timing ended, so the "prepareSoundFiles" figure also
		// includes the AudioManager lookup.
		timeStart = timeEnd;
		timeEnd = System.currentTimeMillis();
		intervalInMs = timeEnd - timeStart;
		AppLogs.printLog(logTag,"==<<TIME COST REPORT>>== prepareSoundFiles cost "+intervalInMs+" ms");
		
		timeStart = timeEnd;
		result = this.InnerInit(ctx, userAgentInfo, deviceId, soundFilesDir, logLevel, openFileDebug);
		timeEnd = System.currentTimeMillis();
		intervalInMs = timeEnd - timeStart;
		AppLogs.printLog(logTag,"==<<TIME COST REPORT>>== InnerInit cost "+intervalInMs+" ms");
					
		// Total from the first timestamp to the end of InnerInit; the later setG729FrmsPerPacket
		// call is not counted.
		intervalInMs = timeEnd - timeInitStart;
		AppLogs.printLog(logTag,"==<<TIME COST REPORT>>== Pjsua init cost "+intervalInMs+" ms.");
				
		// Runs even when InnerInit returned false.
		setG729FrmsPerPacket(2);
		
		return result;
	}

	/**
	 * A resource id such as 42 maps to "<soundFilesDir>42.wav". The raw resource is copied there
	 * only if that file does not yet exist, and later calls reuse it. The native player then gets
	 * just the name "42", without folder or extension.
	 */
	public boolean playCallNoticeSound(int sourceId, boolean loop){
		String filename = soundFilesDir + String.valueOf(sourceId) + ".wav";
		if(!new File(filename).exists()){
			//把raw资源拷贝到声音目录，供底层按文件名播放
			OutputStream fs = null;
			// Android throws Resources.NotFoundException for an unknown id rather than returning
			// null, and that exception is not caught here.
			InputStream inStream = baseCtx.getResources().openRawResource(sourceId);
			if(inStream != null){
				try {
					fs = new BufferedOutputStream(new FileOutputStream(filename));
					byte[] buffer = new byte[1024];
					int byteread;
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while((byteread = inStream.read(buffer)) != -1){
						fs.write(buffer, 0, byteread);
					}
					fs.close();
					inStream.close();
				} catch (FileNotFoundException e) {
					try {
						inStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} catch (IOException e) {
					try {
						fs.close();
					} catch (IOException e1) {
					}
					try {
						inStream.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		// Reached even when the copy failed; the native call's result is returned.
		return playCallNoticeSound(String.valueOf(sourceId), loop);
	}

	/**
	 * Record source and both sample rates are the same for either route; only the play stream type
	 * follows speakerOnFlag. Record settings are pushed before play settings.
	 */
	public void ReSetSoundParam(){
		int AudioRecordRoute,AudioRecordFrequency,AudioPlayStreamType,AudioPlayFrequency;
		int speakAudioPlayStreamType = 0,insideAudioPlayStreamType = 0;
		
		AudioRecordRoute = MyAudioMng.getRecordSource();             //录音源
		insideAudioPlayStreamType    = MyAudioMng.audioConfig.getInsideAudioPlayStreamType();    //听筒模式播放流类型
		
		if(speakerOnFlag){
			speakAudioPlayStreamType     = MyAudioMng.audioConfig.getSpeakAudioPlayStreamType();     //喇叭模式播放流类型
			AudioPlayStreamType = speakAudioPlayStreamType;
		}else {
			AudioPlayStreamType = insideAudioPlayStreamType;
		}
		
		AudioRecordFrequency = MyAudioMng.audioConfig.getAudioRecordSampleRate();    //录音采样率
		AudioPlayFrequency = MyAudioMng.audioConfig.getAudioPlaySampleRate();        //播放采样率
		
		setSoundParam(AudioRecordRoute,AudioRecordFrequency,AudioPlayStreamType,AudioPlayFrequency);
		setRecordParam();    //设置系统回声消除
		setPlayParam();      //设置webcore回声消除
	}
	
	// RoutingMode = 0;kQuietEarpieceOrHeadset
    // RoutingMode = 1;kEarpiece
    // RoutingMode = 2;kLoudEarpiece
    // RoutingMode = 3;kSpeakerphone
    // RoutingMode = 4;kLoudSpeakerphone
	public void setRecordParam(){
		// The AEC tail length is sent only when that route's AEC flag equals 1. Any other value
		// sends 0.
		if(speakerOnFlag)
		{
			 if(MyAudioMng.audioConfig.getSpeakEnabledAEC() == 1){
				 setRecordParam(MyAudioMng.audioConfig.getSpeakEnableRecordAgc(),MyAudioMng.audioConfig.getSpeakRecordExtraAmp(),MyAudioMng.audioConfig.getSpeakAECTailLen());
			 }else{
				 setRecordParam(MyAudioMng.audioConfig.getSpeakEnableRecordAgc(),MyAudioMng.audioConfig.getSpeakRecordExtraAmp(),0);
			 }
		}else
		{
			if(MyAudioMng.audioConfig.getInsideEnabledAEC() == 1){
			    setRecordParam(MyAudioMng.audioConfig.getInsideEnableRecordAgc(),MyAudioMng.audioConfig.getInsideRecordExtraAmp(),MyAudioMng.audioConfig.getInsideAECTailLen());
			}else{
			    setRecordParam(MyAudioMng.audioConfig.getInsideEnableRecordAgc(),MyAudioMng.audioConfig.getInsideRecordExtraAmp(),0);
			}
		}
	}
	
	// RoutingMode = 0;kQuietEarpieceOrHeadset
    // RoutingMode = 1;kEarpiece
    // RoutingMode = 2;kLoudEarpiece
    // RoutingMode = 3;kSpeakerphone
    // RoutingMode = 4;kLoudSpeakerphone
	public void setPlayParam(){
		
		// These starting values are overwritten in both branches below.
		RoutingMode routMode = RoutingMode.kLoudSpeakerphone;
		SuppressionLevel nsLevel = SuppressionLevel.kLowSuppression;
		Level agcLevel = Level.kModerate;
		Mode agcMode = Mode.kAdaptiveDigital;
		Likelihood agcLikeLihood = Likelihood.kLowLikelihood;
		int aecEnable;
		int aecDelay = 0;
		int driftCompensation;
		float extraPlaygain;
		float extraRecordgain;
	
		
		// The gains of the route in use: speaker or earpiece.
		extraPlaygain = speakerOnFlag ? MyAudioMng.audioConfig.getSpeakPlayExtraAmp() : MyAudioMng.audioConfig.getInsidePlayExtraAmp();
		extraRecordgain = speakerOnFlag ? MyAudioMng.audioConfig.getSpeakRecordExtraAmp() : MyAudioMng.audioConfig.getInsideRecordExtraAmp();
	
		// Runs before setWebrtcParam, with the gains of the current route.
		adjustSignalLevel(extraPlaygain,extraRecordgain);
		    
		if(speakerOnFlag)
		{
			
			// Unlike setRecordParam, the tail length is sent even when AEC is disabled; aecEnable
			// carries the on/off state separately.
			aecDelay  = MyAudioMng.audioConfig.speakAECTailLen;
			aecEnable = MyAudioMng.audioConfig.getSpeakEnabledAEC();
			routMode = RoutingMode.kLoudSpeakerphone;
			driftCompensation = 0;
			nsLevel = SuppressionLevel.kHighSuppression;
			agcLevel = Level.kVeryHigh;
			agcMode = Mode.kFixedDigital;
			agcLikeLihood = Likelihood.kLowLikelihood;
	
		}else
		{
		
			aecDelay  = MyAudioMng.audioConfig.insideAECTailLen;
			aecEnable = MyAudioMng.audioConfig.getInsideEnabledAEC();
			
			routMode = RoutingMode.kEarpiece;
			// Earpiece sends 1 here and speaker sends 0.
			driftCompensation = 1;
			nsLevel = SuppressionLevel.kModerateSuppression;
			agcLevel = Level.kModerate;
			agcMode = Mode.kAdaptiveDigital;
			agcLikeLihood = Likelihood.kLowLikelihood;
		
		}

		// Arguments bind by position: driftCompensation fills the sixth parameter, nsLevel the
		// ninth, agcLevel the eleventh, agcMode the thirteenth and agcLikeLihood the twenty-first.
		// On speaker the enum ordinals sent are route 4, NS 2, AGC level 3, AGC mode 2 and
		// likelihood 1; on earpiece they are 1, 1, 1, 1 and 1.
		setWebrtcParam(1,aecDelay,aecEnable,routMode.ordinal(),1,0,driftCompensation,6,nsLevel.ordinal(),1,agcLevel.ordinal(),1,agcMode.ordinal(),127,0,255,1,4,9,0,agcLikeLihood.ordinal(),10);
	}
	
	
	public static native void daemonStart(String dirPath, String cachePath);
	public static native void daemonStop();
	/**
	 * Private, so Init is its only caller here, and Init passes the folder prepared by
	 * prepareSoundFiles.
	 */
	private native boolean InnerInit(Context ctx, String userAgentInfo, String deviceId, String soundFilesDir, int logLevel, boolean openFileDebug);
	public native void Uninit();
	public native int userLogin(String userName, String password, String domainName, String token);
	public native int userLogout();
	public native int makeCall(String peerUserNumber);
	public native int makeCall2(String peerUserNumber, String peerUserName, int hasVideo);
	public native void innerCheckNetworkConnections();
	public native void checkNetworkConnections(int newConnectionType);
	/**
	 * Takes a bare sound name; the int overload above builds that name from a resource id after
	 * copying the file.
	 */
	public native boolean playCallNoticeSound(String soundName, boolean loopMode);
	public native void stopAllCallNoticeSound();
	public native int userDelQuietly();
	public native boolean isUserRegistered();
	public native boolean isInCall();
	public native boolean isEngagedInCall();

	/**
	 * Forwards to the native sendMessage and returns its code unchanged.
	 */
	public int SendMessage(String msg, String recvId)
	{
		return this.sendMessage(msg, recvId);
	}
	
	/**
	 * Same as SendMessage, with msgDate passed through as given.
	 */
	public int SendMessageEx(String msg, String recvId, String msgDate)
	{
		return this.sendMessageEx(msg, recvId, msgDate);
	}
	
	public native int sendMessage(String msg, String recvId);
	public native int sendMessageEx(String msg, String recvId, String msgDate);

	public native int sendDTMF(String callId);
	public native Boolean localVideoStream();
	public native Boolean remoteVideoStream();
	public native void hideLocalVideo();
	public native void hideRemoteVideo();
	public native int startSendVideo();
	public native void stopSendVideo();
	public native int startRecvVideo();
	public native void stopRecvVideo();
	public native int startSendRecvVideo();
	public native void stopSendRecvVideo();
	public native void pauseVideoStream(boolean pause);
	public native int pauseCall();
	public native int resumeCall();
	public native int endCall();
	public native int answerCall(int accId, int callId); 
	public native int switchCamera(int cameraId);
	public native int getCameraCount();
	public native float getCurrentCallRecordVolume();
	public native int getVideoDir();
	public native int notifyPeerMicDisabled();
	public native int notifyPeerMicEnabled();
	public native int notifyPeerCallSuspendedBySysCall();
	public native int notifyPeerCallSuspendedBySysCallResumed();
	public static native void setMicMute(boolean isMuted) ;
	public native void setSoundParam(int audioRecordRoute,int audioRecordFrequency,int audioPlayStreamType,int audioPlayFrequency);                                            
    public native void setPlaybackParam(int mixMode,int audioDeviceType,int audioPlayFrequency);				
    public native void setRecordParam(int ProcessAgc,float ProcessExtraAmp,int AECTailLen);                    
                                                                                                     
	public native void setPlayParam(int ProcessAec,float ProcessExtraAmp,int AudioPlayDelay);
	
	public native void setWebrtcParam(int ProcessPlay,
	                                       int AECTailLen,           int ProcessAecEnable,        int mAecRouteMode,         int ProcessNS,             int mNsLevel,
	                                       int NsMode,               int ProcessAgcEnable,        int mAgcTargetLevel,       int AgcLevelDbfs,          int mAgcTransDrop,                 
	                                       int AgcMode,              int mAgcGain,                int mAgcLimit,             int ProcessVadEnable,      int AgcTargetLevel,                
	                                       int mVadItems,            int mHpMedia,                int mCompressLevel,        int mLimitLevel,   		   int AgcLikeLihood,       int AEC_TAILLEN_MS);
	
	//RoutingMode = 0;kQuietEarpieceOrHeadset
	//RoutingMode = 1;kEarpiece
	//RoutingMode = 2;kLoudEarpiece
	//RoutingMode = 3;kSpeakerphone
	//RoutingMode = 4;kLoudSpeakerphone
	
	public native int configureVideoCodec(String codecName, int width, int height, float frameRate, int bitRate);
	
	public native void onRegState(int accId, int regCode, int isRegistered, int expiresInSec);
    public native void onCallState(int mp_peerSipId, int callId, int callState, String mp_peerUserName, String peerUserNumber);
    public native void onIncomingCall(int mp_peerSipId, int callId, String fromUrl, String toUrl, String body, String extra);
    public native int onIPChanged(int newConnType);
    public native void onPager(String toUrl, String fromUrl, String contaType, String msg, String device);
    public native void adjustSignalLevel(float playLevel, float recordLevel);
	
	public native void rtppUpdate(ArrayList<String> info);

	/**
	 * Only stores the name for later reads of peerUserName.
	 */
	public void onMakeCall(String For){
		peerUserName = For;
	}
	
	public native void changeVoice(int voiceType);
	public native int getCurrentVoiceChangeType();
	public native boolean isMicEnabled();
	
	public void appDidEnterBackgroudNotify(){
	}
	/**
	 * Passes the connection type to native code first. During a call it then re-applies the stored
	 * route, for example setSpeakerOn(false) while speakerOnFlag is false.
	 */
	public void appDidEnterForegroudNotify(int newConnectionType){
		checkNetworkConnections(newConnectionType);
		
		if( isInCall() ){
			AppLogs.printLog(logTag, "appDidEnterForegroudNotify set speaker: "+(speakerOnFlag?"ON":"OFF"));
			setSpeakerOn(speakerOnFlag);
		}
	}
	
	public native void setCaptureParam(int mRotateDegrees);
	public static native void setNetworkType(int type);
	public native int showLocalVideo(Object window);
	public native int showRemoteVideo(Object window);  

	public native int enableVideo(int SendOn);
	
	public native void setFrmsPerPacket(int m);
	public native void setG729Fec(boolean m);
	public native void setG729FrmsPerPacket(int m);
	
	/**
	 * With userName "u1" and text "timeout", this logs "ReportErrorInfo: <userid=u1>timeout".
	 * Reassigning the parameter does not change the caller's string.
	 */
	public void ReportErrorInfo(String errorInfo){
		errorInfo = "<userid="+accState.userName+">"+errorInfo;
		AppLogs.printLog(logTag, "ReportErrorInfo: "+errorInfo);
	}
	public void ReportErrorResumedInfo(String info){
		info = "<userid="+accState.userName+">"+info;
		AppLogs.printLog(logTag, "ReportErrorResumedInfo: "+info);
	}
	
	/**
	 * Forwards only to MyAudioMng. speakerOnFlag is left as it was, so the tuning methods keep
	 * reading the old route unless the flag is set elsewhere.
	 */
	public static void setSpeakerOn(boolean speakOn){
		MyAudioMng.setSpeakerOn(speakOn);
	}
	
}
