package com.evnelix.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.milenex.audio.AudioStreamer;
import com.dorrerel.interfaces.RecevierMessageInterface;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.Base64;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.message.MessageSender;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.chatmatch.view.activity.MultiSelectActivity;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.dialog.DialogItem;
import com.evnelix.common.dialog.ListSelectDialog;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.ScreenUtils;
import com.evnelix.common.view.AutoHeightLayout.AutoHeightLayout;
import com.evnelix.common.view.WaveViewSquare2;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.state.CallStateHolder;
import com.evnelix.more.entity.Recharge;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewChatActivity extends ChatBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
		ExpressPanelFragment.ExpressSelectionListener, FunctionPanelFragment.OnFunctionSelectedListener,
		SmallVideoRecorderFragment.OnVideoRecordedListener, ExpressPopup.OnExpressSelectedListener,
		MapResultListener, TaskCallback {

	public Button backButton;
	Button callButton;
	private ExpressPopup extraPanel;
	private AutoHeightLayout autoHeightLayout;
	/** 文本输入框 */
	private EditText inputEditText;
	private RelativeLayout waveLayout;
	private WaveViewSquare2 waveView;
	/** 语音说话录音按钮. */
	ImageButton recordButton;
	/** 信息列表 */
	public ChatMessageAdapter2 chatAdapter;
	private ListView messageListView;
	/** 聊天用户ID */
	public String chatUserId = "";
	/** 语音相关 */
	private AudioStreamer voiceRecorder = new AudioStreamer();

	public static String currentMsgId = "";
	public static boolean activeFlag = false;
	ChatMessageDao messageDao;
	
	public boolean isBusy = false;
	private RelativeLayout callUserHeadLayout;
	private RelativeLayout answerCallLayout;
	private RelativeLayout callPanelLayout;
	private RelativeLayout callHintLayout;
	private RelativeLayout callActionLayout;
	ImageView callAnimImage;
	private Timer messageTimer;
	private TimerTask messageTimerTask;
	private boolean isPressing = false;
	private Timer recordTimer = null;
	Timer countdownTimer = null;
	private boolean isPlayingVoice = false;
	boolean isCallEnded = false;
	private boolean audioModeChanged = false;
	boolean exitAfterCall = false;
	private boolean tipShown = false;
	private boolean videoSent = false;
	
	public final class FireMessageThread extends Thread {
		private String messageId = "";
		
		public int remainingSeconds = 10;

		public FireMessageThread(String msgId) {
			this.messageId = msgId;
		}
		
        public final void run() {
			// Counts down once per second, broadcasting a chat-list refresh each tick so the
			// adapter can redraw the remaining time; 10 starting seconds gives 10 refreshes.
			try {
				while (remainingSeconds > 0) {
					Thread.sleep(1000);
					remainingSeconds --;
					ApplicationBase.appContext.sendBroadcast(new Intent("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException e1) {
			}
			// Reached both when the countdown ends and when the thread is interrupted, so an
			// interrupted countdown still marks the message with state 6 and broadcasts the fire
			// action.
			ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.appContext).getStringValue("userid")).updateState(messageId, 6);
        	Intent fireIntent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
        	fireIntent.putExtra("msgId", messageId);
        	ApplicationBase.appContext.sendBroadcast(fireIntent);
			// Removes its own entry last, so the map keeps the thread while the state update and
			// broadcast run.
			NewChatActivity.fireThreadMap.remove(messageId);
        }
	};
	/**
	 * Send-result callback: decodes the echoed message and the optional server reply, maps the
	 * result code to a local message state, and hands the result to the UI handler as what 14.
	 */
	public RecevierMessageInterface messageReceiver = new RecevierMessageInterface() {
		@Override
		public final void getMessgeContact(String newSNo, String ResnewSNo,
				String Msgtext, int MegType, int StsType, String resText,
				String failMessage) {
			String sMessge = Base64.decodeStr(Msgtext, 2);
			try {
				JSONObject jsRes = null;
				int is_resend = -1;
				// A blank decoded message skips all handling, so no state update reaches the UI
				// for it.
				if (!ConstellationUtils.isBlank(sMessge)) {
					AppLogs.logWarnWithTag("chatdev", "发送消息的回调之一"+sMessge);
					if (!ConstellationUtils.isBlank(resText)) {
						resText = Base64.decodeStr(resText, 2);
						jsRes = new JSONObject(resText);
						AppLogs.logWarnWithTag("chatdev", "发送消息的回调之一"+resText);
						// is_resend stays -1 when the reply is missing or lacks the key; only an
						// explicit 0 selects state 44 below, every other value selects 4.
						if (jsRes.has("is_resend")) {
							is_resend = jsRes.getInt("is_resend");
						}
					}
					AppLogs.logWarnWithTag("chatdev", "发送消息的回调码之一" + MegType);
					JSONObject jsData = new JSONObject(sMessge);
					String cmd = jsData.getString("cmd");

					// Only ClientMsg results are handled; other commands are decoded and then
					// dropped.
					if ("ClientMsg".equals(cmd)) {
						int updateState = -1;
						String msgID = jsData.getString("MsgID");

						// Codes 100, 200 and 202 all count as delivered (state 2); a reply is also
						// expected to carry a price field, and getString throws if it is absent,
						// which the outer catch swallows before the handler message is sent.
						if (MegType == 100 || MegType == 200 || MegType == 202) {
							AppLogs.logWarnWithTag("chatdev", "消息已送达");
							updateState = 2;
							if (jsRes != null) {
								String extraCoin = jsRes.getString("price");
								AppLogs.logWarnWithTag("chatdev", "发送消息的回调金币" + extraCoin);
								// A non-blank price means coins were charged; the tip is only
								// shown until the preference flag is set.
								if (!ConstellationUtils.isBlank(extraCoin)) {
									NewChatActivity.showExtraCoinTip(NewChatActivity.this);
								}
								ChatMessage chatMessage1 = chatAdapter
										.findMessage(msgID);
								if (chatMessage1 != null) {
									chatMessage1.setExtraCoin(extraCoin);
								}
								messageDao.updateExtraCoin(msgID, extraCoin);
							}
						} else if (MegType == 619) {// 余额不足
							// Code 619 opens the recharge dialog built from the reply; any missing
							// field skips the dialog but the failed state is still posted.
							updateState = is_resend == 0 ? 44 : 4;
							if (jsRes != null) {
								try {
									String data = jsRes.getString("data");
									String skipurl = jsRes.getString("skipurl");
									String titledesc = jsRes
											.getString("titledesc");
									String url = jsRes.getString("url");
									String payModes = jsRes
											.getString("pay_modes");

									List<Recharge> rechargeList = new ResponseParser()
											.parseRechargeList(data);
									List<String> PayList = ResponseParser
											.splitPayWays(payModes);

									startPayDialog(skipurl, titledesc, url,
											(Serializable) rechargeList,
											(Serializable) PayList);
								} catch (JSONException e) {

								}
							}
						} else if (MegType == 408) { // 消息发送超时
							// For a timeout, a message already in state 2 or 3 keeps its state (-1
							// means no update); unknown messages are also left alone.
							ChatMessage chatMessage1 = messageDao.getMessage(msgID);
							if(chatMessage1!=null){
							     int state = chatMessage1.getState();  
							     if(state==2||state==3){
							    	 updateState = -1;
							     }
							     else {
							    	 updateState = 4;
							     }
							}
							else {
								updateState = -1;
							}
						} else if (MegType >= 300) {// 服务器接受失败
							if(MegType==607||MegType==609){
								updateState = is_resend == 0 ? 44 : 4;
							}
							else {
								updateState = is_resend == 0 ? 44 : 4;
							}
							
						} else {
							// Codes below 300 other than 100, 200 and 202 are treated as failures
							// too.
							updateState = is_resend == 0 ? 44 : 4;
						}
						// State changes are posted to the UI handler rather than applied here,
						// since this callback is not assumed to run on the main thread.
						Message message = new Message();
						message.what = 14;
						Bundle bu = new Bundle();
						bu.putString("msgID", msgID);
						bu.putInt("status", MegType);
						bu.putInt("msgState", updateState);
						message.setData(bu);
						uiHandler.sendMessage(message);
					} 

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

	    
		}
	};
    public Map<String, String> extraParams;
    ImageView privateImage;
	
	LinearLayout privateImageBlackBg;
	
	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		@Override
		public final void onProgress(String uploadId, int progress) {
			AppLogs.logWarnWithTag("AbstractUploadServiceReceiver",
					"The progress of the upload with ID " + uploadId + " is: "
							+ progress);

			// Upload IDs double as message IDs; the equals check guards against findMessage
			// returning a different message.
			if (!TextUtils.isEmpty(uploadId)) {
				ChatMessage chatMessage = chatAdapter.findMessage(uploadId);
				if (chatMessage != null && uploadId.equals(chatMessage.getMsgID())) {
					chatMessage.setPace(String.valueOf(progress));
					chatAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public final void onError(String uploadId, Exception exception) {
			AppLogs.logWarnWithTag(
					"AbstractUploadServiceReceiver",
					"Error in upload with ID: " + uploadId + ". "
							+ exception.getLocalizedMessage());
			if (!TextUtils.isEmpty(uploadId)) {
				ChatMessage chatMessage = chatAdapter.findMessage(uploadId);
				if (chatMessage != null && uploadId.equals(chatMessage.getMsgID())) {
					// Upload errors reset progress and set state 4, the same failed state used by
					// the send callback.
					chatMessage.setPace("0");
					chatMessage.setState(4);
					chatAdapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		public final void onCompleted(String uploadId, int serverResponseCode,
				String serverResponseMessage) {

			AppLogs.logWarnWithTag(
					"AbstractUploadServiceReceiver",
					"Upload with ID " + uploadId
							+ " has been completed with HTTP "
							+ serverResponseCode
							+ ". Response from server: "
							+ serverResponseMessage);

			if (!TextUtils.isEmpty(uploadId)) {
				ChatMessage chatMessage = chatAdapter.findMessage(uploadId);
				if (chatMessage != null && uploadId.equals(chatMessage.getMsgID())) {
					// Any HTTP status other than 200 is a failure, without parsing the body.
					if (serverResponseCode != 200) {
						chatMessage.setPace("0");
						chatMessage.setState(4);
						chatAdapter.notifyDataSetChanged();
					} else {
						JSONObject doess = OperateJson.ReadJsonString(
								serverResponseMessage, false);

						if (doess != null) {

							// Success needs a parseable JSON body with errno 0; the returned mid
							// replaces the message body, and stays empty if the key is missing.
							if (ConstellationUtils.safeParseInt(OperateJson
									.getString(doess, "errno")) == 0) {
								AppLogs.logWarnWithTag("chatdev", "消息已上传成功");
								String mid = "";
								try {
									mid = doess.getString("mid");
								} catch (JSONException e) {

								}
								chatMessage.setBody(mid);
								chatMessage.setPace("100");
								// State 1 after upload, as distinct from 2 which the send callback
								// sets on delivery.
								chatMessage.setState(1);
								chatAdapter.notifyDataSetChanged();
							} else {
								chatMessage.setPace("0");
								chatMessage.setState(4);
								chatAdapter.notifyDataSetChanged();
							}
						} else {
							chatMessage.setPace("0");
							chatMessage.setState(4);
							chatAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};
	private boolean uploadReceiverRegistered = false;
	private PopupWindow activityInfoPopup;
	public static int unreadCount = 0;
	TextView waveTipText;
	private ImageView backgroundImage2;

	/** 为当前消息启动超时计时，发给当前聊天对象的等待更久 */
	static void scheduleMessageTimeout(NewChatActivity activity) {
		// The timer and task are created even when nothing is scheduled, replacing any previous
		// ones without cancelling them.
		ChatMessage message = activity.chatAdapter.findMessage(currentMsgId);
		activity.messageTimer = new Timer();
		activity.messageTimerTask = new MessageTimeoutTask(activity, message);
		// Nothing is scheduled for a blank current ID, an unknown message or one with no
		// recipient.
		if (!ConstellationUtils.isBlank(currentMsgId) && message != null && message.getToUserid() != null) {
			if (message.getToUserid().equals(activity.chatUserId)) {
				// Messages to the open chat partner wait 67 s before timing out, others 60 s.
				activity.messageTimer.schedule(activity.messageTimerTask, 67000L);
			} else {
				activity.messageTimer.schedule(activity.messageTimerTask, 60000L);
			}
		}
	}

	/**
	 * These setters return the value they store so they can be used inside expressions.
	 */
	static boolean clearPressing(NewChatActivity activity) {
		activity.isPressing = false;
		return false;
	}

	static Timer clearRecordTimer(NewChatActivity activity) {
		activity.recordTimer = null;
		return null;
	}

	static boolean markCallEnded(NewChatActivity activity) {
		activity.isCallEnded = true;
		return true;
	}

	static boolean clearAudioModeChanged(NewChatActivity activity) {
		activity.audioModeChanged = false;
		return false;
	}

	static void endCallWithState(NewChatActivity activity, int state) {
		activity.callButton.setEnabled(false);
		// The call button is disabled for one second after ending a call so repeated taps cannot
		// end it twice; the runnable re-enables it.
		activity.callButton.postDelayed(new EndCallEnableRunnable(activity), 1000L);
		DorrerelInterface.endCall();
		activity.onCallEnded(state);
		// When the chat was opened only for the call, clears the held call user before closing.
		if (activity.exitAfterCall) {
			CallStateHolder.setCallUserId("");
			activity.closeChat();
		}
	}

	static void showToastInThread(NewChatActivity activity, Toast toast) {
		new Thread(new ToastShowRunnable(activity, toast)).start();
	}

	static void sendImageFile(NewChatActivity activity, String fileName, long fileLength) {
		activity.sendFileMessage("", 2, fileName, fileLength);
	}

	static boolean clearPlayingVoice(NewChatActivity activity) {
		activity.isPlayingVoice = false;
		return false;
	}

	/** 首次扣金币时延迟弹出提示 */
	static void showExtraCoinTip(NewChatActivity activity) {
		if (!SharedPrefsHelper.getBoolean("popedExtraCoinTip", false)) {
			// The 2 s delay runs on the call button's handler; the runnable is expected to set the
			// preference flag so the tip shows once.
			activity.callButton.postDelayed(new ExtraCoinTipRunnable(activity), 2000L);
		}
	}

	static void dismissActivityInfoPopup(NewChatActivity activity) {
		if (activity.activityInfoPopup != null && activity.activityInfoPopup.isShowing()) {
			activity.activityInfoPopup.dismiss();
			activity.activityInfoPopup = null;
		}
	}

	static Timer clearCountdownTimer(NewChatActivity activity) {
		activity.countdownTimer = null;
		return null;
	}

	static void startFlyAnimation(NewChatActivity activity) {
		AnimationSet set = new AnimationSet(false);
		// Moves the image straight down by half the layout height minus 47 dp plus 30 dp, i.e.
		// half height less 17 dp, while shrinking to 90% around its centre.
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
				activity.autoHeightLayout.getHeight() / 2 - ScreenUtils.dip2px(activity, 47.0F)
				+ ScreenUtils.dip2px(activity, 30.0F));
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F, 1, 0.5F, 1, 0.5F);
		set.addAnimation(animation);
		set.addAnimation(scaleAnimation);
		set.setInterpolator(new AccelerateInterpolator(activity, null));
		set.setDuration(600L);
		activity.callAnimImage.setVisibility(0);
		activity.callAnimImage.startAnimation(set);
		// The listener is set after startAnimation; it still receives the end callback because
		// animations start on the next frame.
		set.setAnimationListener(new FlyAnimationListener(activity));
	}

	static boolean markTipShown(NewChatActivity activity) {
		activity.tipShown = true;
		return true;
	}

	/** 选择私照来源：本地图片或手机拍摄 */
	static void showPrivatePhotoDialog(NewChatActivity activity) {
		// The camera option is omitted when the camera is disabled, leaving only local images.
		ArrayList<DialogItem> list = new ArrayList<>(4);
		list.add(new DialogItem(0, "本地图片"));
		if (!ApplicationBase.cameraDisabled) {
			list.add(new DialogItem(1, "手机拍摄"));
		}
		ListSelectDialog dialog = new ListSelectDialog(activity);
		dialog.setTitle("发送私照");
		dialog.setCanceledOnTouchOutside(true);
		dialog.setItems(list);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnItemClickListener(new PrivatePhotoSourceListener(activity));
		dialog.show();
	}

	static void startPrivateImageAnimation(NewChatActivity activity) {
		activity.privateImageBlackBg.setVisibility(8);
		Animation animation = AnimationUtils.loadAnimation(activity, com.evnelix.R.anim.alpha_scale_rotate_privateimage);
		animation.setAnimationListener(new PrivateImageAnimationListener(activity));
		activity.privateImage.setAnimation(animation);
	}

	/** 通话接通后切换到通话中的界面 */
	static void showCallConnected(NewChatActivity activity) {
		// Clearing touch listeners on the call panel and record button stops call-setup and
		// voice-record gestures while connected.
		activity.callPanelLayout.setOnTouchListener(null);
		activity.handleCallResult(200);
		// Audio mode is restored once on connect and the flag cleared so it is not reset again at
		// hang-up.
		if (activity.audioModeChanged) {
			activity.resetAudioMode();
			activity.audioModeChanged = false;
		}
		activity.callUserHeadLayout.setVisibility(8);
		activity.answerCallLayout.setVisibility(8);
		activity.callPanelLayout.setVisibility(8);
		activity.callHintLayout.setVisibility(8);
		activity.callActionLayout.setVisibility(8);
		activity.backgroundImage2.setBackgroundDrawable(null);
		activity.callButton.setBackgroundResource(com.evnelix.R.drawable.endcall_button_bg);
		activity.callButton.setText("结束");
		activity.callButton.setVisibility(0);
		activity.recordButton.setOnTouchListener(null);
		activity.backButton.setOnClickListener(new BackClickListener(activity));
		activity.callButton.setOnClickListener(new EndCallClickListener(activity));
		activity.onCallConnected();
	}

	static void hangup(NewChatActivity activity) {
		activity.callButton.setEnabled(false);
		activity.callButton.postDelayed(new HangupEnableRunnable(activity), 1000L);
		DorrerelInterface.endCall();
		activity.onHangup();
		if (activity.exitAfterCall) {
			CallStateHolder.setCallUserId("");
			activity.closeChat();
		}
	}

	static void startWaveTipDismiss(NewChatActivity activity) {
		activity.waveTipText.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(activity, com.evnelix.R.anim.wavetip_int_no_tdismiss);
		animation.setFillAfter(true);
		activity.waveTipText.startAnimation(animation);
	}

	/** 播放语音消息，未读的先标记为已读并回执 */
	static void playVoiceMessage(NewChatActivity activity, ChatMessage chatMessage) {
		chatMessage.setPlayFlag(true);
		// State 5 marks an unread voice message; playing it sets 6 in memory and the database and
		// sends a ReadMsg receipt to the chat partner.
		if (chatMessage.getState() == 5) {
			AppLogs.logWarnWithTag("chatdev", "error 5");
			chatMessage.setState(6);
			getMessageDao().updateState(chatMessage.getMsgID(), 6);
			MessageSender.sendCommand("ReadMsg", MessageSender.buildReadBody(chatMessage, activity.localUser), activity.chatUserId);
		}
		activity.refreshList();
		// The null check comes after chatMessage has already been used, so a null argument fails
		// earlier.
		if (chatMessage != null && !ConstellationUtils.isBlank(chatMessage.getLocalFileName())) {
			activity.voiceRecorder.play(chatMessage.getLocalFileName());
		}
		// Polls playback 100 ms later, starting even when there was no local file to play.
		activity.playHandler.postDelayed(new PlayVoiceRunnable(activity), 100L);
	}

	static void sendVoiceFile(NewChatActivity activity, String fileName, long fileLength) {
		activity.sendFileMessage("", 1, fileName, fileLength);
	}

	static void sendVideoFile(NewChatActivity activity, String fileName, long fileLength) {
		activity.sendFileMessage("", 9, fileName, fileLength);
	}

	static boolean markVideoSent(NewChatActivity activity) {
		activity.videoSent = true;
		return true;
	}

	/** 按消息列表高度设置波形视图的尺寸并显示 */
	static void showWaveLayout(NewChatActivity activity) {
		// Wave height is 108 dp plus half the list height; e.g. a 1000 px list at density 2 gives
		// 216 + 500 = 716 px, and the container adds 48 dp (96 px) for 812 px.
		float halfHeight = activity.messageListView.getHeight() / 2.0F;
		float waveHeight = DisplayUtils.dip2px(activity, 108.0F) + halfHeight;
		int waveHeightPx = (int) waveHeight;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.waveLayout.getLayoutParams();
		layoutParams.height = DisplayUtils.dip2px(activity, 48.0F) + waveHeightPx;
		activity.waveLayout.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams waveParams = (RelativeLayout.LayoutParams) activity.waveView.getLayoutParams();
		waveParams.height = waveHeightPx;
		activity.waveView.setLayoutParams(waveParams);
		// Percent is the share of the wave height above 30 dp; with 716 px and 60 px that is (716
		// - 60) * 100 / 716 ≈ 91.6.
		float percent = (waveHeight - DisplayUtils.dip2px(activity, 30.0F)) * 100.0F / waveHeight;
		activity.waveView.setWaveParams(waveHeight, percent);
		activity.waveLayout.setVisibility(0);
		// Any voice playback is stopped once the recording wave is shown.
		activity.voiceRecorder.stop();
	}

	static void finishMultiSelect() {
		if (MultiSelectActivity.instance != null) {
			MultiSelectActivity.instance.finish();
		}
	}

	static void dismissExpressPopup(NewChatActivity activity) {
		if (activity.extraPanel != null) {
			activity.extraPanel.hide();
		}
	}

	static void hidePanel(NewChatActivity activity) {
		activity.togglePanel(false);
	}
}
