/*
 * Handles app-wide broadcasts by matching the intent action against a chain of string constants,
 * running at most one branch per intent. Boot starts a background service. SIP login, call-state,
 * network-state and timeout events are re-sent as new broadcasts through the application instance,
 * with their extras renamed. An incoming call opens the chat activity, and SIP message events go
 * to a shared handler. Push messages play a sound, take a wake lock and post a notification. An
 * unmatched action does nothing.
 */
package com.evnelix.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrerel.service.CommonService;
import com.dorrerel.tools.AppLogs;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.common.util.NotificationHelper;
import android.text.TextUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.util.SoundManager;
import com.evnelix.control.util.WakeLockManager;
import com.evnelix.model.service.IICallService;

/**
 * 系统全局广播消息处理类
 */
public class AppCommonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		// The constant is on the left of each equals call, so a null action matches no branch
		// instead of throwing.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			Context ctx = context;
			Intent serviceQQ = new Intent(ctx, CommonService.class);
			// This is the only branch that starts a service; the boot intent's extras are not
			// used.
			ctx.startService(serviceQQ);
		} else if ("com.evnelix.login.sip.failed.action".equals(action)) {// SIP登录失败
			// The login failure carries no extras, so only the new action is sent.
			Intent dataIntent = new Intent(
					"com.evnelix.login.web.action");
			ApplicationBase.instance.sendBroadcast(dataIntent);
		} else if ("com.evnelix.call.coming.action".equals(action)) {
			// 收到来电,跳转到来电显示界面
			String userid = intent.getStringExtra("callerID");
			String userNumber = intent.getStringExtra("userNumber");
			String candCallId = intent
					.getStringExtra("incomingCallId");
			int comType = intent.getIntExtra("communicationType",
					0);
			String callDesc = intent.getStringExtra("callDesc");
			String type = intent.getStringExtra("type");
			AppLogs.printLog("pjsua", "收到来电:" + userid + "电话号码：" + userNumber);
			// backIncome is true only when IICallService.backgroundState is exactly 0; every other
			// value gives false.
			boolean backIncome = false;
			if (IICallService.backgroundState == 0) {
				backIncome = true;
			} else {
				backIncome = false;
			}
			// The activity is started from the application context, which is not an activity, so
			// FLAG_ACTIVITY_NEW_TASK below is required.
			Context ctx = ApplicationBase.instance;
			Intent dialIntent = new Intent(ctx, NewChatActivity.class);
			dialIntent.putExtra("userid", userid);
			// fromMatch is computed from the raw type extra, which is also forwarded unchanged.
			dialIntent.putExtra("fromMatch",
					CommonHelper.isAnyRType(type));
			dialIntent.putExtra("called_callid", candCallId);
			// The callerID extra is copied into both userid and called_userid.
			dialIntent.putExtra("called_userid", userid);
			dialIntent.putExtra("type", type);
			dialIntent.putExtra("callDesc", callDesc);
			dialIntent.putExtra("communicationType", comType);
			dialIntent.putExtra("backIncome", backIncome);
			dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(dialIntent);
		} else if ("com.evnelix.call.net.state.action".equals(action)) {
			int netState = intent
					.getIntExtra("netState", 5);
			AppLogs.printLog("pjsua", "通话中的网络状态:" + netState);
			Intent dataIntent = new Intent(
					"com.evnelix.calling.state.net.acaion");
			dataIntent.putExtra("calling_net_state", netState);
			ApplicationBase.instance.sendBroadcast(dataIntent);
		} else if ("com.evnelix.call.state.action".equals(action)) {
			int state = intent.getIntExtra("callState",
					0);
			String bodyText = intent.getStringExtra("bodyText");
			AppLogs.printLog("pjsua", "呼叫状态:" + state);
			Intent dataIntent = new Intent("com.evnelix.calling.state.acaion");
			dataIntent.putExtra("calling_state", state);
			dataIntent.putExtra("bodyText", bodyText);
			ApplicationBase.instance.sendBroadcast(dataIntent);
		} else if ("com.evnelix.call.timeout.action".equals(action)) {
			AppLogs.printLog("pjsua", "呼叫超时");
			Intent dataIntent = new Intent(
					"com.evnelix.calling.time.out.state.acaion");
			ApplicationBase.instance.sendBroadcast(dataIntent);
		} else if ("com.evnelix.calling.voice.action".equals(action)) {
			// A muted microphone is only logged; nothing is re-broadcast.
			AppLogs.printLog("pjsua", "麦克风被禁");
		} else if ("com.evnelix.receive.bytesviawwan.action".equals(action)) {
			// Byte usage is only logged, with 0 when the extra is absent.
			Integer bytes = intent.getIntExtra("bytes", 0);
			AppLogs.printLog("pjsua", "通话一次消耗的移动流量:" + bytes);
		} else if ("com.evnelix.sip.message.action".equals(action)) {
			String sipMessage = intent.getStringExtra("sipMessage");
			String from = intent.getStringExtra("from");
			String to = intent.getStringExtra("to");
			String message_desc = intent.getStringExtra(
					"message_desc");
			AppLogs.printLog("pjsua", "收到的Sip消息from:" + from);
			AppLogs.printLog("pjsua", "收到的Sip消息to:" + to);
			AppLogs.printLog("pjsua", "收到的Sip消息sipMessage:" + sipMessage);
			AppLogs.printLog("pjsua", "收到的Sip消息message_desc:" + message_desc);
			// 只有在已经登录的情况下才处理消息，否则不处理
			if (!TextUtils.isEmpty(SharePreferenceHelp.getInstance(
					ApplicationBase.instance).getStringValue(
					"token"))) {
				// The receiver's own context and the original intent are passed on unchanged, so
				// the handler reads the same extras logged above.
				SipMessageHandler.getInstance().handleBroadcast(context, intent);
			}
		} else if ("com.evnelix.send.sip.message.state.action"
				.equals(action)) {
			String call_id = intent.getStringExtra("call_id");
			String to = intent.getStringExtra("to");
			String body = intent.getStringExtra("body");
			String resText = intent.getStringExtra("resText");
			// The defaults -1 and 0 appear only in the logs. This branch forwards the intent to
			// the handler with no token check, unlike the incoming-message branch.
			int status = intent.getIntExtra("status", -1);
			String scode = String.valueOf(intent.getIntExtra(
					"scode", 0));
			AppLogs.printLog("pjsua", "call_id:" + call_id);
			AppLogs.printLog("pjsua", "to:" + to);
			AppLogs.printLog("pjsua", "body:" + body);
			AppLogs.printLog("pjsua", "status:" + status);
			AppLogs.printLog("pjsua", "scode:" + scode);
			SipMessageHandler.getInstance().handleBroadcast(context, intent);
		} else if ("com.evnelix.push.message.action".equals(action)) {
			// Any exception from the sound, wake-lock or notification calls is printed and
			// swallowed, so the receiver does not crash.
			try {
				// Any sound already playing is stopped before the new one starts.
				SoundManager.getInstance().stopSound();
				SoundManager.getInstance().playSound(50);
				WakeLockManager.getInstance().acquire();
				String body = intent.getStringExtra("content");
				String userName = intent.getStringExtra("title");
				// The userid extra is passed to the notification as its message id.
				String messageId = intent.getStringExtra("userid");
				// 发送消息到通知栏
				NotificationHelper.showPushNotification(context,
						messageId, userName, body);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
