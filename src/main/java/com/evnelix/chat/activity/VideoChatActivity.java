/*
 * Runs one-to-one video calls, both placing them and answering them, and records how each call
 * ended. An outgoing call first asks the server for permission through a request task. onResult
 * reads the reply and places the call through ILVCallManager, while an incoming call shows the
 * accept and refuse panel. Once onCallEstablish fires, a beauty filter processes local frames and
 * a one-second timer feeds uiHandler, which shows elapsed time and ends the call when the allowed
 * duration is reached. Every exit path uploads a call record where it can, then returnToChat ends
 * the call, clears the shared NewChatActivity.currentMsgId and reopens the chat screen.
 */
package com.evnelix.chat.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivefilter.TILFilter;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.calmevik.sip.SipManager;
import com.evnelix.R;
import com.evnelix.chat.asynctask.CallCdrUploadTask;
import com.evnelix.chat.asynctask.VideoChatRequestTask;
import com.evnelix.chat.entity.TXCallCdrLog;
import com.evnelix.chat.view.RoundImageView;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.NotificationHelper;
import com.evnelix.common.util.SoundPlayer;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.SoundManager;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.more.entity.Recharge;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.util.TimeCounter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is its own click, call-event and task-result listener, so every event path reads and
 * writes the same fields below.
 */
