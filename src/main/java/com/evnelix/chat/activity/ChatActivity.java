/*
 * Runs the chat screen for one conversation, identified by friendId. onCreate reads the extras,
 * builds the per-user DAOs, views and adapter, and loads the newest page of stored messages into
 * messageList. Outgoing text, faces, recorded voice and cropped photos all go through sendMessage
 * and saveAndShowMessage: text is sent at once, while voice and images are uploaded before the
 * peer is notified. Incoming messages, delivery codes, read receipts and audio events arrive
 * through overridden callbacks, messageCallback and streamListener, which either change
 * messageList directly or post a numbered message to uiHandler. Every list change ends with
 * chatAdapter.notifyDataSetChanged; onDestroy clears the static instance, releases the sound pool
 * and unregisters the receiver.
 */
package com.evnelix.chat.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerel.interfaces.RecevierMessageInterface;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.Base64;
import com.milenex.audio.AudioStreamer;
import com.calmevik.dorrerel.sua.MyAudioMng;
import com.evnelix.R;
import com.evnelix.chat.adapter.ChatMessageAdapter;
import com.evnelix.chat.asynctask.ChatRequestWithDaoTask;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.chat.launch.ChatLauncher;
import com.evnelix.chat.view.ChatingDownViewControl;
import com.evnelix.chat.view.FaceListControl;
import com.evnelix.chat.view.KeyboardLinearLayout;
import com.evnelix.chat.view.MsgListView;
import com.evnelix.chat.view.RefreshLoadProcessBar;
import com.evnelix.chat.view.face.FaceUtil;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.chat.view.viewflow.MyViewFlowsType;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.FileDownloader;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.crop.CropPhoto;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.task.BlacklistAddTask;
import com.evnelix.nearby.task.NearbyUserDetailTask;
import com.evnelix.nearby.task.UserActionTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers uiHandler, an anonymous Handler subclass that holds the activity for as
 * long as its messages and delayed runnables stay queued.
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends ChatBaseActivity implements View.OnClickListener,TaskCallback {
	
	/**
	 * Set in onCreate and reset to null in onDestroy, so getInstance returns null before the first
	 * creation and after destruction.
	 */
	private static ChatActivity instance = null;
	
	
	/**
	 * Stays null when currentUserId is blank during onCreate, which is why onResume, onRefresh's
	 * page loads and several handlers test it before use.
	 */
	ChatMessageDao chatMessageDao;
	
	

	/**
	 * Created only together with chatMessageDao; holds the per-user "recent conversation" entries
	 * that saveAndShowMessage and clearChatHistory rewrite.
	 */
	private RecentMessageDao recentMessageDao;

	
	
	// 底部Layout
	private KeyboardLinearLayout keyboardLayout;
	/**
	 * Its content is watched by inputWatcher, which swaps sendButton and bottomExpressionButton
	 * and caps the byte length.
	 */
	private EditText inputText;
	private Button sendButton;
	private Button bottomExpressionButton;
	/**
	 * Hidden for friends listed in UserConstants.secretaryID; otherwise onClick gates calls on
	 * follow state or message count.
	 */
	private ImageView callImage;

	
	/**
	 * Both buttons record while held; recordVoiceButton2 appears only after btn_text_model
	 * switches the footer to voice input, and only recordVoiceButton's look is restyled by
	 * setRecordingState.
	 */
	private Button recordVoiceButton, recordVoiceButton2;
	private LinearLayout recordingLayout;
	private ImageView recordingImage;
	private TextView recordingTimeView;
	/**
	 * Spinner shown in the recording overlay until the first timer tick (uiHandler case 6)
	 * replaces it with the elapsed time.
	 */
	private ProgressBar startingProgress;
	
	
	
	/**
	 * Static, so each onCreate replaces the pool and map left by an earlier instance; onDestroy
	 * unloads every id and releases the pool. soundIds maps a raw resource id to the id returned
	 * by SoundPool.load.
	 */
	private static SoundPool soundPool = null;
	private static Map<Integer, Integer> soundIds = null;
	
	// 虚拟键盘底部
	LinearLayout functionLayout, expressionLayout;
	// 表情
	private Button indicator1, indicator2;
	/**
	 * faceView1 carries static faces and faceView2 GIF faces; the indicator buttons show one and
	 * hide the other.
	 */
	private ChatingDownViewControl faceView1, faceView2;
	// 底部工具栏
	private RelativeLayout toolsLayout1, toolsLayout2;
	
	// 通知
	private LinearLayout showMsgLayout;
	// 头部
	private TextView titleView1, titleView2, showMsgView;
	
	/**
	 * cameraPhotoPath receives the camera capture (request 1); cropPhotoPath receives CropPhoto's
	 * output (request 3), which onActivityResult then re-encodes for sending.
	 */
	private String cameraPhotoPath = null;
	private String cropPhotoPath = null;
	
	/**
	 * The list view and adapter share messageList, so every change to that list must be followed
	 * by notifyDataSetChanged.
	 */
	MsgListView msgListView;
	ChatMessageAdapter chatAdapter;
	// 消息对象数组
	LinkedList<ChatMessage> messageList;
	// 刷新
	private RefreshLoadProcessBar refreshBar;
	/**
	 * getUserDetail, addToBlacklist and saveUserInfo are called statically, so this instance
	 * itself is never used for them.
	 */
	private UserFacade userFacade = new UserFacade();
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Set true when streamListener reports state 1 and false in uiHandler case 25 or on a stop
	 * request; case 17 does nothing unless it is true.
	 */
	public boolean isPlaying = false;// 播放录音中
	/**
	 * The last recorder handed to onRecordFinished; its output path becomes the file of the voice
	 * message.
	 */
	private AudioStreamer.AacRecorder currentRecord = null;
	// 语音录制与播放
	private AudioStreamer audioStreamer = new AudioStreamer();
	/**
	 * Passed to AudioStreamer.setSpeakerOn once in onCreate; headset plug events switch MyAudioMng
	 * instead.
	 */
	boolean speakerOn = true;
	// 动画
	
	private AnimationDrawable soundAnimation = null;
	/**
	 * Fetched lazily from recordingImage's background the first time recording starts, then
	 * reused.
	 */
	private AnimationDrawable recordingAnimation = null;
	/**
	 * Reset to 0 after every send path (text, face, image and voice).
	 */
	int sendCounter = 0;
	/**
	 * Smallest stored row id of the conversation; onRefresh compares the first loaded message's
	 * _ID with it to tell whether older rows remain.
	 */
	int minRowId = -1;
	
	/**
	 * Replaced by the "distance" extra in onCreate and by the fetched detail in onResult task 3.
	 */
	private String distanceText = "0km";
	/**
	 * Set true only when playback starts on a message in state 5, so uiHandler case 25 goes on to
	 * the next state-5 voice message; false for replays.
	 */
	private boolean autoPlayNext = false;// 自动播放下一条语音
	/**
	 * The initial value is overwritten by the "friendId" extra, then by "userid" when that extra
	 * is non-blank.
	 */
	public String friendId = "8000";
	private String friendShowName = "";
	String myUserId = "";
	private UserInfo friendInfo = null;
	
	/**
	 * True from onCreate until onDestroy.
	 */
	public boolean chatActive = false;
	private Animation inAnim = null;
	private Animation outAnim = null;
	/**
	 * Lets only one tip animation run at a time; the out-animation's end listener sets it back to
	 * true.
	 */
	private boolean canShowTip = true;
	// 举报类型
	int reportType = 0;
	
	public static ChatActivity getInstance() {
		return instance;
	}
	
	/**
	 * Registers messageCallback every time the screen returns to the front, then marks this
	 * friend's new messages read, zeroes the recent entry's unread count and broadcasts two
	 * refresh actions so other lists recount. The DAO block is skipped when no user was logged in
	 * at creation.
	 */
	@Override
	protected void onResume() {
		
		DorrerelInterface.setMessageCallback(messageCallback);

		if (recentMessageDao != null && chatMessageDao != null) {
			chatMessageDao.markNewMessagesRead(friendId);
			recentMessageDao.clearNewNum(friendId);
			Intent intent2 = new Intent("com.evnelix.msg.refresh.chat.list");
			sendBroadcast(intent2);
			sendBroadcast(new Intent("com.evnelix.msg.refresh.chatmessage.count"));
		}

		super.onResume();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.chat_message_layout);
		
		friendId = this.getIntent().getStringExtra("friendId");
		
		// 取消通知栏消息
		SipMessageHandler.cancelNotification();
		SipMessageHandler.notifyCount = 0;
		// Unplugging a headset turns the speaker on and plugging one in turns it off; onDestroy
		// removes this callback.
		AppEventHub.getInstance().setConnectionCallback(new AppEventHub.ConnectionCallback() {
			@Override
			public void onHeadsetUnplugged() {
				MyAudioMng.setSpeakerOn(true);
			}

			@Override
			public void onHeadsetPlugged() {
				MyAudioMng.setSpeakerOn(false);
			}
		});
		instance = this;
		

		distanceText = this.getIntent().getStringExtra("distance");
		// A distance of "0.0km" is shown as "0.01km"; any other text, including null, is kept
		// unchanged.
		if("0.0km".equals(distanceText)){
			distanceText="0.01km";
		}

		String tempId = this.getIntent().getStringExtra("userid");
		if (!ConstellationUtils.isBlank(tempId)) {
			friendId = tempId;
		}
		chatActive = true;
		friendShowName = this.getIntent().getStringExtra("friendShowName");
		if (!ConstellationUtils.isBlank(friendId)) {
			new UserFacade();
			// The title uses the local nickname, else the username, else the "friendShowName"
			// extra.
			friendInfo = UserFacade.getUserDetail(friendId); // 获取用户本地详情信息对象
			
			if (friendInfo != null && !ConstellationUtils.isBlank(friendInfo.getNickname())) {
				friendShowName = friendInfo.getNickname();
			} else if (friendInfo != null && !ConstellationUtils.isBlank(friendInfo.getUsername())) {
				friendShowName = friendInfo.getUsername();
			}
			
			// With no local detail, NearbyUserDetailTask with task id 3 is started, passing the
			// friend id and the two location values in index order 1 then 0; its result is handled
			// in onResult's task 3 branch.
			if(friendInfo==null){
				Double[] ds = ApplicationBase.getLocation();
				new NearbyUserDetailTask(this,3).execute(new String[]{String.valueOf(friendId),String.valueOf(ds[1]),String.valueOf(ds[0])});
			}
		}
		
				
		myUserId = currentUserId;
		if (!ConstellationUtils.isBlank(currentUserId)) {
			// Both DAOs are scoped to the current user; minRowId is looked up here with friendId
			// as both arguments.
			chatMessageDao = ChatMessageDao.getInstance(currentUserId); // 初始化消息数据库
			recentMessageDao = RecentMessageDao.getInstance(currentUserId);
			minRowId = chatMessageDao.getMinRowId(friendId, friendId);
		}
		// Up to 5 simultaneous streams on the music stream; only msg_send_ok is loaded, keyed by
		// its raw resource id.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		
		soundIds = new HashMap<Integer, Integer>();
		
		soundIds.put(R.raw.msg_send_ok, soundPool.load(this,R.raw.msg_send_ok, 1));
		
		
		// 拨打电话按钮
		callImage = (ImageView)findViewById(R.id.callImage);
		titleView1 = (TextView) findViewById(R.id.tv_title1);
		titleView2 = (TextView) findViewById(R.id.tv_title2);
		titleView1.setText(friendShowName);
		titleView2.setText(distanceText);
		titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ms_top_location_icon, 0, 0, 0);
		
		// 通知信息
		showMsgLayout = (LinearLayout) findViewById(R.id.ll_show_msg_layout);
		showMsgView = (TextView) findViewById(R.id.tv_show_msg);
		// 聊天消息列表的布局
		keyboardLayout = (KeyboardLinearLayout) findViewById(R.id.kll_rootlayout);

		// 录音按钮
		recordVoiceButton = (Button) findViewById(R.id.btn_record_voice);
		recordVoiceButton2 = (Button) findViewById(R.id.btn_record_voice2);

		// 刷新控件
		refreshBar = (RefreshLoadProcessBar) findViewById(R.id.rlp_progress_bar);
		refreshBar.setVisibility(View.GONE);

		// 录音界面
		recordingTimeView = (TextView) findViewById(R.id.tv_recording_time);
		startingProgress = (ProgressBar) findViewById(R.id.pb_starting_img);
		
		
		// 聊天信息列表
		msgListView = (MsgListView) findViewById(R.id.lv_message_list);
		// No divider, no animation or drawing cache and a transparent cache hint, so bubbles
		// redraw directly over the background.
		msgListView.setDivider(null);
		msgListView.setAnimationCacheEnabled(false);
		msgListView.setDrawingCacheEnabled(false);
		msgListView.setCacheColorHint(0);
		// 录音显示Layout
		recordingLayout = (LinearLayout) findViewById(R.id.ll_recording_layout);
		recordingImage = (ImageView) findViewById(R.id.iv_recording);
				
		
		functionLayout = (LinearLayout) findViewById(R.id.ll_chat_footer_funcation);
		expressionLayout = (LinearLayout) findViewById(R.id.ll_chat_footer_expression);
		
		faceView1 = (ChatingDownViewControl) findViewById(R.id.cdvc_facelist1);
		faceView2 = (ChatingDownViewControl) findViewById(R.id.cdvc_facelist2);
		// Each panel is given a type; faceListener branches on the same type to decide whether a
		// face is inserted or sent.
		faceView1.initFaceView(MyViewFlowsType.DefaultFace2);
		faceView2.initFaceView(MyViewFlowsType.DefaultGifFace2);
		indicator1 = (Button) findViewById(R.id.btn_indicator1);
		indicator2 = (Button) findViewById(R.id.btn_indicator2);

		toolsLayout1 = (RelativeLayout) findViewById(R.id.rl_chat_tools1);
		toolsLayout2 = (RelativeLayout) findViewById(R.id.rl_chat_tools2);
		
		inputText = (EditText) findViewById(R.id.et_input_text);
		sendButton = (Button) findViewById(R.id.btn_send);
		bottomExpressionButton = (Button) findViewById(R.id.btn_under_expression2);
		// 秘书的聊天界面
		if (UserConstants.secretaryID.contains(friendId)) {
			callImage.setVisibility(View.GONE);
			toolsLayout1.setVisibility(View.GONE);
			toolsLayout2.setVisibility(View.VISIBLE);

		} else {
			toolsLayout1.setVisibility(View.VISIBLE);
			toolsLayout2.setVisibility(View.GONE);
		}
		inputText.addTextChangedListener(inputWatcher);
		
		// Touching the input closes both footer panels; returning false lets the EditText still
		// take the touch and open the keyboard.
		inputText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				functionLayout.setVisibility(View.GONE);
				expressionLayout.setVisibility(View.GONE);
				return false;
			}
		});
		
		// 事件绑定
		faceView1.setFaceListener(faceListener);// 表情
		faceView2.setFaceListener(faceListener);// 表情

		
		// 语音按钮，按下开始录音，松开结束录音
		recordVoiceButton.setOnTouchListener(new View.OnTouchListener() {
			private long lastTime = 0;
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					if (System.currentTimeMillis() - lastTime >= 500) {
						setRecordingState(true);
					}
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					lastTime = System.currentTimeMillis();
					setRecordingState(false);
				}
				return true;
			}
		});
		
		// Same press/release handling as recordVoiceButton, with its own lastTime.
		recordVoiceButton2.setOnTouchListener(new View.OnTouchListener() {
			private long lastTime = 0;
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					if (System.currentTimeMillis() - lastTime >= 500) {
						setRecordingState(true);
					}
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					lastTime = System.currentTimeMillis();
					setRecordingState(false);
				}
				return true;
			}
		});
		
		keyboardLayout.setKeyboardListener(new KeyboardLinearLayout.KeyboardListener() {
		});

		// Pull to refresh prepends older pages. With nothing loaded it does nothing; otherwise
		// older rows exist while the first message's _ID is above minRowId. After 300 ms it reads
		// 10 rows at offset messageList.size(), prepends them, turns off transcript mode so the
		// list does not jump to the bottom, and keeps the view near the old top. Example: 10 shown
		// plus 10 loaded gives size 20-10-1=9 and selection 8.
		msgListView.setListViewListener(new MsgListView.ListViewListener() {

			@Override
			public void onRefresh() {
				int size = messageList != null ? messageList.size() : 0;
				if (size == 0) {
					return;
				}
				minRowId = chatMessageDao.getMinRowId(friendId, myUserId);
				if (messageList.get(0).get_ID() > minRowId) {
					setRefreshVisible(1);
					uiHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							LinkedList<ChatMessage> list = chatMessageDao.getMessagePage(friendId, friendId, messageList.size(), 10);
							setRefreshVisible(0);
							if (messageList != null && list != null && list.size() > 0) {
								int msgSize = messageList.size();
								messageList.addAll(0, list);
								if (chatAdapter != null) {
									msgListView.setTranscriptMode(MsgListView.TRANSCRIPT_MODE_DISABLED);
									int size = messageList.size() - msgSize - 1;
									if (size > 0) {
										msgListView.setSelection(size - 1);
									}
								}
							}
						}
					}, 300);
				}
			}
		});

		// 列表触摸
		msgListView.setOnTouchListener(new View.OnTouchListener() {
			// Returning false leaves scrolling and item clicks to the list itself.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 对话列表
		messageList = new LinkedList<ChatMessage>();
		chatAdapter = new ChatMessageAdapter(ChatActivity.this, messageList, friendId);
		if (msgListView != null) {
			msgListView.setAdapter(chatAdapter);
		}
		chatAdapter.setListener(adapterListener);
		// 加载最近的消息
		if (chatMessageDao != null) {
			// The first page starts at offset 0 with 10 rows; selecting index size scrolls to the
			// last item.
			LinkedList<ChatMessage> list = chatMessageDao.getMessagePage(friendId, friendId, 0, 10);
			messageList.addAll(list);
			msgListView.setSelection(messageList.size()); // 选中对话列表中最后一个
		}
		inAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.out_from_buttom);

		// 显示提示引导信息
		if (countReceivedMessages() >= 3 && friendInfo != null && !"1".equals(friendInfo.getIsfollowed()) && !UserConstants.secretaryID.contains(friendId)) {
			String msg = getResources().getString(R.string.chat_show_msg1);
			showTip(msg);
		}
		// 声音控制
		AudioStreamer.setSpeakerOn(speakerOn);
		// 设置回调函数
		audioStreamer.listener = streamListener;
		
		cameraPhotoPath = StoragePaths.imageDir + "/" + "temp.jpg";
		cropPhotoPath = StoragePaths.tempDir + "/" + "temp.jpg";
		
		// Kept until onDestroy unregisters it; it reloads the friend's detail into the adapter.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evnelix.user.info.refresh.action");
		registerReceiver(userInfoReceiver, filter);		
	}

	/**
	 * 获取收到消息数量
	 */
	private int countReceivedMessages() {
		int count = 0;

		if (messageList != null && messageList.size() > 0) {
			for (ChatMessage message : messageList) {
				if ("receiver".equals(message.getMsgSendType())) {
					count++;
				}

				if (count >= 3) {
					break;
				}
			}
		}

		return count;
	}

	/**
	 * 显示提示语
	 */
	private void showTip(String msgStr) {
		
		if (canShowTip) {
			canShowTip = false;
			showMsgView.setText(msgStr);

			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showMsgLayout.setVisibility(View.VISIBLE);
					showMsgLayout.startAnimation(inAnim);

					uiHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							outAnim.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									showMsgLayout.setVisibility(View.GONE);
									canShowTip = true;
								}
							});

							showMsgLayout.startAnimation(outAnim);
						}
					}, 4000);
				}
			}, 500);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bool = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = this.getCurrentFocus();
			View btn_send = findViewById(R.id.btn_send);
			if (isTouchOutsideEdit(v, ev) && !isTouchInside(btn_send, ev)) {
				System.out.println("========dispatchTouchEvent");
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// v is non-null here because isTouchOutsideEdit returns true only for a
					// non-null EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}else if(UserConstants.secretaryID.contains(friendId)){
				// When the focus is not an EditText, isTouchOutsideEdit returns false, so this
				// test passes.
				if(!isTouchOutsideEdit(v, ev) && inputText.getVisibility() != View.VISIBLE){//监测用户收键盘
					if(functionLayout.getVisibility() == View.VISIBLE && !isTouchInside(functionLayout, ev)){
						functionLayout.setVisibility(View.GONE);
					}
					if(expressionLayout.getVisibility() == View.VISIBLE && !isTouchInside(expressionLayout, ev)){
						expressionLayout.setVisibility(View.GONE);
					}
				}
				
			}
			bool = super.dispatchTouchEvent(ev);
		} else {
			bool = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}
		return bool;
	}

	/**
	 * 监测触摸点是否在输入框之外
	 */
	private static boolean isTouchOutsideEdit(View v, MotionEvent event) {
		// Returns true only when v is an EditText and the point lies outside its window rectangle;
		// null or non-EditText views give false. Comparisons are strict, so the edge counts as
		// outside: left 0 and width 100 make x=100 outside.
		boolean flag = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 监测触摸点是否在控件之内
	 */
	private static boolean isTouchInside(View v, MotionEvent event) {
		// Same rectangle test as isTouchOutsideEdit for any view: null gives false, and points on
		// the border are not inside.
		boolean flag = false;
		if (v != null) {
			int[] leftTop = { 0, 0 };
			// 获取控件当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 统计字符的GB字节数
	 */
	private static long countGbBytes(CharSequence charSequence) {
		// Null or empty text gives 0, as does an unsupported encoding. In GB18030 an ASCII letter
		// takes 1 byte and a common CJK ideograph 2, so the 400-byte cap allows about 400 ASCII
		// letters or 200 such ideographs.
		long gbCount = 0;
		try {
			gbCount = charSequence == null || charSequence.length() == 0 ? 0 : charSequence.toString().getBytes("GB18030").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return gbCount;
	}

	// 表情点击
	private FaceListControl.FlowsCallback faceListener=new FaceListControl.FlowsCallback() {
		
		@Override
		public void onFlowsEvent(MyViewFlowsType flowsType, Object Info) {
			switch (flowsType) {
			case DefaultFace2:
				GifItem faceInfo = (GifItem) Info;
				if (faceInfo != null) {
					// 只有小秘书对话中把表情插入输入框，其他对话直接发送
					if (!UserConstants.secretaryID.contains(friendId)) { 
						String msgText = FaceUtil.toFaceTag(faceInfo.name); // 发送表情
						sendFaceText(msgText);
					} else {
						inputText.getEditableText().insert(inputText.getSelectionStart(), FaceUtil.toFaceTag(faceInfo.name));
					}
				}
				break;
			case DefaultGifFace2:
				GifItem faceInfo1 = (GifItem) Info;
				if (faceInfo1 != null) {															
					String msgText = FaceUtil.toFaceTag(faceInfo1.name); // 发送表情
					sendFaceText(msgText);
				}
				break;
			default:
				break;
			}
		}
	};
	
	// 文本编辑监听器
	private TextWatcher inputWatcher = new TextWatcher() {

		// Cursor range captured at the start of afterTextChanged and moved back as trimming
		// deletes characters.
		private int selStart;
		private int selEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			selStart = inputText.getSelectionStart();
			selEnd = inputText.getSelectionEnd();

			// Detached during its own edits so that s.delete and setSelection do not re-enter
			// afterTextChanged; it is reattached at the end.
			inputText.removeTextChangedListener(inputWatcher);

			if (s != null && s.length() > 0) {
				if (sendButton.getVisibility() != View.VISIBLE) {
					sendButton.setVisibility(View.VISIBLE);
				}

				if (bottomExpressionButton.getVisibility() != View.GONE) {
					bottomExpressionButton.setVisibility(View.GONE);
				}
			} else {
				bottomExpressionButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
			}

			// 消息的GB18030字节数不超过400
			while (countGbBytes(s.toString()) > 400) {
				// Each pass removes from one character before the cursor up to the selection end
				// and moves both back by one. Example: cursor at 201 after typing pushes the text
				// to 402 bytes, so chars 200..201 are deleted and the loop checks again.
				s.delete(selStart - 1, selEnd);
				--selStart;
				--selEnd;
			}

			// 恢复刚才编辑前的位置
			inputText.setSelection(selStart);

			inputText.addTextChangedListener(inputWatcher);
		}
	};



	/**
	 * 0 hides the bar after 200 ms; any other value shows it at once.
	 */
	final void setRefreshVisible(int index) {
		if (index==0) {
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshBar.setVisibility(View.GONE);
				}
			}, 200);
		} else {
			refreshBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm;
		switch (v.getId()) {
		// btn_text_model switches to voice input (input hidden, recordVoiceButton2 shown);
		// btn_audio_model switches back.
		case R.id.btn_text_model:
			findViewById(R.id.btn_text_model).setVisibility(View.GONE);
			findViewById(R.id.btn_audio_model).setVisibility(View.VISIBLE);
			findViewById(R.id.et_input_text).setVisibility(View.GONE);
			findViewById(R.id.btn_record_voice2).setVisibility(View.VISIBLE);
			break;
		case R.id.btn_audio_model:
			findViewById(R.id.btn_text_model).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_audio_model).setVisibility(View.GONE);
			findViewById(R.id.et_input_text).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_record_voice2).setVisibility(View.GONE);
			break;
		// Opening the function panel closes the expression panel; a second tap closes the function
		// panel.
		case R.id.btn_under_add:
		case R.id.btn_under_add2:
			if (functionLayout.getVisibility() == View.GONE) {
				functionLayout.setVisibility(View.VISIBLE);
				expressionLayout.setVisibility(View.GONE);
			} else {
				functionLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_under_expression:
		case R.id.btn_under_expression2:
			// Hides the keyboard, then toggles the expression panel; opening it also forces text
			// mode so faces can be inserted into the visible input.
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (expressionLayout.getVisibility() == View.GONE) {
				inputText.setVisibility(View.VISIBLE);
				expressionLayout.setVisibility(View.VISIBLE);
				functionLayout.setVisibility(View.GONE);
				recordVoiceButton2.setVisibility(View.GONE);
				findViewById(R.id.btn_text_model).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_audio_model).setVisibility(View.GONE);
			} else {
				expressionLayout.setVisibility(View.GONE);
			}
			break;
		// Shows one face page and swaps the highlight colours of the two indicators.
		case R.id.btn_indicator1:
			faceView1.setVisibility(View.VISIBLE);
			faceView2.setVisibility(View.GONE);
			// 改变indicator背景色
			indicator1.setBackgroundColor(Color.parseColor("#e6e6e6"));
			indicator1.setTextColor(Color.parseColor("#737373"));
			indicator2.setBackgroundColor(Color.parseColor("#ffffff"));
			indicator2.setTextColor(Color.parseColor("#888888"));
			break;
		case R.id.btn_indicator2:
			faceView1.setVisibility(View.GONE);
			faceView2.setVisibility(View.VISIBLE);
			// 改变indicator背景色
			indicator1.setBackgroundColor(Color.parseColor("#ffffff"));
			indicator1.setTextColor(Color.parseColor("#888888"));
			indicator2.setBackgroundColor(Color.parseColor("#e6e6e6"));
			indicator2.setTextColor(Color.parseColor("#737373"));
			break;
		case R.id.btn_under_photo:
			// 从相册选择照片
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)), 2);
			break;
		case R.id.btn_under_shooting:
			// 拍照
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));
			startActivityForResult(intent, 1);
			break;
		case R.id.callImage:
			
			// Calling is allowed when isfollowed is "1" or at least 3 messages from the friend are
			// loaded; otherwise a tip explains why.
			if(friendInfo!=null&&"1".equals(friendInfo.getIsfollowed())){   //朋友
				UserInfo userInfo = new UserInfo();
				userInfo.setUserid(friendId);
				ChatLauncher.startCallChat(userInfo, false);
			}else if(countReceivedMessages()>=3){
				UserInfo userInfo = new UserInfo();
				userInfo.setUserid(friendId);
				ChatLauncher.startCallChat(userInfo, false);
			}else{
				String msgStr = getResources().getString(R.string.chat_show_msg2);
				showTip(msgStr);
			}
			break;	
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightImage:
			// 菜单：查看资料、清空聊天记录、拉黑、举报
			ArrayList<DialogMenuItem> menuItems = new ArrayList<DialogMenuItem>(6);
			menuItems.clear();

			menuItems.add(new DialogMenuItem(8, "\u67e5\u770b\u8d44\u6599"));
			menuItems.add(new DialogMenuItem(7, "\u6e05\u7a7a\u804a\u5929\u8bb0\u5f55"));
			if (!UserConstants.secretaryID.contains(friendId)) {
				menuItems.add(new DialogMenuItem(6, "\u62c9\u9ed1"));
				menuItems.add(new DialogMenuItem(5, "\u4e3e\u62a5"));
			}
			
			MenuDialog menuDialog = new MenuDialog(this);
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.setItems((List) menuItems);
			menuDialog.setItemListener(new MenuDialog.ItemSelectListener(){
				@Override
				public void onItemSelected(int menuId, final MenuDialog thisDiaLogs) {
					
					switch (menuId) {
					
					// Item 6 opens a confirmation dialog; confirming starts BlacklistAddTask with
					// this activity as its callback, and onResult's task 2 branch records a "suc"
					// result and closes the screen.
					case 6:
                        ChatActivity activity = ChatActivity.this;
                        CustomizeDialog2 dialog =new CustomizeDialog2(activity);
						dialog.setTitle("\u786e\u5b9a\u8981\u62c9\u9ed1TA\u5417?");
						dialog.setMessageLeft("\u62c9\u9ed1\u540e\u4f60\u5c06\u4e0d\u518d\u6536\u5230\u5bf9\u65b9\u7684\u6d88\u606f\u548c\u547c\u53eb\uff0c\u4e14\u5728\u597d\u53cb\u5217\u8868\u4e92\u76f8\u770b\u4e0d\u5230\u5bf9\u65b9");
						dialog.setCancelable(true);
						dialog.setButtonTexts("\u786e\u8ba4", "\u53d6\u6d88", null);
						dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel,
                                new CustomizeDialog2.OnPickListener() {
									@Override
									public void onPick(CustomzieHelp.DialogPick pick, CustomizeDialog2 dialog) {
										if (pick.equals(CustomzieHelp.DialogPick.ok)) {
											new BlacklistAddTask(ChatActivity.this).execute(new String[] { friendId });
										} else if (pick.equals(CustomzieHelp.DialogPick.cancel)) {
				
										}
									}
								});
						dialog.show();
						thisDiaLogs.dismiss();
						break;
					case 8:
						ActivityLauncher.openFriendDetail(ChatActivity.this, friendId);							
						thisDiaLogs.dismiss();
						break;
					// Item 5 opens a sub-menu of reasons 1 to 5; each choice stores reportType and
					// starts UserActionTask with friendId, the type and an empty third value. The
					// sub-menu is not dismissed by its listener.
					case 5:
                        ChatActivity activity12 = ChatActivity.this;
                        MenuDialog subMenu = new MenuDialog(activity12);
						List<DialogMenuItem> reportMenus = new ArrayList<DialogMenuItem>();
						reportMenus.add(new DialogMenuItem(1, "\u6076\u610f\u9a9a\u6270"));
						reportMenus.add(new DialogMenuItem(2, "\u8272\u60c5\u4fe1\u606f"));
						reportMenus.add(new DialogMenuItem(3, "\u6027\u522b\u4e0d\u7b26"));
						reportMenus.add(new DialogMenuItem(4, "\u5783\u573e\u5e7f\u544a"));	
						reportMenus.add(new DialogMenuItem(5, "\u76d7\u7528\u4ed6\u4eba\u8d44\u6599"));	
						subMenu.setItems(reportMenus);
						subMenu.setTitle("\u9009\u62e9\u4e3e\u62a5\u7684\u539f\u56e0");
						subMenu.setItemListener(new MenuDialog.ItemSelectListener(){
							@Override
							public void onItemSelected(int menuId, final MenuDialog thisDiaLogs) {
								switch (menuId) {
								case 1:
									reportType = 1;
									new UserActionTask(ChatActivity.this).execute(new String[]{friendId, String.valueOf(reportType), ""});
									break;
								case 2:
									reportType = 2;
									new UserActionTask(ChatActivity.this).execute(new String[]{friendId, String.valueOf(reportType), ""});
									break;
								case 3:
									reportType = 3;
									new UserActionTask(ChatActivity.this).execute(new String[]{friendId, String.valueOf(reportType), ""});
									break;
								case 4:
									reportType = 4;
									new UserActionTask(ChatActivity.this).execute(new String[]{friendId, String.valueOf(reportType), ""});
									break;
								case 5:	
									reportType=5;
									new UserActionTask(ChatActivity.this).execute(new String[] { friendId, String.valueOf(reportType), "" });
									break;

								default:
									break;
								}
							}
						});
						subMenu.show();
						thisDiaLogs.dismiss();
						break;
					case 7:
						clearChatHistory();
						thisDiaLogs.dismiss();
						break;
					default:
						break;
					}
				}
			});
			menuDialog.show();
			break;
		case R.id.btn_send:
			System.out.println("========btn_send");
			sendInputText();			
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文本消息
	 */
	private synchronized void sendInputText() {
		sendMessage(FaceUtil.htmlToFaceText(inputText.getText()), 0, "", 0);
		inputText.setText("");
		sendCounter = 0;
	}

	/**
	 * 发送表情
	 */
	private synchronized void sendFaceText(String msgText) {
		sendMessage(msgText, 0, "", 0);
		sendCounter = 0;
	}

	/**
	 * 发送消息
	 */
	private void sendMessage(String msgBody, int commType, String fileName, long fileLength) {
		String myName = "";
		if (ApplicationBase.userInfo != null) {
			myName = ApplicationBase.userInfo.getNickname();
		}
		if (!ConstellationUtils.isBlank(myUserId)) {
			String msgID = myUserId + String.valueOf(System.currentTimeMillis());
			if (commType != 0 || !ConstellationUtils.isBlank(msgBody)) {
				ChatMessage chatmessage = ChatMessageHelper.createChatMessage(myUserId, friendId, myName, msgID, msgBody, commType, fileName, fileLength, 0, "send");
				saveAndShowMessage(chatmessage, false);
			}
		}
	}

	/**
	 * 保存消息并且显示
	 */
	private void saveAndShowMessage(final ChatMessage chatmessage, boolean isres) {
		// 显示到消息界面
		if (!isres) {
			if (messageList != null && chatmessage != null) {
				messageList.addLast(chatmessage);
				chatAdapter.notifyDataSetChanged();
				// Added to the list before the insert, so the bubble appears even if storage is
				// slow.
				msgListView.setSelection(msgListView.getBottom());
			}
			chatMessageDao.insertMessage(chatmessage);
		} else {
			chatMessageDao.updateState(chatmessage.getMsgID(), chatmessage.getState());
		}

		// 保存消息到最近联系人列表
		RecentMessage recentMessage = new RecentMessage();
		recentMessage.setMsgID(chatmessage.getMsgID());
		recentMessage.setMessage(chatmessage.getBody());
		recentMessage.setUserid(friendId);
		recentMessage.setNewNum(0);
		recentMessage.setCreateTime(chatmessage.getCreateTime());
		recentMessage.setCommType(chatmessage.getCommType());
		recentMessageDao.save(recentMessage);

		Intent intent = new Intent("com.evnelix.msg.refresh.chat.list");
		sendBroadcast(intent);

		if (chatmessage.getCommType() == 0) {
			ChatMessageHelper.sendTypedMessage("Text", ChatMessageHelper.buildClientMessageJson(chatmessage, "Text"), friendId);
		}

		// 如果是语音或者图片消息，先上传到服务器
		if (chatmessage.getCommType() != 0) {
	
			// Upload parameters are the local file, "sound" for type 2 and "image" otherwise, and
			// the msgID; event 1 carries the HttpResult.
			new ChatRequestWithDaoTask(new ResultListener() {

				@Override
				public void onResultWithArgs(int eventModel, Object ob, Object ob2, Object ob3) {
				}

				@Override
				public void onResult(int eventModel, Object ob) {
					switch (eventModel) {
					case 1:
						JSONObject json = null;
						HttpHelper.HttpResult info = (HttpHelper.HttpResult) ob;
						// HTTP 200 with errno 0 swaps the body for the server's "mid", marks pace
						// 100 and state 1, and sends an Image or Sound notice. Any other status
						// marks state 4, which the long-press menu offers to resend. A 200 with a
						// non-zero errno leaves the state as it was.
						if (info.statusCode == 200) {
							json = OperateJson.ReadJsonString(info.content, false);
							if (json != null) {
								int errno = ConstellationUtils.safeParseInt(OperateJson.getString(json, "errno"));
								if (errno == 0) {
									String mid = "";
									try {
										mid = json.getString("mid");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									chatmessage.setBody(mid);
									chatmessage.setPace("100");
									chatmessage.setState(1);
									String cmd = "Image";
									if (chatmessage.getCommType() == 1) {
										cmd = "Image";
									} else if (chatmessage.getCommType() == 2) {
										cmd = "Sound";
									}
									ChatMessageHelper.sendTypedMessage(cmd, ChatMessageHelper.buildClientMessageJson(chatmessage, cmd), friendId);
									if (chatMessageDao != null) {
										chatMessageDao.updateState(chatmessage.getMsgID(), 1);
									}
								}
							}
						} else {
							chatmessage.setPace("0");
							chatmessage.setState(4);
							if (chatMessageDao != null) {
								chatMessageDao.updateState(chatmessage.getMsgID(), 4);
							}
						}
						chatAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}

			}).execute(new String[] { chatmessage.getLocalFileName(), chatmessage.getCommType() == 2 ? "sound" : "image", chatmessage.getMsgID() });

		}
	}

	/**
	 * Hides the soft keyboard attached to the given view's window.
	 */
	void setSoftInputHide(View view) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// 切换录音按钮样式
	final void setRecordingState(boolean ison) {
		if (ison) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否存在SD卡，如果存在按下说话
				recordingLayout.setVisibility(View.VISIBLE);
				recordVoiceButton.setBackgroundResource(R.drawable.chating_sound_down_layout_press);

				if (uiHandler != null) {
					uiHandler.sendMessage(uiHandler.obtainMessage(14, "LOADING"));
				}
				// 变文字
				recordVoiceButton.setText(ResourceUtils.getString2(R.string.chating_recording_text4));
				// 字体颜色
				recordVoiceButton.setTextColor(0xff88a98b);
				uiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (recordingAnimation == null) {
							recordingAnimation = (AnimationDrawable) recordingImage.getBackground();
						}
						recordingAnimation.start();
					}
				}, 100);
				if (audioStreamer != null) {
					// 停止录音
					audioStreamer.stopRecording();
				}

				if (audioStreamer != null) {
					// 开始录音
					audioStreamer.startRecording();
				}
			} else {
				showToast(com.evnelix.R.string.chating_media_error_nocard);
			}
		} else {
			recordingLayout.setVisibility(View.GONE);
			recordVoiceButton.setBackgroundResource(R.drawable.chating_sound_down_layout_nomal);
			// 变文字
			recordVoiceButton.setText(ResourceUtils.getString2(R.string.chating_recording_text5));
			// 字体颜色
			recordVoiceButton.setTextColor(Color.parseColor("#565656"));
			if (soundAnimation != null && soundAnimation.isRunning()) {
				soundAnimation.stop();
			}
			if (audioStreamer != null) {
				// 停止录音
				audioStreamer.stopRecording();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_CANCELED)
			return;
		if (requestCode == 1) { // 拍照
			try {
				startCrop(Uri.fromFile(new File(cameraPhotoPath)));
			} catch (Exception e) {

			}
		} else if (requestCode == 3) {
			if (intent != null) {
				try {
					Uri uri = Uri.fromFile(new File(cropPhotoPath));
					if (uri == null) {
						return;
					}
					Bitmap bitmap = BitmapFactory.decodeFile(cropPhotoPath);

					String filePath = StoragePaths.imageDir + "/" + System.currentTimeMillis() + ".jpg";
					File hold = new File(StoragePaths.headPicDir);
					if (!hold.exists()) {
						hold.mkdirs();
					}
					try {
						FileOutputStream fos = new FileOutputStream(filePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
					} catch (IOException e) {
					}
					if (filePath != null) {
						// 图片发送逻辑
						sendMessage("", 1, filePath, new File(filePath).length());
						sendCounter = 0;
					}
				} catch (Exception e) {
				}
			}
		} else if (requestCode == 2) { // 相册选图
			if (intent != null) {
				try {
					startCrop(intent.getData());
				} catch (Exception e) {
				}
			}
		}
		
		// Any non-cancelled result for request 10007 redraws the message list.
		if(requestCode == 10007 && null != chatAdapter){
				chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 语音消息在本地保存的文件名（不含目录部分）
	 */
	private static String audioFileName(String msgID) {
		return new File(msgID + ".amr").getName();
	}

	/**
	 * 格式化录音时间
	 */
	public static String formatRecordTime(long time) {
		if (time < 10) {
			return "0:0" + time;
		} else if (time < 60) {
			return "0:" + time;
		} else {
			return "1:00";
		}
	}

	// 开始剪切图片
	private void startCrop(Uri uri) {
		int size = ApplicationBase.getImageSize();
		try {
			Intent intent = new Intent(this, CropPhoto.class);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", false);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("scale", false);
			intent.putExtra("return-data", false);
			intent.putExtra("quality", 65);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPhotoPath)));
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException anfe) {

		}
	}

	// 清空聊天消息，包括删除数据库存入的消息记录
	public final void clearChatHistory() {
		if (chatMessageDao != null) {
			chatMessageDao.deleteUserMessages(friendId);
		}
		recentMessageDao.clearMessage(friendId);
		messageList.clear();
		chatAdapter.notifyDataSetChanged();

		Intent intent = new Intent("com.evnelix.msg.refresh.chat.list");
		sendBroadcast(intent);
	}

	// 长按对话列表时显示菜单
	public void showDialogMsgOnLongClick(final int postion) {
		if (chatAdapter != null) {
			final ChatMessage MsgInfo = (ChatMessage) chatAdapter.getItem(postion);
			if (MsgInfo != null) {

				ArrayList<DialogMenuItem> longMenuList = new ArrayList<DialogMenuItem>(4);
				// 发送失败的消息显示重发，其他显示复制
				if (MsgInfo.getState() == 4 && "send".equals(MsgInfo.getMsgSendType())) { // 是否失败信息
					longMenuList.add(new DialogMenuItem(0, ResourceUtils.getString2(R.string.chating_dialog_menu_resend)));
				} else {
					longMenuList.add(new DialogMenuItem(1, ResourceUtils.getString2(R.string.chating_dialog_menu_copy)));
				}
				longMenuList.add(new DialogMenuItem(3, ResourceUtils.getString2(R.string.chating_dialog_menu_del)));
				MenuDialog gmlist = new MenuDialog(this);
				gmlist.setCanceledOnTouchOutside(true); // 点击外部取消
				gmlist.setItemsFromArrayList(longMenuList); // 设置列表数据
				gmlist.setData(MsgInfo);
				gmlist.setExtraData(postion); // 保存数据
				gmlist.setCanceledOnTouchOutside(true);
				gmlist.setItemListener(new MenuDialog.ItemSelectListener() {
					@Override
					public void onItemSelected(int MenuId, MenuDialog thisDiaLogs) {
						ClipboardManager clipBoard;
						ChatMessage msgInfo = (ChatMessage) thisDiaLogs.getData(); // 获取数据
						switch (MenuId) {
						// Resend runs only with a connection: state 0 is shown, then
						// saveAndShowMessage(true) updates the stored state and sends or uploads
						// again.
						case 0: // 重新发送 重发信息前，需判断是否有网络
							if (NetworkUtils.isConnected(true)) {
								msgInfo.setState(0); // 状态修改为重新请求
								if (chatAdapter != null) {
									chatAdapter.notifyDataSetChanged();
								}
								saveAndShowMessage(msgInfo, true);
							}
							break;
						case 1: // 复制到剪贴板
							clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							if (msgInfo != null && msgInfo.getBody() != null) {
								clipBoard.setText(msgInfo.getBody());
							}
							break;
						case 3:
							// Deletion also needs chatMessageDao; the message leaves the database
							// and the list together.
							if (msgInfo != null) {
								if (chatMessageDao != null) {
									chatMessageDao.deleteMessage(msgInfo.getMsgID());
									messageList.remove(msgInfo);
									chatAdapter.notifyDataSetChanged();
								}								
							}
							break;
						case 4: // 取消
							thisDiaLogs.dismiss();
							break;
						default:
							break;
						}
					}
				});
				gmlist.show();
			}
		}
	}
	
	@Override
	public final void onChatMessage(ChatMessage message) {
		super.onChatMessage(message);
		if(friendId.equals(message.getFromUserid())){					
			if (message.getCommType() == 2) {
				
				final ChatMessage chatMessage = message;
				String url = ServerApi.getMessageUrl(message.getBody());
				
				chatMessage.setState(11);
				ChatActivity.getMessageDao().updateState(message.getMsgID(), 11);
				FileDownloader downloader = new FileDownloader(url, new FileDownloader.DownloadListener() {

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError() {
						chatMessage.setState(4);
						ChatActivity.getMessageDao().updateState(chatMessage.getMsgID(), 4);
						chatAdapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(String filePath) {
						System.out.println("=========filePath=" + filePath);
						Log.d("chatdev", "dfg 1");
						chatMessage.setState(5);

						chatMessage.setLocalFileName(filePath);
						ChatActivity.getMessageDao().markFileReady(chatMessage.getMsgID(), filePath);
						chatAdapter.notifyDataSetChanged();
					}
				}, true);
				downloader.setSavePath(StoragePaths.audioDir + "/" + audioFileName(message.getMsgID()));
				downloader.start();
			}else{
				String jsonStr = ChatMessageHelper.buildReadMessageJson(message, myUserId);
				ChatMessageHelper.sendPlainMessage("ReadMsg", jsonStr, friendId);
				message.setState(6);
				ChatActivity.getMessageDao().updateState(message.getMsgID(), 6);
			}			
			
			// Appended right away, before any download ends; the download callbacks later redraw
			// the same object.
			messageList.addLast(message);
			chatAdapter.notifyDataSetChanged();
			msgListView.setSelection(messageList.size() - 1);
			
			Intent intent = new Intent("com.evnelix.msg.refresh.chat.list.by.userid");
			intent.putExtra("userid", friendId);
			sendBroadcast(intent);
		}
	}
	
	@Override
	public final void onMessageStatusChanged(String fromUserid, String toUserid, String msgID, int status, int msgState) {
		super.onMessageStatusChanged(fromUserid, toUserid, msgID, status, msgState);
		if(messageList != null && msgState != -1){
			ChatMessage cm = new ChatMessage();
			cm.setMsgID(msgID);
			int index = messageList.indexOf(cm);
			if(index != -1 && messageList.get(index) != null){
				messageList.get(index).setState(msgState);
				chatAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public final void onMessageRead(String msgID) {
		super.onMessageRead(msgID);
		if(messageList != null){
			ChatMessage cm = new ChatMessage();
			cm.setMsgID(msgID);
			int index = messageList.indexOf(cm);
			if(index != -1){
				cm = messageList.get(index);
				cm.setAck(1);//1:对方已读
				cm.setAckTime(System.currentTimeMillis());
			}
			
			
			chatAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		// 取消回调
		DorrerelInterface.setMessageCallback(null);
		if(audioStreamer!=null){
			audioStreamer.stopPlayback();
		}
		if (soundIds != null && soundPool != null) {
			Map.Entry<Integer, Integer> entry = null;
			for (Iterator<Map.Entry<Integer, Integer>> it = soundIds.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry != null) {
					soundPool.unload(entry.getValue());
				}
			}
			soundIds.clear();
			soundPool.release();
		}
		AppEventHub.getInstance().abandonAudioFocus();
		AppEventHub.getInstance().setConnectionCallback(null);
		
		
		chatActive = false;
		instance = null;
		unregisterReceiver(userInfoReceiver);
		super.onDestroy();
	}
	
	@Override
	public final void onResult(int taskID, Map<String, Object> data) {		
		if (taskID==2) {
			boolean success = (Boolean) data.get("suc");
			if (success) {
				UserFacade.addToBlacklist(friendId, dateFormat.format(new Date()));
				DialogUtil.showToast(this, null, "拉黑成功", 0);
				finish();
			}
		}else if(taskID == 1){
			String reportResult = (String) data.get("result");
			try {
				if (!ConstellationUtils.isBlank(reportResult)) {
					JSONObject json = OperateJson.ReadJsonString(reportResult, false);
					if (json != null && json.has("errno")) {
						int errno = json.getInt("errno");
						if (errno == 0) {
							DialogUtil.showToast(this, null, "举报成功", 0);
						} else if (errno == 103) {//违规用户
							if (json.has("content")) {
								DialogUtil.showToast(this, null, json.getString("content"), 0);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(taskID==3){
			UserInfo userInfo= (UserInfo) data.get("userInfo");
			if(userInfo!=null){
				BroadcastSender.sendUserInfoRefresh(this, userInfo);
				distanceText = userInfo.getDistance();
				UserFacade.saveUserInfo(userInfo);
				
				friendShowName=userInfo.getNickname();
				titleView1.setText(friendShowName);
				titleView2.setText(distanceText);
				if (userInfo.getOnline().equals("0")) {
					ChatMessageDao cmd = getMessageDao();
					ChatMessage cm = new ChatMessage();
					cm.setCommType(0);
					cm.setState(6);
					cm.setCreateTime(System.currentTimeMillis());
					// The local notice is given a msgID in the same user-id-plus-millis form that
					// sendMessage uses.
					cm.setMsgID(currentUserId + String.valueOf(System.currentTimeMillis()));
					cm.setMsgSendType("receiver");
					cm.setFileLength(0);
					cm.setFromUserid(friendId);
					cm.setToUserid(currentUserId);
					cm.setBody("<tag url=\"liaoba://xiaomishu_offline\">小秘书当前不在线</tag>");
					cmd.insertMessage(cm);
					messageList.addLast(cm);
					chatAdapter.notifyDataSetChanged();
					msgListView.setSelection(messageList.size() - 1);
				}
			}
			
		}
	}
	
	/**
	 * Only refreshes for this friend's id, re-reading the local detail so the adapter can redraw
	 * with it.
	 */
	BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.evnelix.user.info.refresh.action".equals(action)) {
				String userid = intent.getStringExtra("userid");
				if(null != chatAdapter){
					if(friendId.equals(userid)){
						new UserFacade();
						UserInfo info = UserFacade.getUserDetail(friendId);
						chatAdapter.setFriendInfo(info);
						chatAdapter.notifyDataSetChanged();
					}					
				}
			}
		}
	};
	
	/**
	 * Decodes the Base64 payload in mode 2 and handles only "ClientMsg" replies, mapping cmd to a
	 * state. 100, 200 and 202 give 2. 408 gives 4 unless the stored state is already 2 or 3, or
	 * stays -1 when the message is missing. Other codes of 300 and up give 4, except 607 which
	 * gives 2, and any other lower code, e.g. 150, gives 4. The result goes to uiHandler case 24
	 * so the list changes there.
	 */
	public RecevierMessageInterface messageCallback = new RecevierMessageInterface() {

		@Override
		public void getMessgeContact(String from, String toid, String json,
                                     int cmd, int resCode, String u, String content) {
			
			String jsonStr = Base64.decodeStr(json, 2);
			try {
				if (!ConstellationUtils.isBlank(jsonStr)) {
					JSONObject jjb;
					jjb=new JSONObject(jsonStr);
					String commandStr = jjb.getString("cmd");
					if("ClientMsg".equals(commandStr)){
						String msgId = jjb.getString("MsgID");
						int state = -1;
						if(cmd == 100 //消息送达
							||cmd == 200
							||cmd == 202
							){
							AppLogs.logWarnWithTag("chatdev", "消息已送达");
							state = 2;
						}else if(cmd == 408){//超时
							ChatMessage cm = chatMessageDao.getMessage(msgId);
							if(null != cm && cm.getState() != 2 && cm.getState() != 3){
								state = 4;
							}								
						}else if(cmd >= 300){
							if(cmd == 607){
								state = 2;
							}else{
								state = 4;
							}								
						}else{
							state = 4;
						}
						
						Message message = new Message();
						message.what = 24;
						Bundle bu = new Bundle();
						bu.putString("msgID", msgId);
						bu.putInt("status", cmd);
						bu.putInt("msgState", state);
						message.setData(bu);
						uiHandler.sendMessage(message);
					}
					
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * Adapter events carry a list position: 15 opens the long-press menu, 16 plays a voice message
	 * and 17 stops the one playing.
	 */
	ResultListener adapterListener = new ResultListener() {
		@Override
		public void onResultWithArgs(int eventModel, Object ob, Object ob2,
                                     Object ob3) {

		}

		@Override
		public void onResult(int eventModel, Object ob) {
			ChatMessage chatMessage;
			switch (eventModel) {
			case 15: // 长按消息
				showDialogMsgOnLongClick((Integer) ob);
				break;
			case 16: // 播放音频
				if (chatAdapter != null && audioStreamer != null) {
					chatMessage = (ChatMessage) chatAdapter.getItem((Integer) ob);
						
						// The first play of a downloaded message (state 5) moves it to state 6,
						// stores that and sends the ReadMsg receipt, which also turns on
						// autoPlayNext; replays leave autoPlayNext off.
						chatMessage.setPlayFlag(true); // 设置为播放标志
						if(chatMessage.getState()==5){
							chatMessage.setState(6);
							ChatActivity.getMessageDao().updateState(chatMessage.getMsgID(), 6);
							String jsonStr = ChatMessageHelper.buildReadMessageJson(chatMessage, myUserId);
							ChatMessageHelper.sendPlainMessage("ReadMsg", jsonStr, friendId);
							autoPlayNext = true;
						}else{
							autoPlayNext = false;
						}
						
						// Any current playback is stopped before a new one starts; without a local
						// file nothing plays, but the flag stays set.
						audioStreamer.stopPlayback();
						if (chatMessage != null && !ConstellationUtils.isBlank(chatMessage.getLocalFileName())) {
							audioStreamer.startPlayback(chatMessage.getLocalFileName());
						}
					
					uiHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							chatAdapter.notifyDataSetChanged();
						}
					}, 100);
				}

				break;
			case 17: // 停止正在播放的音频
				// Stop requests are ignored unless playback is active.
				if (audioStreamer != null && isPlaying) {
					chatMessage = (ChatMessage) chatAdapter.getItem((Integer) ob);
					chatMessage.setPlayFlag(false); // 设置为停止播放
					audioStreamer.stopPlayback();
					chatAdapter.notifyDataSetChanged();
					isPlaying = false;
					autoPlayNext = false;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * State 1 marks playback started, takes audio focus and posts 26; states -1 and 2 release
	 * focus and post 25 with the state in arg1; other states are ignored. Views are changed only
	 * from uiHandler.
	 */
	AudioStreamer.StreamListener streamListener = new AudioStreamer.StreamListener() {
		@Override
		public void onStateChanged(int state) {
			if (state != -1 && state != 2) {
				if (state == 1) {
					isPlaying = true;
					AppEventHub.getInstance().requestAudioFocus();

					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(26);
					}
				}
			} else {
				Message msg = new Message();
				msg.what = 25;
				msg.arg1 = state;
				AppEventHub.getInstance().abandonAudioFocus();
				if (uiHandler != null) {
					uiHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onRecordFinished(AudioStreamer.AacRecorder aacrecord, boolean succ) {
			// Recordings of more than 1000 ms are posted as case 12 with path and duration;
			// shorter or failed ones post case 8, which shows the too-short toast.
			currentRecord = aacrecord;
			if (succ) {
				long sountTime = recordTime;

				if (sountTime > 1000) {
					Object obj[] = { currentRecord.getOutputPath(), sountTime };
					if (uiHandler != null) {
						uiHandler.sendMessage(uiHandler.obtainMessage(12, obj));
						uiHandler.sendMessage(uiHandler.obtainMessage(14, "LOADING"));
					}
				} else {
					Message msg = new Message();
					msg.what = 8; // 录音时间太短
					if (uiHandler != null) {
						uiHandler.sendMessage(msg);
					}
				}
			} else {
				Message msg = new Message();
				msg.what = 8; // 录音失败
				msg.obj = ResourceUtils.getString2(R.string.chating_recording_text2);
				if (uiHandler != null) {
					uiHandler.sendMessage(msg);
				}
			}
		}

		// Last timer value from onRecordVolume, in ms, read as the recording length when recording
		// finishes.
		long recordTime;

		@Override
		public void onRecordVolume(long timer, float currVolumeLevel) {
			recordTime = timer;
			// Milliseconds become whole seconds, e.g. 52,300 gives 52, shown as "0:52" and
			// reported as a near-limit tick (what 15); reaching 60 posts 16, which stops
			// recording.
			int counter = (int) (timer / 1000);
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 6;

				msg.obj = formatRecordTime(counter);
				uiHandler.sendMessage(msg);
				if (counter != 1) {
					if (counter >= 52 && counter < 60) {// 录音即将结束时提示
						uiHandler.sendMessage(uiHandler.obtainMessage(15, Integer.valueOf(counter)));
					} else if (counter == 60) {// 达到60秒停止录音
						uiHandler.sendMessage(uiHandler.obtainMessage(16, Boolean.valueOf(false)));
					}
				}
			}
		}

		@Override
		public void onPlayVolume(long timer, float currVolumeLevel) {

		}
	};

	/**
	 * Runs on the thread that created the activity and receives the numbered messages from the
	 * listeners above, so views and messageList change in one place.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6: // 录音时计时
				String times = (String) msg.obj;
				if (times != null) {
					startingProgress.setVisibility(View.GONE);
					recordingTimeView.setText(times);
					recordingTimeView.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				showToast(com.evnelix.R.string.chating_recording_text0);// 录音时间太短
				break;
			case 12: // 发送录音 包括超时提交
				if (msg.obj != null) {
					Object[] obj = (Object[]) msg.obj;
					// Voice is sent as type 2 with the recorded duration in ms passed as the file
					// length.
					ChatActivity.this.sendMessage("", 2, obj[0].toString(), (Long) obj[1]);
					sendCounter = 0;
				}

				break;
			case 14: // 是否处于加载状态
				// "LOADING" hides the timer; any other text shows it again.
				String order = (String) msg.obj;
				if (order != null) {
					if ("LOADING".equals(order)) {
						if (recordingTimeView != null) {
							recordingTimeView.setVisibility(View.GONE);
						}
					} else {
						if (recordingTimeView != null) {
							recordingTimeView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case 16:
				setRecordingState(false);
				break;			
			case 25: // 播放终止
				isPlaying = false;
				
				// Clears the play flag on the item that just ended, then, with autoPlayNext on,
				// picks the next state-5 message after it, makes it the play position and replays
				// event 16 after 100 ms; without one the chain ends.
				final ChatMessage temp = chatAdapter.getPlayPosition() >= 0 ? messageList.get(chatAdapter.getPlayPosition()) : null;
				if (temp != null) {
					temp.setPlayFlag(false);
				}
				if (autoPlayNext && chatAdapter.getPlayPosition() >= 0) {
					int size = messageList.size();
					for (int i = chatAdapter.getPlayPosition() + 1; i < size; i++) {
						final ChatMessage chatMessage = messageList.get(i);
						if (chatMessage.getState() == 5) {
							chatMessage.setPlayFlag(true);
							chatAdapter.setPlayPosition(i);
							final int p = i;
							uiHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									adapterListener.onResult(16, Integer.valueOf(p));
								}
							}, 100);

							break;
						}
					}
				}
				
				if (chatAdapter != null) {
					chatAdapter.stopPlaying();					 
				}
				
				break;
			case 26: // 通知ui，播放开始
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
				break;

			case 24: // 消息状态变化
				String msgID = msg.getData().getString("msgID");
				int status = msg.getData().getInt("status");
				int msgState = msg.getData().getInt("msgState");
				// The stored copy is read only to learn its from and to ids before the in-memory
				// state changes; unknown ids are dropped.
				ChatMessage cm = chatMessageDao.findMessage(msgID);
				if(null !=cm ){
					onMessageStatusChanged(cm.getFromUserid(), cm.getToUserid(), msgID, status, msgState);
				}
			}
			super.handleMessage(msg);
		}
	};
}
