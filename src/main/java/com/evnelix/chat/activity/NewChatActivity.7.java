package com.evnelix.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.Base64;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.chat.view.RoundImageView;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.SoundPlayer;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.util.SoundManager;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.activity.RaisePriceActivity;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		CompoundButton.OnCheckedChangeListener, ExpressPanelFragment.ExpressSelectionListener,
		FunctionPanelFragment.OnFunctionSelectedListener, SmallVideoRecorderFragment.OnVideoRecordedListener,
		ExpressPopup.OnExpressSelectedListener, MapResultListener, TaskCallback {

	/**
	 * Id of the call record for the call in progress. An empty value means no call is active, and
	 * code such as showCallButton() and the plain-open branch of handleIntent() checks for that.
	 */
	public static String currentMsgId = "";
	public static boolean isVisible = false;
	public static long callStartTime = 0L;
	public static Object lock = new Object();

	public Button actionButton;
	//呼叫底部
	public RelativeLayout bottomLayout;
	public ToggleButton speakerToggle;
	public ToggleButton muteToggle;
	ChatMessageDao messageDao;
	private ListView messageListView;
	private PowerManager.WakeLock wakeLock2;
	private ChatMessage currentMessage;
	//录音
	ImageButton recordButton;
	Button callButton;
	private RelativeLayout callUserHeadLayout;
	private RelativeLayout answerPanel;
	private RelativeLayout callPanel;
	ImageView avatarImage;
	private TextView callUserHeadTypeTipPrimary;
	private TextView callUserHeadTypeTipSecondary;
	private TextView callUserHeadTypeTipTertiary;
	private ImageView backgroundImage;
	TextView waveTipText;
	private ImageView backgroundImage2;
	private Timer timer;
	private TimerTask timerTask;
	public ChatMessageAdapter2 chatAdapter;
	public Map<String, String> extraParams;
	public boolean initialized = false;
	public String chatUserId = "";
	private UserInfo userInfo = null;
	private boolean callInProgress = false;
	private boolean handlingNewIntent = false;
	private Vibrator vibrator = null;
	boolean callConnected = false;
	/** 消息头像显示对象配置 */
	private DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	private Bitmap roundAvatar = null;
	private Bitmap rawAvatar = null;
	private TextView newMessageCountText = null;
	boolean friendLoaded = false;
	private boolean isVideo = false;
	public String callTopicId = "N";
	public boolean backIncome = false;
	public int callType = 0;
	/** 为 true 时视频呼出直接打开视频通话界面 */
	private boolean isVideoMode = false;
	boolean isTalking = false;

	/**
	 * Counts down a self-destructing message. It broadcasts a list refresh once a second for
	 * remainingSeconds ticks, then sets the message state to 6, broadcasts ACTION_FIRE_MESSAGE and
	 * removes itself from fireThreadMap.
	 */
	public final class FireMessageThread extends Thread {
		private String messageId = "";
		public int remainingSeconds = 10;

		public FireMessageThread(String msgId) {
			this.messageId = msgId;
		}

		@Override
		public final void run() {
			try {
				// With the default of 10, the loop makes ten 1-second sleeps, so about 10 s pass
				// before the final steps. Setting remainingSeconds to 0 or lower from outside ends
				// the loop at the next check.
				while (remainingSeconds > 0) {
					Thread.sleep(1000L);
					remainingSeconds--;
					ApplicationBase.instance.sendBroadcast(new Intent(
							"com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException e) {

			}
			// 倒计时结束后更新消息状态并广播通知
			ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updateState(messageId, 6);
			Intent localIntent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
			localIntent.putExtra("msgId", this.messageId);
			ApplicationBase.instance.sendBroadcast(localIntent);
			NewChatActivity.fireThreadMap.remove(this.messageId);
		}
	}

	/**
	 * Clears the old avatar first, so a failed or slow load never leaves the previous peer's
	 * picture showing. A blank avatar URL falls straight through to the default rounded call
	 * background.
	 */
	private void loadAvatarImage() {
		avatarImage.setImageBitmap(null);
		
		if (userInfo!=null&&!ConstellationUtils.isBlank(userInfo.getAvatar())) {

			ImageLoader.getInstance().loadImage(userInfo.getAvatar(), avatarDisplayOptions, 
					new ImageLoadingListener() {
						public final void onLoadingStarted(String arg0, View arg1) {
						}

						public final void onLoadingFailed(String url, View arg1,
								FailReason arg2) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.ms_call_bg);
							try {
								bitmap = BitmapHelper.roundBitmap(bitmap, 4);
							} catch (Exception localException) {
							}
							backgroundImage.setImageBitmap(bitmap);
						}

						public final void onLoadingComplete(String url,
								View arg1, Bitmap bitmap) {
							
							((RoundImageView)callUserHeadLayout.getChildAt(0)).setImageBitmap(bitmap);
							
							ImageView view = avatarImage;
							// Builds a bordered circular avatar. First a white disc the size of
							// the view is drawn, then the photo is clipped to a smaller circle and
							// drawn inset by bw on each side. For example, with min = 200 and bw =
							// 4, the photo circle is 192 px wide and drawn at (4,4), which leaves
							// a 4 px white ring.
							int min = Math.min(avatarImage.getWidth(), avatarImage.getHeight());
							int bw = NewChatActivity.this.getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width);

							// The view may not be laid out yet and report a size of 0. In that
							// case the bitmap's shorter side is used so that createBitmap gets a
							// positive size.
							if (min <= 0) {
								min = Math.min(bitmap.getWidth(), bitmap.getHeight());
							}
							Bitmap des = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
							Canvas des_using = new Canvas(des);

							Paint des_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
							des_paint.setColor(Color.WHITE);

							des_using.drawCircle(min / 2, min / 2, min / 2, des_paint);
							int width = min - (bw * 2);
							// When the view is exactly twice the stroke width, the inner width
							// would be 0 and createScaledBitmap would fail. The bitmap's shorter
							// side is used instead.
							if(width == 0){
								width = Math.min(bitmap.getWidth(), bitmap.getHeight());
							}
							Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);

							Bitmap src = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
							Canvas src_using = new Canvas(src);

							Paint src_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

							src_using.drawCircle(width / 2, width / 2, width / 2, src_paint);

							// SRC_IN keeps only the photo pixels that fall inside the circle just
							// drawn, which is what makes the clip round.
							src_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

							src_using.drawBitmap(resultBitmap, 0, 0, src_paint);

							des_using.drawBitmap(src, bw, bw, des_paint);
							view.setImageBitmap(des);
							// Both the raw and the rounded bitmaps are kept in fields so other
							// parts of the activity can reuse them without reloading.
							rawAvatar = bitmap;
							roundAvatar = BitmapHelper.roundBitmap(bitmap, 4);
							backgroundImage.setImageBitmap(roundAvatar);
						}

						public final void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ms_call_bg);
		try {
			bitmap = BitmapHelper.roundBitmap(bitmap, 4);
		} catch (Exception localException) {

		}
		backgroundImage.setImageBitmap(bitmap);
	}

	/**
	 * Shows the call button again only when no call record is active, so the button is not
	 * restored in the middle of a call.
	 */
	private void showCallButton() 
	{
		if (ConstellationUtils.isBlank(currentMsgId)) {
			waveTipText.clearAnimation();
			waveTipText.setVisibility(View.GONE);
			callButton.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * When the activity is already visible, the new intent is ignored and only the flag is
	 * cleared. Otherwise the intent replaces the current one and is processed as a fresh launch.
	 * Ringing is stopped in both cases.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		SoundManager.getInstance().stopSound();
		if (!isVisible) {
			AppLogs.logWarnWithTag("zhaopei", "onNewIntent()");
			handlingNewIntent = false;
			setIntent(intent);
			handleIntent();
		} else {
			isVisible = false;
		}

		super.onNewIntent(intent);
	}

	

	/**
	 * Stopping before playing keeps two call tones from overlapping. Codes outside the listed set
	 * play nothing.
	 */
	private static void dispatchCallCode(int code) {
		switch (code) {
		case 30:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(30);
			break;
		case 31:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(31);
			break;
		case 32:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(32);
			break;
		case 33:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(33);
			break;
		case 38:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(38);
			break;
		case 39:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(39);
			break;
		case 40:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(40);
			break;
		case 41:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(41);
			break;
		case 42:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(42);
			break;
		case 43:
			SoundManager.getInstance().stopSound();
			SoundManager.getInstance().playSound(43);
			break;
		}
	}
	
 
	/**
	 * The intent extras select one of three paths. A non-blank "state" logs a finished call
	 * record. A missing called_callid or called_userid means an outgoing call or a plain chat
	 * open. Otherwise the intent is treated as an incoming call.
	 */
	private void handleIntent() {
		 final Intent intent = getIntent();
		final String state = intent.getStringExtra("state");
	
		if(!ConstellationUtils.isBlank(state))
		{
			friendLoaded = intent.getBooleanExtra("fromMatch", false);
			int communcationType=ConstellationUtils.safeParseInt(intent.getStringExtra("state"));
			int communcationTime=intent.getIntExtra("callingSeconds", 0);
			String nickName=intent.getStringExtra("nickname");
			String from=intent.getStringExtra("from");
			String to=intent.getStringExtra("to");
			String timeStr = intent.getStringExtra("timeStr");
			from.equals(currentUserId);
			// The record id is the login user id followed by the current time in milliseconds. Two
			// records created in the same millisecond would therefore get the same id.
			final ChatMessage message = ChatMessageHelper.createChatMessage(from,to, nickName,
					ApplicationBase.loginInfo.getUserid()+String.valueOf(System.currentTimeMillis()), timeStr,
							13, "", communcationTime,communcationType,"receiver");

			messageDao.insertMessage(message);
			chatAdapter.getMessages().add(message);
			chatAdapter.notifyDataSetChanged();

			RecentMessage recentMessage = new RecentMessage();
			recentMessage.setMsgID(message.getMsgID());
			recentMessage.setMessage(message.getBody());
			recentMessage.setUserid(chatUserId);
			recentMessage.setNewNum(0);
			recentMessage.setState(message.getState());
			recentMessage.setCreateTime(message.getCreateTime());
			recentMessage.setCommType(message.getCommType());
			getRecentMessageDao().save(recentMessage);
			final Intent refreshIntent = new Intent("com.evnelix.msg.refresh.chat.list");
			sendBroadcast(refreshIntent);
			// From a match, the screen closes right after the record is stored, because the record
			// itself is the only purpose of this launch.
			if(friendLoaded)
			{
				finish();
			}
			scrollToBottom();
		}
		else
		{
			final String callid = intent.getStringExtra("called_callid");
			final String userid = intent.getStringExtra("called_userid");

			callTopicId = intent.getStringExtra("type");
			if (callTopicId == null) {
				callTopicId = "N";
			}

			backIncome = intent.getBooleanExtra("backIncome",false);

			if (ConstellationUtils.isBlank(callid)
					|| ConstellationUtils.isBlank(userid)) {
				waveTipText.clearAnimation();
				waveTipText.setVisibility(View.GONE);
				if(intent.getBooleanExtra("callout", false))
				{
					wakeScreen();
					//启动呼叫
					friendLoaded = intent.getBooleanExtra("fromMatch", false);
					isVideo = intent.getBooleanExtra("isvideo", false);
					String pplid=intent.getStringExtra("userid");
					final UserFacade facade = new UserFacade();
					UserInfo info=facade.getUserDetail(pplid);
					if (friendLoaded) {
						userInfo=info;
						loadPeerAvatar();
						ImageLoader.getInstance().loadImage(userInfo.getAvatar_large(), avatarDisplayOptions,
							new ImageLoadingListener() {
								public final void onLoadingStarted(String arg0, View arg1) {
								}

								public final void onLoadingFailed(String url, View arg1, FailReason arg2) {
									Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ms_call_bg);
									try {
										bitmap = BitmapHelper.roundBitmap(bitmap, 4);
									} catch (Exception localException) {
									}
									backgroundImage.setImageBitmap(bitmap);
								}

								public final void onLoadingComplete(String url, View arg1, Bitmap bitmap) {
									roundAvatar = BitmapHelper.roundBitmap(bitmap, 4);
									backgroundImage.setImageBitmap(roundAvatar);
								}

								public final void onLoadingCancelled(String arg0, View arg1) {
								}
							});
					}
					// The call starts 500 ms later so the views set up above can settle before the
					// call UI takes over.
					messageListView.postDelayed(new Runnable() {
						public void run() {
							waveTipText.clearAnimation();
							waveTipText.setVisibility(View.GONE);
							startCall(isVideo);
						}
					}, 500L);
				}
				else
				{
					//都不是的话,直接打开这个界面
					String nId = intent.getStringExtra("userid");
					getRecentMessageDao().clearNewNum(nId);
					initStatusBarTint();
					// The session is reloaded only for a different peer, and only while no call is
					// active, so an ongoing call's session is not replaced.
					if (!nId.equals(this.chatUserId) && ConstellationUtils.isBlank(currentMsgId))
					{
						loadChatSession(nId);
					}
				}
				return;
			}
			else
			{
				callType = intent.getIntExtra("communicationType", 0);
				String callDesc = intent.getStringExtra("callDesc");
				String t_name = "";
				String p_desc = "";
				if(!ConstellationUtils.isBlank(callDesc))
				{
					// callDesc arrives Base64-encoded JSON. When it is malformed, t_name and
					// p_desc stay empty rather than aborting the incoming call.
					callDesc = Base64.decodeStr(callDesc, 2);
					try {
						JSONObject json = new JSONObject(callDesc);
						t_name = json.getString("t_name");
						p_desc = json.getString("p_desc");
					} catch (JSONException e) {

					}
				}
				
				friendLoaded = intent.getBooleanExtra("fromMatch", false);
				AppLogs.logWarnWithTag("zhaopei", "来电type:"+callTopicId);
				SoundManager.getInstance().stopSound();
				callInProgress = true;
				waveTipText.clearAnimation();
				waveTipText.setVisibility(View.GONE);
				wakeScreen();
				AppLogs.logWarnWithTag("zhaopei", "来电");
				// An incoming call from someone other than the current peer resets the screen
				// state and switches to that caller's session before the call record is written.
				if (!userid.equals(chatUserId)) {
					resetChatState();
					loadChatSession(userid);
				}
				currentMessage = null;
				String msgId = currentUserId+String.valueOf(System.currentTimeMillis());
				currentMsgId = msgId;
				
				// Message type 13 marks a video call and 3 an audio call. The same mapping is used
				// in startCall().
				final ChatMessage message = ChatMessageHelper.createChatMessage(userid, currentUserId,
						userInfo==null?"":userInfo.getNickname() , msgId, "",callType==1?13:3, "", 0L,12,
						"receiver");
				//收到来电后,记录数据库
				messageDao.insertMessage(message);
				RecentMessage recentMessage = new RecentMessage();
				recentMessage.setMsgID(message.getMsgID());
				recentMessage.setMessage(message.getBody());
				recentMessage.setUserid(chatUserId);
				recentMessage.setNewNum(0);
				recentMessage.setCreateTime(message.getCreateTime());
				recentMessage.setCommType(message.getCommType());
				getRecentMessageDao().save(recentMessage);
				final Intent refreshIntent = new Intent("com.evnelix.msg.refresh.chat.list");

				sendBroadcast(refreshIntent);
				callUserHeadTypeTipSecondary.setText(t_name);
				callUserHeadTypeTipTertiary.setText(p_desc);
				// The incoming-call UI is shown after 500 ms. The message is added to the adapter
				// inside this delayed block, not at insert time.
				messageListView.postDelayed(new Runnable() {
					public void run() {
						chatAdapter.getMessages().add(message);
						callUserHeadLayout.setOnTouchListener(callSlideTouchListener);
						closeInputPanel();
						restoreRotateAnimation();
						initCallUi();
						showCallViews();
						answerPanel.setVisibility(View.VISIBLE);
						
						if(callType==0)
						{
							callUserHeadTypeTipPrimary.setText("下滑接听音频");		
						}
						else if(callType==1)
						{
							callUserHeadTypeTipPrimary.setText("下滑接听视频");
						}
						callPanel.setVisibility(View.VISIBLE);
						waveTipText.clearAnimation();
						waveTipText.setVisibility(View.GONE);
						AnimationDrawable ad=(AnimationDrawable)NewChatActivity.this.getResources().getDrawable(R.drawable.answer_call_anim);
						ad.setOneShot(false);
						backgroundImage2.setBackgroundDrawable(ad);
						ad.start();
						startRing();
						scrollToBottom();
						onIncomingCallShown();
						checkCallState();
						Intent initIntent;
						initIntent = new Intent("com.evnelix.user.remote.init.action");
						ApplicationBase.instance.sendBroadcast(initIntent);
						// For the call types matched by isAnyRType, and only when this is not a
						// returning incoming call, any open RaisePriceActivity is closed so it
						// does not sit over the call screen.
						if (CommonHelper.isAnyRType(callTopicId)&&!backIncome) {
							if(RaisePriceActivity.instance!=null)
							{
								RaisePriceActivity.instance.finish();
							}
						}
					}
				}, 500L);
			}
		}
		
	}

	/**
	 * This can be called repeatedly. Each object is cancelled once and then nulled, so later calls
	 * do nothing.
	 */
	public final void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * callType is 0 for audio and 1 for video. Every other call field is reset before dialing so
	 * nothing carries over from a previous call.
	 */
	private void startCall(boolean isVideo) {
		if (userInfo == null) {
			DialogUtil.showToast(this, null, "呼叫失败,请检查网络", 0);
			return;
		}
		callType = 0;
		callConnected = false;
		currentMessage = null;
		if (isVideo) {
			callType = 1;
		}
		// In video mode, the video call screen opens directly and no call record is written here.
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context.
		if (isVideoMode && callType == 1) {
			Intent intentVCallOut = new Intent(ApplicationBase.instance, VideoChatActivity.class);
			intentVCallOut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentVCallOut.putExtra("startType", 1);
			intentVCallOut.putExtra("fromMatch", friendLoaded);
			intentVCallOut.putExtra("otherUserid", userInfo.getUserid());
			intentVCallOut.putExtra("nickname", userInfo.getNickname());
			ApplicationBase.instance.startActivity(intentVCallOut);
		} else {
			if (!friendLoaded) {
				ConstellationUtils.isBlank(userInfo.getFriendly());
			}
			// The record, the button change to "结束" and the list update happen only after
			// startCall reports success. A failure leaves the screen as it was.
			if (!DorrerelInterface.startCall(userInfo.getUserid(), callTopicId, callType)) {
				DialogUtil.showToast(this, null, "呼叫失败,请检查网络", 0);
			} else {
				callButton.clearAnimation();
				callButton.setVisibility(View.VISIBLE);
				String msgId = currentUserId + String.valueOf(System.currentTimeMillis());
				currentMsgId = msgId;
				ChatMessage message = ChatMessageHelper.createChatMessage(currentUserId, chatUserId,
						ApplicationBase.myUserInfo.getNickname(), msgId, "", callType == 1 ? 13 : 3, "", 0L, 13,
						"receiver");
				recordButton.setImageResource(R.drawable.ms_lt_voice_no);
				recordButton.setOnTouchListener(null);
				callButton.setText("结束");
				callButton.setBackgroundResource(R.drawable.endcall_button_bg);
				callButton.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View v) {
						if (v.getId() == R.id.btn_call) {
							endCall(13);
						}
					}
				});
				messageDao.insertMessage(message);
				RecentMessage recentMessage = new RecentMessage();
				recentMessage.setMsgID(message.getMsgID());
				recentMessage.setMessage(message.getBody());
				recentMessage.setUserid(chatUserId);
				recentMessage.setNewNum(0);
				recentMessage.setCreateTime(message.getCreateTime());
				recentMessage.setCommType(message.getCommType());
				getRecentMessageDao().save(recentMessage);
				Intent refreshIntent = new Intent("com.evnelix.msg.refresh.chat.list");
				sendBroadcast(refreshIntent);
				AppLogs.logWarnWithTag("zhaopei", "startcalltime7:" + System.currentTimeMillis());
				chatAdapter.getMessages().add(message);
				chatAdapter.notifyDataSetChanged();
				scrollToBottom();
			}
		}
	}
	 
	/**
	 * Vibration runs in every ringer mode except silent, and the ringtone also plays in normal
	 * mode. With repeat index 0, the pattern (700 ms wait, 1000 ms buzz, repeated) loops until
	 * stopRing() cancels it.
	 */
	public final void startRing()
	  {
		  int ringerMode = SoundManager.getInstance().getAudioManager().getRingerMode();
			if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
				try  {
					if(vibrator == null) {
						vibrator = (Vibrator) NewChatActivity.this.getSystemService(NewChatActivity.this.VIBRATOR_SERVICE);
					}
					if(vibrator != null) {
						vibrator.vibrate(new long[] { 700, 1000, 700, 1000 }, 0);
					}
				} catch(Exception e) {}
			}
	    // In vibrate mode, vibrate is called a second time, which restarts the same pattern from
	    // the beginning.
	    switch (ringerMode) {
	    case AudioManager.RINGER_MODE_VIBRATE:
	    	try {
				if(vibrator == null) {
					vibrator = (Vibrator) NewChatActivity.this.getSystemService(NewChatActivity.this.VIBRATOR_SERVICE);
				}
				if(vibrator != null) {
					vibrator.vibrate(new long[] { 700, 1000, 700, 1000 }, 0);
				}
			} catch(Exception e) {}
	    	break;
	    case AudioManager.RINGER_MODE_NORMAL:
	      setSpeakerOn(true);
	      SoundPlayer.play(this, R.raw.ring, true);
	    }
	  }
	
	/**
	 * Safe to call when ringing never started: the vibrator is checked for null before it is
	 * cancelled.
	 */
	public final void stopRing()
	  {
		if(vibrator != null) {
			vibrator.cancel();
		}
	    SoundPlayer.stop();
	  }

	// 点亮屏幕并允许在锁屏上显示
	private void wakeScreen() {
		// The 5000 ms timeout makes the wake lock release itself, so no explicit release is needed
		// on this path.
		getWindow().addFlags(6815872);
		wakeLock2.acquire(5000L);
	}
}