public class VideoChatActivity extends ChatBaseActivity implements
		View.OnClickListener, ILVBCallMemberListener, ILVCallListener, TaskCallback {
	/**
	 * Set in onCreate and never reset in this class, so it keeps pointing at the last created
	 * screen even after that screen finishes.
	 */
	public static VideoChatActivity instance = null;
	private AVRootView avRootView;
	private TextView nicknameText, statusText, callerNameText;
	private RelativeLayout incomingBox;
	private Button callerEndButton,beautyButton;

	private SeekBar beautySeekBar,whitenSeekBar;

	/**
	 * Used for accept, reject and endCall. Incoming calls take it from the "callId2" extra and
	 * outgoing calls from makeCall's return value; until then it is 0.
	 */
	private int callId;
	private RoundImageView callerHeadImage;
	private Button acceptButton, refuseButton, videoGiftButton,
			videoSwitchCameraButton;

	/**
	 * Created only in onCallEstablish, so it is null until a call connects.
	 */
	TimeCounter callPingManager;
	Timer pingTimer;
	TimerTask pingTask;
	/**
	 * 1 for an outgoing call and 2 for an incoming one; with any other value every
	 * direction-specific branch in this class is skipped.
	 */
	public int startType = 0;
	private String otherUserId = "";
	/**
	 * Allowed call length in seconds, kept as text. It comes from the server reply for outgoing
	 * calls, from the intent for incoming ones, and from a broadcast when it changes; uiHandler
	 * parses it on each tick.
	 */
	private String callTime = "";
	private String nickname = "";// 对方名字
	private String avatarUrl = "";// 对方头像
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Only uiHandler ticks update this, so it stays 0 until the first tick after the call
	 * connects; every end path uses <= 0 to tell a call that never connected from one that did.
	 */
	private int callingSeconds = 0;
	private boolean fromMatch = false;
	/**
	 * Sent with the call and written to the call log: "R2" when the call comes from matching,
	 * otherwise "N".
	 */
	private String callType = "N";
	/**
	 * A single log object per screen, filled in step by step with invite, start and close times
	 * and sent by uploadCallRecord; each upload sends whatever fields earlier steps have set.
	 */
	private TXCallCdrLog cdrLog = new TXCallCdrLog();
	private boolean ringingEnabled = true, speakerEnabled = true,
			vibrateEnabled = true;
	/**
	 * Alternates between 0 and 1 on each camera-switch click and is passed to switchCamera.
	 */
	private int cameraFacing = 0;
	/**
	 * Set by releaseResources so that a later onCallEnd does not upload a second record or reopen
	 * the chat screen a second time.
	 */
	private boolean callEnded = false;

	private boolean beautyVisible = false;
	/**
	 * Last slider values, kept so that reopening the panel applies them to the filter again.
	 */
	private int beautyLevel = 0,whitenLevel=0;
	// 滤镜接口对象
	private TILFilter beautyFilter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		clearTranslucentFlag();
		instance = this;
		setContentView(R.layout.activity_videochat);
		final View root = findViewById(R.id.root);
		// Pads the top by the status bar height only when status bar tinting is on, so content
		// sits below the tinted bar.
		root.setPadding(0,
				getTintManager().isStatusBarTintEnabled() ? getStatusBarHeight(this) : 0, 0, 0);
		avRootView = (AVRootView)findViewById(R.id.av_root_view);

		statusText = (TextView) this.findViewById(R.id.showStatuText);
		nicknameText = (TextView) this.findViewById(R.id.show_nickname);
		callerNameText = (TextView) findViewById(R.id.caller_name);
		incomingBox = (RelativeLayout) this.findViewById(R.id.incomingBox);
		callerEndButton = (Button) findViewById(R.id.caller_end_btn);
		callerHeadImage = (RoundImageView) findViewById(R.id.caller_head);
		callerEndButton.setOnClickListener(this);
		beautyButton =(Button)findViewById(R.id.beautyButton);

		acceptButton = (Button) findViewById(R.id.accept_btn);
		refuseButton = (Button) findViewById(R.id.refuse_btn);
		videoGiftButton = (Button) findViewById(R.id.video_gift_btn);
		videoSwitchCameraButton = (Button) findViewById(R.id.video_qianhou_btn);

		// 初始化视频功能
		beautyFilter = new TILFilter(this);
		beautySeekBar = (SeekBar)findViewById(R.id.set_meiyan_progress);
		whitenSeekBar = (SeekBar)findViewById(R.id.set_meibai_progress);
		// The filter changes only when the user lets go of the slider, not while dragging, so each
		// drag produces exactly one filter update and one toast.
		beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				beautyLevel = seekBar.getProgress();
				applyBeauty();
				Toast.makeText(VideoChatActivity.this,"美颜度:"+seekBar.getProgress(),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		whitenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				whitenLevel = seekBar.getProgress();
				applyWhiten();
				Toast.makeText(VideoChatActivity.this,"美白度:"+seekBar.getProgress(),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		videoGiftButton.setOnClickListener(this);
		videoSwitchCameraButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		beautyButton.setOnClickListener(this);

		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction("com.evnelix.txcall_receiv_message_action");
		// Stays registered for the whole life of the screen and is unregistered in onDestroy.
		registerReceiver(callMessageReceiver, intfilter);

		// Registered before any call is made or accepted, so establish and end events reach this
		// screen; it is removed in onDestroy.
		ILVCallManager.getInstance().addCallListener(this);

		startType = getIntent().getIntExtra("startType", 0);
		otherUserId = getIntent().getStringExtra("otherUserid");
		nickname = getIntent().getStringExtra("nickname");
		// Invite time in epoch seconds, recorded for both directions before anything else.
		cdrLog.setInvite_times(System.currentTimeMillis() / 1000 + "");
		// 呼出
		if (startType == 1) {

			fromMatch = getIntent().getBooleanExtra("fromMatch", false);
			// The shared message id is the user id followed by the current time in milliseconds.
			// It is cleared in returnToChat, and while it is non-empty the back key treats a call
			// as in progress.
			NewChatActivity.currentMsgId = ApplicationBase.loginInfo != null ? (ApplicationBase.loginInfo
					.getUserid() + String.valueOf(System.currentTimeMillis())) : (ApplicationBase
					.userInfo.getUserid() + String.valueOf(System
					.currentTimeMillis()));
			statusText.setText("初始化...");
			nicknameText.setText(nickname);
			if (fromMatch) {
				callType = "R2";
			} else {
				callType = "N";
			}
			// Asks the server whether the call may be placed; the reply arrives in onResult, which
			// is where the call is actually made.
			new VideoChatRequestTask(this).execute(otherUserId,
					ApplicationBase.loginInfo.getUserid(),
					NewChatActivity.currentMsgId, callType);
		}

		// 呼入
		else if (startType == 2) {
			// The ringtone plays only in normal ringer mode; silent and vibrate modes get none.
			if (AudioManager.RINGER_MODE_NORMAL == SoundManager.getInstance()
					.getAudioManager().getRingerMode()) {
				applySpeakerState(true);
				SoundPlayer.play(VideoChatActivity.this, R.raw.ring, true);
			}
			statusText.setText("来电响铃中...");
			incomingBox.setVisibility(View.VISIBLE);
			acceptButton.setOnClickListener(this);
			refuseButton.setOnClickListener(this);
			callType = getIntent().getStringExtra("callType");
			callId = getIntent().getIntExtra("callId2", 0);
			// callType decides fromMatch, which is handed back to the chat screen when the call
			// ends.
			if (callType.equals("R2")) {
				fromMatch = true;
			} else {
				fromMatch = false;
			}
			callTime = getIntent().getStringExtra("calltime");
			avatarUrl = getIntent().getStringExtra("avatar");

			// For incoming calls the message id arrives through the "callId" extra instead of
			// being built here.
			NewChatActivity.currentMsgId = getIntent().getStringExtra("callId");

			nicknameText.setText(nickname);
			ImageLoader.getInstance().displayImage(avatarUrl, callerHeadImage,
					avatarOptions);
			callerNameText.setText(nickname);
		} 
		avRootView.setAutoOrientation(false);
		avRootView.setGravity(2);
		avRootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
			@Override
			public void onSubViewCreated() {
			}
		});
		ILVCallManager.getInstance().initAvView(avRootView);
	}

	/**
	 * Sends the stored level to the filter; frames are affected only once onCallEstablish installs
	 * the preprocess callback.
	 */
	private void applyWhiten() {
		beautyFilter.setWhite(whitenLevel);
	}
	public final void applyBeauty() {
		beautyFilter.setBeauty(beautyLevel);
	}

	@Override
	protected void onResume() {
		ILVCallManager.getInstance().onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		ILVCallManager.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The ringtone is stopped first because an incoming screen can be destroyed while it is
		// still ringing.
		SoundPlayer.stop();
		SoundManager.getInstance().stopSound();
		ILVCallManager.getInstance().removeCallListener(this);
		ILVCallManager.getInstance().onDestory();
		try {
			// Removes any notification for this user; a failure is only printed, so the rest of
			// teardown still runs.
			int notifyId = NotificationHelper.getNotifyId(otherUserId);
			if (notifyId > 0) {
				NotificationHelper.cancelNotification(notifyId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		unregisterReceiver(callMessageReceiver);
		// The frame callback is detached before the filter is destroyed, so no further frame is
		// handed to it.
		if(ILiveSDK.getInstance() !=null&&ILiveSDK.getInstance().getAvVideoCtrl()!=null){
			ILiveSDK.getInstance().getAvVideoCtrl().setLocalVideoPreProcessCallback(null);
		}
		beautyFilter.setFilter(-1);
		beautyFilter.destroyFilter();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AppLogs.logWarnWithTag("devtrace", "按下键值:event.getKeyCode()");
		// Only the press of back is handled, not its release. When a message id is set a dialog
		// asks first. False is returned without calling super in either case, so back never closes
		// the screen directly.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			if (!NewChatActivity.currentMsgId.equals("")) {
				final CustomizeDialog2 dialog = new CustomizeDialog2(this);
				dialog.setTitle("通话正在进行");
				dialog.setMessageLeft("退出将会导致当前通话结束,确定要退出吗?");
				dialog.setCancelable(true);
				dialog.setButtonTexts("再聊聊", "结束并返回", null);
				dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel,
						new CustomizeDialog2.OnPickListener() {
							@Override
							public void onPick(CustomzieHelp.DialogPick pickType,
									CustomizeDialog2 thisDialogs) {
								// ok only closes the dialog; cancel uploads "200" whatever the
								// elapsed time and ends the call.
								if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
									dialog.dismiss();
								} else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
									uploadCallRecord("200");
									releaseResources();
								}
							}
						});
				dialog.show();
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/** 释放界面资源 **/
	private void releaseResources() {
		// callEnded is set first so that any later onCallEnd skips its own record and navigation.
		// The state passed on depends on direction and elapsed seconds: outgoing gives 13 or 16,
		// incoming gives 15 or 16. Nothing is uploaded here, so callers upload first.
		callEnded = true;
		if (startType == 1) {
			if (callingSeconds <= 0)
				returnToChat(13);
			else {
				cdrLog.setTimeclose(System.currentTimeMillis() / 1000 + "");
				returnToChat(16);
			}
		} else if (startType == 2) {
			if (callingSeconds <= 0) {
				returnToChat(15);
			} else {
				cdrLog.setTimeclose(System.currentTimeMillis() / 1000 + "");
				returnToChat(16);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.beautyButton:
				// Opening the panel applies both stored levels again; closing only hides the
				// sliders and leaves the filter as it is.
				if (!beautyVisible){
					beautyVisible = true;
					beautySeekBar.setVisibility(View.VISIBLE);
					whitenSeekBar.setVisibility(View.VISIBLE);
					applyBeauty();
					applyWhiten();
				}else {
					beautyVisible = false;
					beautySeekBar.setVisibility(View.GONE);
					whitenSeekBar.setVisibility(View.GONE);
				}
				break;
			case R.id.accept_btn:
				// Accepting records a start time and stops the ringtone, but the timer starts only
				// when onCallEstablish runs.
				ILVCallOption option = new ILVCallOption(ILiveLoginManager
						.getInstance().getMyUserId()).setCallType(2);
				ILVCallManager.getInstance().acceptCall(callId, option);
				cdrLog.setTimestart(System.currentTimeMillis() / 1000 + "");
				SoundPlayer.stop();
				SoundManager.getInstance().stopSound();
				statusText.setText("连接中...");

				break;
			case R.id.caller_end_btn:
				// The close reason depends on direction and on whether the timer has counted any
				// seconds; a close time is recorded only for a call that connected.
				if (startType == 1) {
					if (callingSeconds <= 0) {
						uploadCallRecord("487");
					} else {
						cdrLog.setTimeclose(System.currentTimeMillis() / 1000
								+ "");
						uploadCallRecord("200");
					}
				} else if (startType == 2) {
					if (callingSeconds <= 0) {
						uploadCallRecord("485");
					} else {
						cdrLog.setTimeclose(System.currentTimeMillis() / 1000
								+ "");
						uploadCallRecord("200");
					}

				}
				releaseResources();
				break;
			case R.id.refuse_btn:
				// The call is rejected through the call manager before it is logged with "485" and
				// the screen closes.
				ILVCallManager.getInstance().rejectCall(callId);
				uploadCallRecord("485");
				releaseResources();
				break;
			case R.id.video_gift_btn:
				Intent intent = new Intent(VideoChatActivity.this,
						GiftShopActivity.class);
				intent.putExtra("userId", otherUserId);
				intent.putExtra("index", 1);
				startActivity(intent);
				break;
			case R.id.video_qianhou_btn:
				// Starts from 0, so the first click passes 1, the next 0, and so on.
				cameraFacing = (cameraFacing == 0) ? 1 : 0;
				ILVCallManager.getInstance().switchCamera(cameraFacing);
				break;
			default:
				break;
		}

	}

	/**
	 * Fills caller and callee by direction. For example, an incoming call from user A is logged
	 * from A to the logged-in user, with hangup and up_type set to "2" and the network type stored
	 * in to_nets. An outgoing call puts this user in from and sets both fields to "1".
	 */
	private void uploadCallRecord(String endReason) {
		cdrLog.setMessageid(NewChatActivity.currentMsgId);
		if (startType == 1) {
			cdrLog.setFrom(ApplicationBase.loginInfo.getUserid());
			cdrLog.setTo(otherUserId);
			cdrLog.setHangup("1");
			cdrLog.setUp_type("1");
		} else if (startType == 2) {
			cdrLog.setFrom(otherUserId);
			cdrLog.setTo(ApplicationBase.loginInfo.getUserid());
			cdrLog.setHangup("2");
			cdrLog.setUp_type("2");
		}
		cdrLog.setClose_reason(endReason);
		if (startType == 1) {
			cdrLog.setFrom_nets(NetworkUtils.getNetworkTypeName());
		} else if (startType == 2) {
			cdrLog.setTo_nets(NetworkUtils.getNetworkTypeName());
		}

		cdrLog.setCall_type(callType);
		cdrLog.setMessageid(NewChatActivity.currentMsgId);
		new CallCdrUploadTask().execute(cdrLog);
	}

	/**
	 * Tears down the call and reopens the chat screen with the outcome: state code, elapsed
	 * seconds, the status text as the last shown time, and from and to by direction.
	 */
	private void returnToChat(int state) {
		beautyButton.setVisibility(View.GONE);
		SoundPlayer.stop();
		SoundManager.getInstance().stopSound();
		SoundManager.getInstance().stopSound();
		SoundManager.getInstance().playSound(30);
		// Stops the ticks so uiHandler gets no more updates after the call ends.
		if (pingTimer != null) {
			pingTimer.cancel();
		}
		if (pingTask != null) {
			pingTask.cancel();
		}
		// Ends the call by the stored id, which is 0 when no call id was received or returned.
		ILVCallManager.getInstance().endCall(this.callId);

		final Intent it = new Intent(VideoChatActivity.this,
				NewChatActivity.class);
		it.putExtra("userid", otherUserId);
		it.putExtra("state", String.valueOf(state));
		it.putExtra("callingSeconds", callingSeconds);
		it.putExtra("nickname", nickname);
		it.putExtra("timeStr", statusText.getText());

		if (startType == 1) {
			it.putExtra("from", ApplicationBase.loginInfo.getUserid());
			it.putExtra("to", otherUserId);
		} else if (startType == 2) {
			it.putExtra("from", otherUserId);
			it.putExtra("to", ApplicationBase.loginInfo.getUserid());
		}

		it.putExtra("fromMatch", fromMatch);
		// Cleared here so the back key and other screens see no call in progress.
		NewChatActivity.currentMsgId = "";
		this.finish();
		// The chat screen is started in a posted runnable, which runs after finish has been
		// requested and the current click or callback has returned.
		incomingBox.post(new Runnable() {
			@Override
			public void run() { // 开始执行
				startActivity(it);
			}
		});
	}

	/**
	 * Built with the default constructor while the activity is created on the main thread, so
	 * timer messages are handled there and may update views.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					// For example, with callTime "60", the tick that reads 60 seconds uploads
					// "201" and ends the call instead of showing the time.
					callingSeconds = callPingManager.getSeconds();
					if (callingSeconds >= ConstellationUtils
							.safeParseInt(callTime)) {
						uploadCallRecord("201");
						releaseResources();
					} else {
						statusText.setText(result);
					}

					break;
				default:
					break;
			}
		}
	};

	/**
	 * "calltimeChange" updates the limit checked by the next tick. "EndCall" always closes the
	 * screen. For a connected call, type "1" or "2" selects the close reason, and any other type
	 * uploads nothing before leaving.
	 */
	private BroadcastReceiver callMessageReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.evnelix.txcall_receiv_message_action")) {
				String behavior = intent.getStringExtra("behavior");
				if (behavior.equals("calltimeChange")) {
					callTime = intent.getStringExtra("calltime");
				} else if (behavior.equals("EndCall")) {
					String type = intent.getStringExtra("type");
					if (startType == 1) {
						if (callingSeconds > 0) {
							cdrLog.setTimeclose(System.currentTimeMillis()
									/ 1000 + "");
							if (type.equals("1")) {
								uploadCallRecord("201");
							} else if (type.equals("2")) {
								uploadCallRecord("202");
							}
						} else {
							uploadCallRecord("487");
						}
						releaseResources();
					} else if (startType == 2) {

						if (callingSeconds <= 0) {
							uploadCallRecord("485");

						} else {
							cdrLog.setTimeclose(System.currentTimeMillis()
									/ 1000 + "");
							if (type.equals("1")) {
								uploadCallRecord("201");
							} else if (type.equals("2")) {
								uploadCallRecord("202");
							}
						}
						releaseResources();
					}
				}
			}
		}
	};


	/**
	 * Handles only task id 1, the server's permission reply. Its errno picks the path: 0 places
	 * the call, 619 opens a payment dialog, 404 reports the peer offline, and any other value is
	 * uploaded as the close reason.
	 */
	@Override
	public final void onResult(final int taskID, Map<String, Object> result) {
		if (taskID == 1) {
			String jsonString = (String) result.get("result");
			AppLogs.logWarnWithTag("devtrace", "呼叫鉴权返回:" + jsonString);
			if (!ConstellationUtils.isBlank(jsonString)) {
				JSONObject json;
				try {
					json = new JSONObject(jsonString);
					int status = json.getInt("errno");
					if (status == 0) {
						// 请求成功，执行成功的操作
						JSONObject data = json.getJSONObject("data");
						callTime = data.getString("calltime");

						statusText.setText("初始化...");
						// Carries this caller's nickname, avatar, call type, time limit and
						// message id to the callee as the call's custom parameter.
						JSONObject invitorJSP = new JSONObject();
						invitorJSP.put("calltimestamp", (System
								.currentTimeMillis() / 1000) + "");
						invitorJSP
								.put("nickname",
										ApplicationBase.userInfo
												.getNickname());
						invitorJSP.put("avatar",
								ApplicationBase.loginInfo.getAvatar());
						invitorJSP.put("callType", callType);
						invitorJSP.put("calltime", callTime);
						invitorJSP.put("callId", NewChatActivity.currentMsgId);

						String roomName = ApplicationBase.userInfo!=null&&
								!ConstellationUtils.isBlank(ApplicationBase.userInfo.getUsername()) ? ApplicationBase
								.userInfo.getUsername() : System.currentTimeMillis()/1000+"";
						// Room id is the user name (or the current epoch second) with a two-digit
						// suffix appended. nextInt(89) gives 0..88, so the suffix is 10..98. For
						// example, "12345" plus 37 parses as 1234537. A value that does not fit
						// in an int falls back to a positive hash of the same text.
						String roomDigits = roomName+(10+(int)(new Random().nextInt(89)));
						int roomid;
						try {
							roomid = Integer.parseInt(roomDigits);
						} catch (NumberFormatException e) {
							roomid = Math.max(1, roomDigits.hashCode() & Integer.MAX_VALUE);
						}
						ILVCallOption option = new ILVCallOption(ILiveLoginManager.getInstance().getMyUserId())
							.setRoomId(roomid)
							.customParam(invitorJSP.toString())// 自定义数据
							.setCallType(2);//视频
						// The returned id is kept for endCall; the callbacks only report whether
						// placing the call worked.
						callId = ILVCallManager.getInstance().makeCall(
								otherUserId, option, new ILiveCallBack() {
									@Override
									public void onSuccess(Object data) {
										statusText.setText("呼叫中...");
									}

									@Override
									public void onError(String module,
														int errCode, String errMsg) {
										// Codes 5 and 3 have their own close reasons. Codes 6013
										// and 8002 also start a new IM login, and every code other
										// than 5 and 3 uploads "408".
										if (errCode == 5) {
											uploadCallRecord("486");
											releaseResources();
										} else if (errCode == 3) {
											uploadCallRecord("485");
											releaseResources();
										} else {
											if (errCode == 6013
													|| errCode == 8002) {
												Toast.makeText(
														VideoChatActivity.this,
														"已掉线,自动执行重新登录...请稍后再试!",
														Toast.LENGTH_SHORT).show();
												SipManager.getInstance()
														.loginTXIM();
											}
											uploadCallRecord("408");
											releaseResources();
										}
									}
								});
					} else if (status == 619) {
						// The record is uploaded and the screen closed before any payment data is
						// read, so a parse failure still leaves the call ended. The dialog opens
						// on the chat screen after 300 ms, if that screen existed at the check.
						uploadCallRecord("619");
						releaseResources();
						try {
							final String dataJson = json.getString("data");
							final String skipurl = json.getString("skipurl");
							final String titledesc = json.getString("titledesc");
							final String url = json.getString("url");
							String pay_modes = json.getString("pay_modes");
							ResponseParser parser = new ResponseParser();
							final List<Recharge> recharges = parser
									.parseRechargeList(dataJson);
							final List<String> payWays = parser
									.splitPayWays(pay_modes);
							if (NewChatActivity.instance != null)
								acceptButton.postDelayed(new Runnable() {

									@Override
									public void run() {
										NewChatActivity.instance
												.startPayDialog(skipurl,
														titledesc, url,
														(Serializable) recharges,
														(Serializable) payWays);
									}
								}, 300);
						} catch (JSONException jsonException) {
						}
					} else if (status == 404) {
						Toast.makeText(this, "对方不在线", Toast.LENGTH_SHORT).show();
						uploadCallRecord("404");
						releaseResources();
					} else {
						Toast.makeText(this, "对方暂时无法接通", Toast.LENGTH_SHORT)
								.show();
						uploadCallRecord(status + "");
						releaseResources();
					}
				} catch (JSONException e) {
					// A malformed reply ends the call without uploading a record.
					Toast.makeText(this, "呼叫鉴权失败!", Toast.LENGTH_SHORT).show();
					AppLogs.logExceptionWithTag("devtrace", e);
					releaseResources();
				}

			} else {
				// An empty reply also ends the call without a record.
				Toast.makeText(this, "呼叫鉴权失败!", Toast.LENGTH_SHORT).show();
				releaseResources();
			}
		}
	}

	@Override
	public void onException(int iExceptionId, int errCode, String errMsg) {// 发生异常回调
		// Only 6013 is handled: it opens a help screen, uploads "408" and ends the call; all other
		// codes are ignored.
		if (errCode == 6013) {
			startActivity(new Intent(VideoChatActivity.this,
					ActivityVideoForbidHelp.class));
			uploadCallRecord("408");
			releaseResources();
		}
	}

	@Override
	public void onCameraEvent(String id, boolean bEnable) {// 摄像头事件通知
		AppLogs.logWarnWithTag("devtrace", "id:" + id + " bEnable:" + bEnable);
	}

	@Override
	public void onMicEvent(String id, boolean bEnable) {// 麦克风事件通知
	}

	/**
	 * Runs when the call connects in either direction. It installs the beauty filter on local
	 * frames, stops ringing, records the start time and starts the one-second timer whose ticks
	 * drive uiHandler.
	 */
	@Override
	public void onCallEstablish(int callId) {// 通话建立回调
		// 开启美颜
		ILiveSDK.getInstance().getAvVideoCtrl().setLocalVideoPreProcessCallback(new AVVideoCtrl.LocalVideoPreProcessCallback() {
			@Override
			public void onFrameReceive(AVVideoCtrl.VideoFrame videoFrame) {
				// Hands each local frame's buffer, length, size and source type to the filter,
				// which applies the current beauty and whiten levels.
				beautyFilter.processData(videoFrame.data,videoFrame.dataLen,videoFrame.width,videoFrame.height,videoFrame.srcType);
			}
		});
		beautyButton.setVisibility(View.VISIBLE);

		SoundPlayer.stop();
		SoundManager.getInstance().stopSound();

		// 设置大画面
		avRootView.swapVideoView(0, 1);
		// Only the incoming screen shows the accept panel, so only that screen needs to hide it.
		if (startType != 1) {
			incomingBox.setVisibility(View.GONE);
		}
		// Replaces any start time set on accept with the moment the call actually connects.
		cdrLog.setTimestart(System.currentTimeMillis() / 1000 + "");
		statusText.setText("通话中...");
		callPingManager = new TimeCounter();
		pingTimer = new Timer("call_ping");
		statusText.setText("00:00");
		pingTask = new TimerTask() {
			@Override
			public final void run() {
				try {
					Message message = new Message();
					message.what = 1;
					message.obj = callPingManager.tick();
					uiHandler.sendMessage(message);
				} catch (Exception e) {
					// If a tick throws, the timer cancels itself and the shown time stops
					// updating.
					try {
						if (pingTimer != null) {
							pingTimer.cancel();
							pingTask.cancel();
							pingTimer = null;
						}
					} catch (Exception ex) {
					}
				}
			}
		};

		// The first tick runs at once, then one follows every 1000 ms on the timer thread.
		pingTimer.schedule(pingTask, 0, 1000);
		// 设置小画面
		for (int i = 1; i < 10; i++) {
			// 获取 AVVideoView
			final int index = i;
			final AVVideoView minorView = avRootView
							.getViewByIndex(i);

			// The view that shows this user's own video is mirrored.
			if (null != ILiveLoginManager.getInstance()
					&& null != ILiveLoginManager
					.getInstance().getMyUserId()
					&& ILiveLoginManager
					.getInstance().getMyUserId()
					.equals(minorView.getIdentifier())) {
				// 设置镜像模式
				minorView.setMirror(true);
			}

			// 允许拖动
			minorView.setDragable(true);
			minorView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// Tapping a small view swaps it with the large view at index 0; index is a
					// final copy, so each listener keeps its own position.
					avRootView.swapVideoView(0, index);
					return false;
				}
			});
		}
	}


	@Override
	public void onCallEnd(int callid, int endResult, String endInfo) {// 通话结束回调
		AppLogs.logWarnWithTag("devtrace", "onCallEnd()");
		AppLogs.logWarnWithTag("devtrace", "startType:" + startType);
		// Skipped when releaseResources has already run. Otherwise the codes differ from the
		// button path: an outgoing call that never connected uploads "485" here instead of "487",
		// and an incoming one uploads "487" instead of "485".
		if (!callEnded) {
			if (startType == 1) {
				if (callingSeconds <= 0) {
					uploadCallRecord("485");
					returnToChat(18);
				} else {
					cdrLog.setTimeclose(System.currentTimeMillis() / 1000 + "");
					uploadCallRecord("200");
					returnToChat(16);
				}
			} else if (startType == 2) {
				if (callingSeconds <= 0) {
					uploadCallRecord("487");
					returnToChat(12);
				} else {
					cdrLog.setTimeclose(System.currentTimeMillis() / 1000 + "");
					uploadCallRecord("200");
					returnToChat(16);
				}
			}
		}

	}




}
