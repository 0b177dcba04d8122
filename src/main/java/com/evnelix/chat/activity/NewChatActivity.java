package com.evnelix.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.milenex.audio.AudioStreamer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ActivityInfoEntity;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.chat.view.VipPricePopup;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.NotificationHelper;
import com.evnelix.common.view.AutoHeightLayout.AutoHeightLayout;
import com.evnelix.common.view.WaveViewSquare2;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.ui.ToastHelper;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.util.TimeCounter;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.custom.CircleWebView;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NewChatActivity extends ChatBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
		ExpressPanelFragment.ExpressSelectionListener, FunctionPanelFragment.OnFunctionSelectedListener,
		SmallVideoRecorderFragment.OnVideoRecordedListener, ExpressPopup.OnExpressSelectedListener,
		MapResultListener, TaskCallback {

	public static NewChatActivity instance=null;

	public static int screenWidth = 0;


	public static String currentMsgId = "";


	public static String lastSpeakerName = "";

	public static boolean isActive = false;
	public static boolean isVisible = false;


	public static int flowerCount = 0;


	public static String lastFlowerCallMsgId = "";

	/**
	 * Shared by all instances because it is static.
	 */
	public static Object FLOWER_LOCK = new Object();


	public static int callEndCode = 0;


	public static int unreadCount = 0;

	/**
	 * Maps a message id to its countdown thread; FireMessageThread removes its own entry when it
	 * ends. This is a plain HashMap, so every thread touching it shares one unsynchronized map.
	 */
	public static Map<String, Thread> fireThreadMap = new HashMap<>();


	public static boolean callActive = false;

	public boolean isBusy = false;
	public static long callStartTime = 0L;


	public static Object lock = new Object();
	/**
	 * SimpleDateFormat is not thread-safe, so this instance should only be used from a single
	 * thread.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	ChatMessageDao messageDao;
	private RecentMessageDao unreadDao;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock2;
	/**
	 * Voice recorder
	 */
	private AudioStreamer voiceRecorder = new AudioStreamer();
	private UserFacade userFacade = new UserFacade();
	private ListView messageListView;
	public ChatMessageAdapter2 chatAdapter;
	private TextView nicknameText;
	private TextView distanceText;
	private TimeCounter latencyProbe;

	private WaveViewSquare2 waveView;
	private RelativeLayout bottomLayout2;
	private TextView recordTimeText;
	private TextView recordHintText;
	private TextView addFriendlyText;

	private RelativeLayout activityLayout;
	private ImageView activityImage;
	CircleWebView activityWebView;
	private ChatMessage currentMessage;
	private TextView bodyText;

	private TextView friendlyText;
	private TextView currentFriendlyNameText;
	private TextView nextFriNameText;
	private TextView friendlyLackText;
	private ImageView arrowView;

	public String chatUserId = "";
	private String friendShowName = "";
	private UserInfo userInfo = null;
	private int messageCount = 0;
	public TextView cancelHintView;
	ImageButton recordButton;
	public Button moreButton;
	Button callButton;
	private ImageButton functionButton;

	private Button recordMoveButton;


	ImageView privateImageLoadingView;
	private RelativeLayout callUserHeadLayout;
	private RelativeLayout answerPanel;
	private RelativeLayout callPanel;
	private RelativeLayout dialPanel;
	private RelativeLayout answerCallLayout;
	private LinearLayout bottomBoxLayout;
	public Button giftButton;
	public Button leftActionButton;
	public Button rightActionButton;
	public RelativeLayout topBarLayout;
	public LinearLayout inputBarLayout;
	ImageView avatarImage;
	private TextView giftBadge;
	ImageView privateImage;
	private View callTimeLayout;
	private AppEventHub.ConnectionCallback callStateListener;
	private RelativeLayout localVideoContainer;
	private RelativeLayout localVideoChatPanel;
	private SurfaceView remoteVideoView;
	private SurfaceView localVideoView;
	private TextView callUserHeadTypeTipPrimary;
	private TextView callUserHeadTypeTipSecondary;
	private TextView callUserHeadTypeTipTertiary;
	private TextView statusText;
	private VipPricePopup loadingDialog2;
	private PopupWindow activityInfoPopup;
	private String distanceText3 = "0km";
	private AbsListView.LayoutParams headerLayoutParams;
	private LinearLayout headerView;

	private AbsListView.LayoutParams footerLayoutParams;

	private LinearLayout footerView;
	private ToggleButton speakerToggle2;
	public ToggleButton speakerToggle;
	public ToggleButton videoToggle;
	private ToggleButton muteToggle;
	private ImageView backgroundImage;

	TextView waveTipText;
	private ImageView roundAvatar;

	private Timer fireTimer;
	private TimerTask fireTimerTask;

	/**
	 * Paging begins at 1.
	 */
	private int pageIndex = 1;

	private AutoHeightLayout autoHeightLayout;
	private boolean isLoadingMore = false;

	WaitDialog waitDialog;

	private Timer callTimeoutTimer = null;
	private TimerTask pingTask = null;
	Timer activityInfoTimer = null;
	TimerTask activityInfoTimerTask = null;
	private int callType = 0;
	private boolean handlingNewIntent = false;
	private boolean isVideoRequestPending = false;
	private Animation fromBottomAnimation = null;
	ActivityInfoEntity activityInfo = null;
	boolean isCallConnected = false;
	private String selectedFilePath = null;
	private String selectedThumbPath = null;
	/**
	 * Both the loading and failure states show the default header image, and results are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(com.evnelix.R.drawable.ms_common_def_header)
			.showImageOnFail(com.evnelix.R.drawable.ms_common_def_header)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	private Bitmap roundAvatarBitmap = null;
	private Bitmap rawAvatarBitmap = null;
	int retryCount = 0;
	private boolean isBottomPanelShown = false;
	private TextView newMessageCountText = null;
	boolean friendLoaded = false;
	private boolean isVideo = false;
	private org.xutils.common.Callback.Cancelable downloadCancelable = null;
	private float pendingFriendlyPoints = 0.0F;
	private float pendingFriendly = 0.0F;
	private Random random = new Random();
	/**
	 * Starts as "N" until a call topic is assigned.
	 */
	public String callTopicId = "N";

	private long recordDuration;
	private int cameraIndex;

	public boolean backIncome = false;
	public int callMode = 0;
	private Boolean isSwapped = false;
	private boolean isKeyboardShown = false;
	private boolean pendingRefresh = false;
	private boolean pendingScroll = false;
	private boolean isChatInitialized = false;
	private long touchStartTime = 0;
	private boolean isVoiceTouching = false;
	private boolean canSendVoice = true;
	boolean isAnswered = false;
	private Vibrator vibrator = null;
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					restoreRotateAnimation();

					waveTipText.clearAnimation();
					waveTipText.setVisibility(View.GONE);

					// Ignore presses that follow too quickly
					if (touchStartTime == 0) {
						touchStartTime = System.currentTimeMillis();
					} else {
						// Returning false here leaves the event unconsumed, so the view receives
						// no further events of this gesture.
						if ((System.currentTimeMillis() - touchStartTime) < 100) {
							return false;
						}
					}
					if (view.getId() == com.evnelix.R.id.btn_record) {
						int[] location = new int[2];
						recordButton.getLocationInWindow(location); //Get which position on the screen of this button
						// Keep the floating button inside the screen
						int y = location[1] - recordButton.getHeight() / 2;
						if (y > (DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(NewChatActivity.this, 80f))) {
							y = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(NewChatActivity.this, 80f) - 40;
						}
						// The floating button is 80 dp square and is offset 10 px left and 40 px
						// up from the computed position.
						recordMoveButton.setLayoutParams(new AbsoluteLayout.LayoutParams(DisplayUtils.dpToPx(NewChatActivity.this, 80f), DisplayUtils.dpToPx(NewChatActivity.this, 80f),
								location[0] - recordButton.getWidth() / 2 - 10, y - 40));
						bottomBoxLayout.setVisibility(View.INVISIBLE);
						recordMoveButton.setVisibility(View.VISIBLE);
						showRecordOverlay();
						isVoiceTouching = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (view.getId() == com.evnelix.R.id.btn_record) {
						// A visible floating button counts as an active voice press even when the
						// flag was not set, so the recording still gets stopped.
						if (recordMoveButton.getVisibility() == View.VISIBLE) {
							isVoiceTouching = true;
						}

						if (isVoiceTouching) {

							AppLogs.logWarnWithTag("dev_user", "执行根容器抬起动作2");
							// Clearing the start time lets the next press through the 100 ms check
							// straight away.
							touchStartTime = 0;
							isVoiceTouching = false;
							// The recording is stopped before the overlay is hidden and the input
							// bar returns.
							voiceRecorder.stopRecording();

							recordMoveButton.setVisibility(View.GONE);
							bottomLayout2.clearAnimation();
							bottomLayout2.setVisibility(View.GONE);
							bottomBoxLayout.setVisibility(View.VISIBLE);

						}
						// Returns false so the record button's own handling of the release still
						// runs.
						return false;
					}
					break;
				case MotionEvent.ACTION_MOVE:

					// Moves on the record button are left unconsumed; moves on every other view
					// are consumed by the final return true.
					if (view.getId() == com.evnelix.R.id.btn_record) {
						return false;
					}
					break;
				default:
					break;
			}

			return true;
		}

	};

	/**
	 * Handles call timing, call timeouts and message list refreshes.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					String result = (String) msg.obj;
					bodyText.setText(result);
					statusText.setText(result);
					// While a new intent is being handled the text is shown as a call
					// notification; otherwise the notification with id 123456789 is cancelled.
					if (handlingNewIntent) {
						NotificationHelper.showCallNotification(result, rawAvatarBitmap, chatUserId);
						break;
					}
					NotificationHelper.cancelNotification(123456789);
					break;
				}
				case 4:
					AppLogs.log("超时关闭界面");
					if (callTimeoutTimer != null) {
						callTimeoutTimer.cancel();
					}
					break;
				case 12:
					AppLogs.log("被叫主动检测导致超时");
					// Reports result code 486 and hangs up before the page closes; the toast and
					// the close happen only once the friend has been loaded.
					reportCallResult(486);
					hangUp();
					if (friendLoaded) {
						ToastHelper.show("呼叫已超时");
						closeCallPage();
					}
					break;
				case 13:
					chatAdapter.notifyDataSetChanged();
					break;
				case 14: {
					// Expects a Bundle holding msgID, status and msgState; a message id missing
					// from the database is ignored.
					String msgID = msg.getData().getString("msgID");
					int status = msg.getData().getInt("status");
					int msgState = msg.getData().getInt("msgState");
					ChatMessage cm = messageDao.getMessageById(msgID);
					if (cm != null) {
						updateMessageStatus(cm.getFromUserid(), cm.getToUserid(), msgID, status, msgState);
					}
					break;
				}
				case 15:
					chatAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	private View pendingPanelView;
	View inputPanelView;
	LinearLayout morePanelLayout;
	private FragmentManager fragmentManager;
	private Fragment currentFragment;
	private CheckBox emojiCheckBox;
	private ExpressPopup extraPanel;
	private CheckBox emojiToggle;
	private EditText inputEditText;
	public Map<String, String> extraParams;


	/**
	 * Counts down, then updates the message state and broadcasts ACTION_FIRE_MESSAGE.
	 */
	public final class FireMessageThread extends Thread {
		private String messageId = "";
		/**
		 * Public so other code can read or change the remaining seconds while the thread runs; a
		 * value of zero or less skips the wait completely.
		 */
		public int remainingSeconds = 10;

		public FireMessageThread(String msgId) {
			this.messageId = msgId;
		}

		@Override
		public final void run() {
			try {
				// Counts down one step per second, broadcasting a list refresh after each step so
				// the countdown can be shown; with the default of 10 this sends ten refreshes over
				// about ten seconds.
				while (this.remainingSeconds > 0) {
					Thread.sleep(1000L);
					this.remainingSeconds = (-1 + this.remainingSeconds);
					ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException ie) {
			}
			ChatMessageDao dao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
			// State 6 is written before the broadcast so that receivers reloading from the
			// database already see the new state.
			dao.updateState(messageId, 6);
			Intent intent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
			intent.putExtra("msgId", this.messageId);
			ApplicationBase.instance.sendBroadcast(intent);
			// The entry keyed by this message id is removed once the thread finishes, whether the
			// countdown completed or was interrupted.
			NewChatActivity.fireThreadMap.remove(this.messageId);
		}
	}

}
