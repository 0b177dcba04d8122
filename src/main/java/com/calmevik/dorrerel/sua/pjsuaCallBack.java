package com.calmevik.dorrerel.sua;

/**
 * Receives events from the native layer. Which thread calls these methods is not shown here, so
 * implementations should not assume the UI thread.
 */
public interface pjsuaCallBack {
	
	//onLog 方法: 可能调用，用于上报重要事件
	//param:
	//	logLevel: 日志级别
	//  logText: 日志文本，一般用于反馈错误原因
	//////////////////////////////////////////////////////////////////////////////
	public boolean onLog(int logLevel, String logText);
	
	//onRegisterStateNotify 方法: 定义在底层有注册状态变更的时候回调，在Java层传递帐户注册状态
	//param:
	//	state : 注册状态
	//////////////////////////////////////////////////////////////////////////////
	public boolean onRegisterStateNotify(int state);

	//onCallStateNotify 方法: 定义在底层有呼叫状态变更的时候回调，在Java层传递呼叫状态
	//param:
	//	state :1(开始呼叫)
	//		   2(服务器繁忙)
	//		   3(被叫不在线)
	//	       4(无法连接被叫,被屏蔽)
	//		   5(被叫忙碌中)
	//		   6(被叫拒绝)
	//		   7(被叫电话振铃中)
	//		   8(无应答)
	//		   9(建链中)
	//		   10(结束通话,挂断)
	//		   11(其他错误导致通话失败)
	//		   12(客户参数配置导致呼叫失败)
	//		   51(对端发起保持)
	//		   52(对端取消保持，恢复)
	//		   71(转VOIP来决定是否同意)
	//		   72(由于对方电话打过来，通话挂起)
	//		   73(由于对方电话打过来，之前的挂起的通话恢复)
	//		   74(对端关闭麦克风)
	//		   75(对端打开麦克风)
	//
	//////////////////////////////////////////////////////////////////////////////
	public boolean onCallStateNotify(int state, String peerUserNumber, String peerUserName);

	//onIncomingCallNotify 方法: 定义在Java上层新来电通知
	//param:
	//  ansTime: 自动接听时间
	//	peerUserNumber: 来电号码
	//  peerUserName: 来电名称
	//////////////////////////////////////////////////////////////////////////////
	public boolean onIncomingCallNotify(int ansTime, String peerUserNumber, String peerUserName, String body, String extra, String callType, String msgPacketId);
	
	/**
	 * Passes the current rotation, in degrees, that the video frame should be drawn with.
	 */
	public void onVideoDraw(int rotateDegrees);
	
	public boolean onCallBpsNotify(float bps);

	/**
	 * Reports the amounts of network data sent and received during a call.
	 */
	public boolean onCallNetworkDataSendAndReceive(int send, int received);
	
	public boolean onMessageRecieved(String fromWho, String toWho, String mediaType, String body, String extra);
	/**
	 * Reports the result of a call attempt. status is passed through unchanged and is not mapped
	 * by this class.
	 */
	public boolean onMakecallReturn(int status);
	public boolean onMessageStatus(String fromWho, String toWho, String mediaType,int numType, int status, String body, String extra);
	public boolean onTalkingID(String talkid);
	
	/**
	 * Reports the network state observed during a call.
	 */
	public boolean onNetStateReportDuringCall(int netState);

	public void onVideoChanged(int width, int height, float frameRate);

	/**
	 * send tells whether the request concerns sending or receiving. width, height and fps describe
	 * the requested format.
	 */
	public void onVideoRequest(boolean send, int width, int height, int fps);
}
