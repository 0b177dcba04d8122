/*
 * Runs the one-to-one chat screen, which also hosts voice and video calls. It loads the stored
 * conversation into ChatMessageAdapter2 and sends text, voice, image, video, game, flower and gift
 * messages through resendMessage, which adds each row to the list, stores it with ChatMessageDao,
 * updates the recent-conversation row, and either sends it at once or uploads its file first.
 * Delivery results come back through messageReceiver, uploadReceiver and uiHandler message 14.
 * Call progress arrives as broadcasts to callStateReceiver, whose codes end the call through
 * endCallWithState, finishCallWithSave or resetCallScreen; each of these clears the static
 * currentMsgId that marks a call in progress. onCreate registers the receivers, listeners and
 * timers that onDestroy releases, and three handlers keep UI work on the main thread.
 */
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.WindowManager;
import android.net.Uri;
import android.provider.MediaStore;
import com.dorrerel.interfaces.DorrerelInterface;
import com.calmevik.sip.SipManager;
import com.evnelix.R;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chatmatch.view.activity.SelectTopicAcivity;
import com.evnelix.nearby.task.BlacklistAddTask;
import com.evnelix.nearby.task.FollowStatusTask;
import com.evnelix.nearby.task.UserActionTask;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.SoundPlayer;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.more.entity.Recharge;
import com.evnelix.nearby.data.ResponseParser;
import java.io.File;
import java.io.Serializable;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.PjCamera;
import android.view.Gravity;
import android.widget.Toast;
import com.evnelix.common.util.ResourceUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.dorrerel.interfaces.RecevierMessageInterface;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.Base64;
import com.evnelix.chatmatch.view.activity.MultiSelectActivity;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.model.state.CallStateHolder;
import java.util.ArrayList;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.Editable;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.common.util.SimpleTextWatcher;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.util.SoundManager;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.evnelix.chat.dao.GiftParser;
import com.evnelix.chat.entity.Gift;
import com.evnelix.common.database.DbManager;
import com.evnelix.common.util.text.TextUtil;
import com.evnelix.nearby.task.NearbyUserDetailTask;
import com.evnelix.user.dao.UserBehaviorDao;
import com.evnelix.user.dao.UserMsgConfigDao;
import com.evnelix.user.model.UserBehavior;
import java.util.Date;
import java.util.LinkedList;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.chat.view.RoundImageView;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.view.activity.RaisePriceActivity;
import com.evnelix.chatmatch.view.activity.ChatMatchingActivity;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.view.activity.SetNotDisturbActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.evnelix.chat.asynctask.ChatRequestWithDaoTask;
import com.evnelix.chat.services.MessageFileUploadService;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.util.VideoFrameUtils;
import com.evnelix.model.net.HttpHelper;
import java.io.FileOutputStream;
import java.io.IOException;
import android.app.ActivityManager;
import com.dorrerel.contants.Constants;
import com.evnelix.common.util.FileDownloader;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.QuestionMessageEntity;
import com.evnelix.model.entity.UserSet;
import com.evnelix.model.service.IICallService;
import com.evnelix.user.dao.BlacklistDao;
import java.util.Iterator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.google.gson.Gson;
import com.evnelix.chat.asynctask.StringRequestTask;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.PhotosActivity;
import com.evnelix.nearby.entity.UserReceivePrivateImage;
import com.evnelix.nearby.entity.UserReceiveVideo;
import com.evnelix.user.model.UserPhotos;
import org.xutils.common.Callback.Cancelable;
import android.content.ActivityNotFoundException;
import android.text.SpannableString;
import com.evnelix.chat.asynctask.ErrnoTask;
import com.evnelix.chat.asynctask.StringResultTask;
import com.evnelix.chat.view.face.FaceUtil;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.common.activity.PictureDialogActivity;
import com.evnelix.common.util.AnimationUtils2;
import com.evnelix.common.util.emoji.EmojiSpanUtil;
import com.evnelix.control.crop.CropPhoto;
import com.evnelix.nearby.entity.UserSendImage;
import com.evnelix.nearby.entity.UserSendVideo;
import java.io.FileNotFoundException;
import java.util.Arrays;
import android.graphics.Point;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.activity.PayDialogActivity;

public class NewChatActivity extends ChatBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
		ExpressPanelFragment.ExpressSelectionListener, FunctionPanelFragment.OnFunctionSelectedListener,
		SmallVideoRecorderFragment.OnVideoRecordedListener, ExpressPopup.OnExpressSelectedListener,
		MapResultListener, TaskCallback {

	/**
	 * Set to this activity in onCreate and cleared in onDestroy. The static helpers resetCallState
	 * and showWaveBar reach the open chat through it and skip their work when it is null.
	 */
	public static NewChatActivity instance=null;

	/**
	 * Filled in onCreate with the display width in pixels.
	 */
	public static int screenWidth = 0;


	/**
	 * Id of the call row for the call in progress; an empty string means no call. handleIntent and
	 * startCall set it to the current user id followed by the current milliseconds, and
	 * endCallWithState, finishCallWithSave and resetCallScreen clear it. finish() and hangUp read
	 * it to decide whether a call has to be torn down first, and many UI paths test it with
	 * isBlank.
	 */
	public static String currentMsgId = "";


	public static String lastSpeakerName = "";

	public static boolean isActive = false;
	/**
	 * Read by onNewIntent. While it is false, a new intent replaces the current one and is
	 * handled. While it is true, the new intent is dropped and the flag is cleared. onDestroy also
	 * resets it.
	 */
	public static boolean isVisible = false;


	public static int flowerCount = 0;


	/**
	 * Call row id of the last flower request handled in onMapResult action 2, so a repeat request
	 * for the same id is ignored. It is read and written only inside FLOWER_LOCK.
	 */
	public static String lastFlowerCallMsgId = "";

	/**
	 * The row whose message id equals this hides its image and reports its body through code 7.
	 */
	public static String countMsgId = "";

	/**
	 * Monitor for lastFlowerCallMsgId, so the compare-and-set in onMapResult action 2 happens as
	 * one step.
	 */
	public static Object FLOWER_LOCK = new Object();


	/**
	 * onCreate stores a pixel size here: 115 dp converted for the current density, for example 345
	 * px at density 3.
	 */
	public static int callEndCode = 0;


	/**
	 * Also set in onCreate to 115 dp in pixels, the same value as callEndCode.
	 */
	public static int unreadCount = 0;

	/**
	 * Maps a private-image message id to its running FireMessageThread. onMapResult action 9
	 * starts a thread only when no entry exists, and the thread removes its own entry when it
	 * finishes, so each message runs only one countdown at a time.
	 */
	public static Map<String, Thread> fireThreadMap = new HashMap<>();


	/**
	 * Set to true when a private image is opened full screen in onMapResult action 9.
	 */
	public static boolean callActive = false;

	/**
	 * True while a voice message plays. recordListener sets it on play state 1. chatHandler
	 * message 25, releaseAudio, finish, hangUp and the stop path of playItemListener clear it.
	 * playItemListener uses it to choose between start, switch and stop.
	 */
	public boolean isBusy = false;
	/**
	 * Time in milliseconds at which the incoming call screen was shown (onIncomingCallShown);
	 * resetCallState sets it back to 0.
	 */
	public static long callStartTime = 0L;


	public static Object lock = new Object();
	/**
	 * Used only to stamp the local blacklist entry in onResult task 2.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Per-user message store, set in loadChatSession only when currentUserId is not blank. Most
	 * message paths write through it before or after changing the in-memory list.
	 */
	ChatMessageDao messageDao;
	/**
	 * Recent-conversation store. getRecentMessageDao creates it lazily and loadChatSession sets it
	 * directly. initStatusBarTint and onResume call it directly, so they depend on loadChatSession
	 * having run.
	 */
	private RecentMessageDao unreadDao;
	private PowerManager powerManager;
	/**
	 * Built in onCreate to turn the screen on. wakeScreen acquires it with a 5000 ms timeout, and
	 * each call-ending method releases it while it is still held.
	 */
	private PowerManager.WakeLock wakeLock2;
	/**
	 * Voice recorder
	 */
	private AudioStreamer voiceRecorder = new AudioStreamer();
	private UserFacade userFacade = new UserFacade();
	private ListView messageListView;
	/**
	 * Holds the in-memory message list. Many paths change getMessages() directly, so every change
	 * to the list must be followed by notifyDataSetChanged for the rows to redraw.
	 */
	public ChatMessageAdapter2 chatAdapter;
	private TextView nicknameText;
	private TextView distanceText;
	/**
	 * Created by startPingTimer. Its tick() result is posted to uiHandler once a second and shown
	 * as the call text.
	 */
	private TimeCounter latencyProbe;

	private WaveViewSquare2 waveView;
	private RelativeLayout bottomLayout2;
	private TextView recordTimeText;
	private TextView recordHintText;
	private TextView addFriendlyText;

	private RelativeLayout activityLayout;
	private ImageView activityImage;
	CircleWebView activityWebView;
	/**
	 * Call row of a connected call. Case 9 of callStateReceiver looks it up and removes it from
	 * the list. The call-ending methods update its body, state and duration, append it again, and
	 * then set this field to null.
	 */
	private ChatMessage currentMessage;
	private TextView bodyText;

	private TextView friendlyText;
	private TextView currentFriendlyNameText;
	private TextView nextFriNameText;
	private TextView friendlyLackText;
	private ImageView arrowView;

	/**
	 * Peer user id for this chat. loadChatSession sets it from the intent or from an incoming
	 * caller, and it is the recipient of every message and receipt sent here.
	 */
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
	private Bitmap roundAvatar = null;

	private Timer fireTimer;
	private TimerTask fireTimerTask;

	private int pageIndex = 1;

	private AutoHeightLayout autoHeightLayout;
	private boolean isLoadingMore = false;

	WaitDialog waitDialog;

	/**
	 * Created by startPingTimer; it runs pingTask once a second. uiHandler message 4, every
	 * call-ending method and onDestroy cancel it, and pingTask also cancels it if tick() throws.
	 */
	private Timer callTimeoutTimer = null;
	private TimerTask pingTask = null;
	Timer activityInfoTimer = null;
	TimerTask activityInfoTimerTask = null;
    /**
     * 1 for a video call and 0 otherwise. startCall sets it from its isVideo argument, and an
     * incoming intent sets it from communicationType. Only the value 1 shows and wires the video
     * surfaces; it also picks commType 13 for the call row, where 0 picks 3.
     */
    public int callType = 0;
	/**
	 * Set when the home key closes system dialogs during a call. While it is true, uiHandler
	 * message 1 keeps the call notification updated with the call text instead of cancelling it.
	 * It is cleared by onNewIntent and by call-end cases 10 and 11.
	 */
	private boolean handlingNewIntent = false;
	/**
	 * Throttle for the restriction toasts. Once a toast is shown, further ones are skipped for
	 * 1500 ms, until a posted runnable clears the flag.
	 */
	private boolean isVideoRequestPending = false;
	private Animation fromBottomAnimation = null;
	ActivityInfoEntity activityInfo = null;
	boolean isCallConnected = false;
	private String selectedFilePath = null;
	private String selectedThumbPath = null;
	/**
	 * Shared by avatar loads, the call background and the full-screen private image. It shows the
	 * default header while loading and on failure, and caches in memory and on disk.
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
	/**
	 * When true, restoreRotateAnimation and case 9 of callStateReceiver play the rotate animation
	 * and the control messages once, then clear it.
	 */
	private boolean isBottomPanelShown = false;
	private TextView newMessageCountText = null;
	/**
	 * Set from the intent's fromMatch extra. While it is true, call endings send a pop tip and
	 * then go back to the matching screen or finish; restoreFromMatch clears it. In
	 * loadChatSession it also skips the cached user detail lookup.
	 */
	boolean friendLoaded = false;
	private boolean isVideo = false;
	private org.xutils.common.Callback.Cancelable downloadCancelable = null;
	/**
	 * Friendliness gained from gift broadcasts while the activity is paused. onResume shows the
	 * total once and resets it.
	 */
	private float pendingFriendlyPoints = 0.0F;
	/**
	 * Friendliness from received gift messages while paused. onResume shows and resets it in the
	 * same way as pendingFriendlyPoints.
	 */
	private float pendingFriendly = 0.0F;
	private Random random = new Random();
	/**
	 * Topic type of the current call, taken from the intent's type extra, or "N" when absent.
	 * CommonHelper.isRType, isR2Type and isAnyRType on it decide whether call endings open the
	 * evaluation or matching screens, and when the coin amount is shown.
	 */
	public String callTopicId = "N";

	/**
	 * Length in milliseconds of the recording in progress, updated by onRecordVolume.
	 * onRecordFinished sends the file only when this is over 1000, then resets it to 0.
	 */
	private long recordDuration;
	/**
	 * Camera passed to switchCamera by the front/back button. It alternates between 0 and 1 on
	 * each tap, starting from 0.
	 */
	private int cameraIndex;

	public boolean backIncome = false;
	/**
	 * When 1, the call button is shown directly instead of through showCallButton, which shows it
	 * only when no call is in progress.
	 */
	public int callMode = 0;
	/**
	 * Whether the local and remote streams are drawn on each other's surfaces after a tap on the
	 * local preview. Reset at every call end.
	 */
	private Boolean isSwapped = false;

    boolean isKeyboardShown = false;
	private boolean pendingRefresh = false;
	private boolean pendingScroll = false;
	/**
	 * Guards the first-layout scroll in onCreate, so the list jumps to its last row only once.
	 */
	private boolean isChatInitialized = false;
	/**
	 * Time of the press that began hold-to-talk, or 0 when no press is held. The touch listener
	 * ignores a second press within 100 ms of it and clears it on release.
	 */
	private long touchStartTime = 0;
	/**
	 * True while the hold-to-talk button is held; dispatchTouchEvent moves the floating button
	 * only while it is set.
	 */
	private boolean isVoiceTouching = false;
	/**
	 * Whether a finished recording may be sent. Sliding the finger above the hint text sets it
	 * false (cancel) and sliding back sets it true. showWaveBar sets it from the phone-call state.
	 * chatHandler message 12 checks it when the recording ends.
	 */
	private boolean canSendVoice = true;
	/**
	 * True after an incoming call is answered by sliding. While it is set, initCallUi also shows
	 * the call timer, and closeAutoHeightPanel restores the call bar.
	 */
	boolean isAnswered = false;
	private Vibrator vibrator = null;
    public Button backButton;
    /**
     * True between onResume and onPause. While it is true, friendliness gains are shown at once;
     * while it is false they go into the pending fields.
     */
    private boolean giftDeferred = false;
    /**
     * Set when an incoming call is shown. Case 10 of callStateReceiver then runs
     * finishCallWithSave 600 ms later instead of at once.
     */
    private boolean callInProgress = false;
    /**
     * Output file for camera captures: StoragePaths.imageDir plus temp.jpg. onActivityResult crops
     * from it.
     */
    private String cameraFilePath = null;
    /**
     * Set once ActivityVideoForbidHelp has been started for the current call, so it opens only
     * once per call. Reset at each call end and in onCreate.
     */
    private boolean cameraReady = false;

    boolean oldCanBottomMenu = false;

    /**
     * Time of the last flower message sent; resendMessage drops another flower sent within 2500 ms
     * of it.
     */
    private long lastFlowerTime = 0L;

    /**
     * Set by hangUp. While it is true, the call-ending methods do not open the evaluation screen.
     */
    private boolean hangingUp = false;
	/**
	 * Created on first use in onFunctionSelected item 7 and shown over autoHeightLayout;
	 * dismissExpressPopup hides it.
	 */
	private ExpressPopup extraPanel;
	private EditText inputEditText;
	private RelativeLayout waveLayout;
	public static boolean activeFlag = false;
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
	/**
	 * Per-peer message config from UserMsgConfigDao, with the keys userid, unlockNum and islock;
	 * filled in loadChatSession.
	 */
	public Map<String, String> extraParams;
	
	LinearLayout privateImageBlackBg;
	private boolean uploadReceiverRegistered = false;
	private ImageView backgroundImage2;
    public Map<String, String> chatParams;
	View inputPanelView;
    /**
     * File the crop screen writes to. onActivityResult decodes it when a crop returns with request
     * code 3 or 6.
     */
    private String cropFilePath = null;
    public LinearLayout toolPanel;
    public ToggleButton micToggle;
    public Button actionButton;
    public RelativeLayout bottomLayout;
	/**
	 * Bound to R.id.plusCheckBox; checking it opens FunctionPanelFragment in the tool panel. The
	 * text watcher hides it whenever the input has text, and the send button takes its place.
	 */
	private CheckBox emojiCheckBox;
	/**
	 * Bound to R.id.expressCheckBox; checking it opens ExpressPanelFragment in the tool panel.
	 */
	private CheckBox emojiToggle;
	private FragmentManager fragmentManager;

    private String distanceText2 = "0km";
	/**
	 * Fragment that switchFragment attached to the tool panel. It is detached, not removed, when
	 * another fragment is shown.
	 */
	private Fragment currentFragment;
    public Button buttonSend;
    public Button extraButton;
    private boolean isVideoMode = false;
	private Timer timer;
	private TimerTask timerTask;
	public boolean initialized = false;
	boolean callConnected = false;
	private Bitmap rawAvatar = null;
	boolean isTalking = false;

    public ToggleButton micToggle2;
    /**
     * Layout of the two video surfaces: 0 while the remote video is full size, 1 after the
     * minimize button made the local one full size. Every call end sets it back to 0.
     */
    private int pendingCount = 0;
    boolean callPending = false;
	
	boolean stateFlag = false;
	boolean handledFlag = false;
    boolean isTypeMSG = false;
    /**
     * Set while the paid private-question request is running, so a second tap does nothing;
     * onResult task 10 clears it.
     */
    private boolean chargeRequested = false;
	/**
	 * Wait dialog shown while the voice unlock request runs; onResult task 9 dismisses it.
	 */
	WaitDialog loadingDialog;
	
	/**
	 * Records which panel openVideoAudioSelect hid: 1 for the bottom bar with the call timer, 2
	 * for the text input panel. onMapResult action 16 shows that panel again.
	 */
	private int activePanelType=1;
	boolean isWaiting = false;
	/**
	 * Pending request handle, cancelled in onDestroy.
	 */
	private Cancelable cancelable=null;
	
	private CheckBox emotionCheckBox;
	private CheckBox stuffCheckBox;
	/**
	 * Hold-to-talk on the record button. A press shows the floating button and starts recording,
	 * and a release stops it. dispatchTouchEvent tracks the finger movement in between.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press first replays any pending rotate state, then hides the first-use
					// tip.
					restoreRotateAnimation();

					waveTipText.clearAnimation();
					waveTipText.setVisibility(View.GONE);

					// Ignore presses that follow too quickly
					if (touchStartTime == 0) {
						touchStartTime = System.currentTimeMillis();
					} else {
						// touchStartTime is reset only on release. After a press at t = 1000 ms, a
						// second press at 1050 ms returns false here, while one at 1150 ms passes.
						if ((System.currentTimeMillis() - touchStartTime) < 100) {
							return false;
						}
					}
					if (view.getId() == com.evnelix.R.id.btn_record) {
						int[] location = new int[2];
						// location receives the button's window x and y, which are used to place
						// the floating button over it.
						recordButton.getLocationInWindow(location); //Get which position on the screen of this button
						// Keep the floating button inside the screen
						int y = location[1] - recordButton.getHeight() / 2;
						// Example at density 3 on a 1920 px high screen: 80 dp is 240 px, so any y
						// above 1680 becomes 1640. The button's top is then y minus 40.
						if (y > (DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(NewChatActivity.this, 80f))) {
							y = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(NewChatActivity.this, 80f) - 40;
						}
						// The floating button is an 80 dp square in an AbsoluteLayout. Its x is
						// the record button's x, minus half the record button's width, minus 10
						// px.
						recordMoveButton.setLayoutParams(new AbsoluteLayout.LayoutParams(DisplayUtils.dpToPx(NewChatActivity.this, 80f), DisplayUtils.dpToPx(NewChatActivity.this, 80f),
								location[0] - recordButton.getWidth() / 2 - 10, y - 40));
						// The bottom bar turns INVISIBLE, keeping its space, while the floating
						// button and the wave overlay take over.
						bottomBoxLayout.setVisibility(View.INVISIBLE);
						recordMoveButton.setVisibility(View.VISIBLE);
						showRecordOverlay();
						isVoiceTouching = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (view.getId() == com.evnelix.R.id.btn_record) {
						if (recordMoveButton.getVisibility() == View.VISIBLE) {
							// A visible floating button means hold-to-talk is running even if the
							// flag was cleared, so the release still stops the recording.
							isVoiceTouching = true;
						}

						if (isVoiceTouching) {

							AppLogs.logWarnWithTag("dev_user", "执行根容器抬起动作2");
							touchStartTime = 0;
							isVoiceTouching = false;
							// Stopping the recorder makes it call recordListener.onRecordFinished,
							// which posts the file to chatHandler message 12. canSendVoice at that
							// moment decides whether the file is sent.
							voiceRecorder.stopRecording();

							recordMoveButton.setVisibility(View.GONE);
							bottomLayout2.clearAnimation();
							bottomLayout2.setVisibility(View.GONE);
							bottomBoxLayout.setVisibility(View.VISIBLE);

						}
						// Returning false lets the release go on to other handlers.
						return false;
					}
					break;
				case MotionEvent.ACTION_MOVE:

					if (view.getId() == com.evnelix.R.id.btn_record) {
						// Movement over the record button is left unconsumed, because
						// dispatchTouchEvent already moves the floating button.
						return false;
					}
					break;
				default:
					break;
			}

			// Every other event on these views is consumed.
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
					// Message 1 carries the call text from pingTask each second. It goes to both
					// the chat row text and the video toolbar time.
					String result = (String) msg.obj;
					bodyText.setText(result);
					statusText.setText(result);
					if (handlingNewIntent) {
						// While the home key has sent the app to the background, the notification
						// is refreshed so it shows the running call text.
						NotificationHelper.showCallNotification(result, rawAvatar, chatUserId);
						break;
					}
					NotificationHelper.cancelNotification(123456789);
					break;
				}
				case 4:
					AppLogs.log("超时关闭界面");
					// Message 4 only stops the per-second ping timer.
					if (callTimeoutTimer != null) {
						callTimeoutTimer.cancel();
					}
					break;
				case 12:
					AppLogs.log("被叫主动检测导致超时");
					// Message 12 is the callee's own timeout, posted 60 s after ringing starts by
					// checkCallState. It declines with the same code the slide-up reject uses,
					// then tears the call down through hangUp.
					answerCall(486);
					hangUp();
					if (friendLoaded) {
						ToastUtil.show("呼叫已超时");
						restoreFromMatch();
					}
					break;
				case 8:
					// Peer busy text during a call (call states 51/52); an empty text clears it.
					cancelHintView.setText((String) msg.obj);
					break;
				case 13:
					chatAdapter.notifyDataSetChanged();
					break;
				case 14: {
					String msgID = msg.getData().getString("msgID");
					// Message 14 carries msgID, the transport status and the new row state, from
					// messageReceiver or scheduleMessageTimeout. A message that is not in the DAO
					// is ignored.
					int status = msg.getData().getInt("status");
					int msgState = msg.getData().getInt("msgState");
					ChatMessage cm = messageDao.getMessage(msgID);
					if (cm != null) {
						// onMessageStatusChanged updates the matching row in the list; a msgState
						// of -1 leaves it unchanged.
						onMessageStatusChanged(cm.getFromUserid(), cm.getToUserid(), msgID, status, msgState);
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
	LinearLayout morePanelLayout;


	/**
	 * Counts down, then updates the message state and broadcasts ACTION_FIRE_MESSAGE.
	 */
	public final class FireMessageThread extends Thread {
		/**
		 * Id of the private-image message whose countdown this thread runs.
		 */
		private String messageId = "";
		/**
		 * Seconds left, starting at 10 and lowered once per second.
		 */
		public int remainingSeconds = 10;

		public FireMessageThread(String msgId) {
			this.messageId = msgId;
		}

		@Override
		public final void run() {
			try {
				// Ten one-second steps, each broadcasting a list refresh so rows can redraw the
				// countdown. An interrupt ends the loop early, but the code below still marks the
				// message and broadcasts the fire action.
				while (this.remainingSeconds > 0) {
					Thread.sleep(1000L);
					this.remainingSeconds = (-1 + this.remainingSeconds);
					ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException ie) {
			}
			// The DAO is looked up from the stored user id, so the thread does not depend on this
			// activity's fields.
			ChatMessageDao dao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
			// The row is stored in state 6, the same state the read paths set.
			dao.updateState(messageId, 6);
			Intent intent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
			intent.putExtra("msgId", this.messageId);
			// callStateReceiver handles this broadcast: it sets the row to 6, sends a ReadMsg
			// receipt, and fades the private image if it is still shown.
			ApplicationBase.instance.sendBroadcast(intent);
			// The entry is removed only after the broadcast; after that, a later view of the same
			// message can start a new countdown.
			NewChatActivity.fireThreadMap.remove(this.messageId);
		}
	}

    /**
     * Receives every action registered in onCreate and branches on the action string. Most
     * branches only change the UI and the store; the calling_state codes drive the call from
     * ringing to its end.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            AppLogs.logWarn("NewChatActivity action = " + intent.getAction());
            if (intent.getAction().equals("com.evnelix.calling.state.acaion")) {
                int state = intent.getIntExtra("calling_state", 0);
                AppLogs.logWarn("收到通话状态：" + state);
                // Codes 3, 4, 5, 6, 607 and 622 end the call with stored states 19, 17, 18, 18, 18
                // and 18, and for calls from matching they send a pop tip and restore from match.
                // Code 8 does the same with state 17, but only while a call id is set. Code 7
                // plays the ring-back tone, 9 is the connect, 10 and 11 are the hang-up paths, 51
                // and 52 set and clear the busy notice, and 619 ends the call and opens the pay
                // dialog.
                switch (state) {
                    case 3:
                        endCallWithState(19);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 4:
                        endCallWithState(17);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("对方暂时无法接通");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 5:
                        endCallWithState(18);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 6:
                        endCallWithState(18);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("对方拒绝接听");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 7:
                    {
                        DorrerelInterface.playVoice(R.raw.ringback);
                        // The ring-back marks the call row with state 20 in memory only; the store
                        // keeps the row's old state.
                        ChatMessage callMessage = chatAdapter
                                .findMessage(currentMsgId);
                        if (callMessage != null) {
                            callMessage.setState(20);
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    case 8:
                        // Requiring a call id means a late code 8 that arrives after the call has
                        // ended does nothing.
                        if (!ConstellationUtils.isBlank(currentMsgId)) {
                            endCallWithState(17);
                            if (friendLoaded) {
                                BroadcastSender.sendUserPoptips("");
                                NewChatActivity.this.restoreFromMatch();
                            }
                        }
                        break;
                    case 9:// 视频接通
                    {
                        // Code 9: the call is connected. Ringing stops, and the per-user
                        // lastRefuseCallTime is zeroed, so the next resetCallScreen treats the
                        // last refusal as older than 10 minutes.
                        SelectTopicAcivity.releaseResources();

                        SoundPlayer.stop();
                        SharePreferenceHelp.getInstance(ApplicationBase.instance).setLongValue(
                                SharePreferenceHelp.getInstance(ApplicationBase.instance)
                                        .getStringValue("userid") + "lastRefuseCallTime", 0L);

                        callConnected = true;
                        AppLogs.logWarnWithTag("", "");
                        if (isBottomPanelShown) {
                            startRotateAnimation();
                            sendProgressMessages();
                            isBottomPanelShown = false;
                        }
                        // Audio calls start on the earpiece and disconnect the AppEventHub; video
                        // calls start on the speaker. The R-type check further down can turn the
                        // speaker back on.
                        if (callType == 0) {
                            AppEventHub.getInstance().disconnect();
                            speakerToggle2.setChecked(false);
                            NewChatActivity.applySpeakerState(false);
                        } else {
                            speakerToggle2.setChecked(true);
                            NewChatActivity.applySpeakerState(true);
                        }

                        bodyText.setVisibility(View.VISIBLE);
                        cancelHintView.setVisibility(View.VISIBLE);
                        speakerToggle2.setVisibility(View.VISIBLE);
                        muteToggle.setVisibility(View.VISIBLE);

                        // Starts the per-second call text through uiHandler message 1.
                        startPingTimer();

                        currentMessage = chatAdapter
                                .findMessage(currentMsgId);
                        // This branch is for a call row this user created, that is, an outgoing
                        // call; the else branch handles an answered incoming call.
                        if ((currentMessage != null)
                                && (currentMessage.getFromUserid() != null)
                                && (currentMessage.getFromUserid()
                                .equals(currentUserId))) {
                            // The caller's phone vibrates for 250 ms when the peer answers.
                            Vibrator vib = (Vibrator) getApplication()
                                    .getSystemService("vibrator");
                            vib.vibrate(250L);

                            // Both the back and call buttons now hang up through the static
                            // hangup. This lasts until a call end sets the call button's listener
                            // back to this activity.
                            backButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (arg0.getId() == R.id.end_video_call_btn)
                                                NewChatActivity.hangup(NewChatActivity.this);
                                        }
                                    });
                            callButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (arg0.getId() == R.id.btn_call)
                                                NewChatActivity.hangup(NewChatActivity.this);
                                        }
                                    });

                            // The call row leaves the list while the call runs. endCallWithState
                            // and finishCallWithSave append it again with its duration and a new
                            // create time, so it moves to the bottom.
                            if (currentMessage != null) {
                                chatAdapter.getMessages().remove(
                                        currentMessage);
                            }
                            chatAdapter.notifyDataSetChanged();

                            showCallViews();
                            // For R2 topics the caller sees the coin amount after the configured
                            // prompt time; for example, a prompt of 5 s posts the update after
                            // 5000 ms.
                            if (CommonHelper.isR2Type(callTopicId)) {
                                cancelHintView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelHintView.setText(SelectTopicAcivity
                                                .getCoin() + "");
                                    }
                                }, ApplicationBase.appInfo.getPromptTimeSeconds() * 1000);
                            }
                        } else {
                            if (currentMessage != null) {
                                chatAdapter.getMessages().remove(
                                        currentMessage);
                            }
                            chatAdapter.notifyDataSetChanged();
                            // The callee's call views appear after 300 ms.
                            callUserHeadLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showCallViews();
                                }
                            }, 300L);
                            // On the callee side, the coin amount is shown for R topics instead of
                            // R2.
                            if (CommonHelper.isRType(callTopicId)) {
                                cancelHintView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelHintView.setText(SelectTopicAcivity
                                                .getCoin() + "");
                                    }
                                }, ApplicationBase.appInfo.getPromptTimeSeconds() * 1000);
                            }
                        }
                        if (!ConstellationUtils.isBlank(currentMsgId)) {
                            // State 14 marks a connected call in the store. endCallWithState and
                            // finishCallWithSave write the duration only when they find this
                            // state.
                            messageDao.updateState(currentMsgId, 14);
                        }

                        if (currentMessage != null) {
                            currentMessage.setState(14);
                        }

                        // Any R-type topic forces the speaker on, overriding the audio-call choice
                        // above.
                        if (CommonHelper.isAnyRType(callTopicId)) {
                            speakerToggle2.setChecked(true);
                            NewChatActivity.applySpeakerState(true);
                        }

                        if (callType == 1) {
                            localVideoContainer.setVisibility(View.VISIBLE);
                            localVideoChatPanel.setVisibility(View.VISIBLE);
                            localVideoView.setVisibility(View.VISIBLE);
                            // With a working camera, the stream is resumed and sent and camera 1
                            // is selected. After 100 ms, a show.local.video broadcast, handled by
                            // this same receiver, places the surfaces. The break then skips the
                            // help screen below.
                            if (!PjCamera.isopencamraError) {
                                SipManager.getInstance().getPjSipHelper().pauseVideoStream(false);
                                SipManager.getInstance().getPjSipHelper().startSendVideo();
                                SipManager.getInstance().getPjSipHelper().switchCamera(1);
                                // Give the camera a moment before attaching the local preview
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(100L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Intent sintent = new Intent(
                                                "com.evnelix.show.local.video");
                                        ApplicationBase.instance
                                                .sendBroadcast(sintent);
                                    }
                                }).start();
                                break;
                            }
                            // When the camera failed to open, the video permission help screen
                            // opens, once per call.
                            if (!cameraReady) {
                                startActivity(new Intent(NewChatActivity.this,
                                        ActivityVideoForbidHelp.class));
                                cameraReady = true;
                            }
                        }
                    }
                    break;
                    case 10:
                        // Code 10: the video surfaces are hidden first. A call this user started
                        // ends with state 16. A received call is saved through finishCallWithSave,
                        // which is delayed 600 ms when callInProgress is set.
                        localVideoContainer.setVisibility(View.GONE);
                        localVideoChatPanel.setVisibility(View.GONE);
                        localVideoView.setVisibility(View.GONE);
                        if (!ConstellationUtils.isBlank(currentMsgId)) {
                            DorrerelInterface.stopVoice();
                            if (messageDao.findMessage(currentMsgId) != null
                                    && messageDao
                                    .findMessage(currentMsgId)
                                    .getFromUserid()
                                    .equals(currentUserId)) {
                                endCallWithState(16);
                            } else if (callInProgress) {
                                messageListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishCallWithSave();
                                    }
                                }, 600L);
                            } else {
                                finishCallWithSave();
                            }
                            if (friendLoaded) {
                                BroadcastSender.sendUserPoptips("");
                                NewChatActivity.this.restoreFromMatch();
                            }
                            handlingNewIntent = false;
                        }
                        break;
                    case 11:
                    {
                        // Code 11: a call this user started ends with state 18. A received call is
                        // saved through finishCallWithSave, followed by the pop tip for calls from
                        // matching.
                        handlingNewIntent = false;
                        if (messageDao.findMessage(currentMsgId) != null
                                && messageDao
                                .findMessage(currentMsgId)
                                .getFromUserid()
                                .equals(currentUserId)) {
                            endCallWithState(18);
                        } else {
                            finishCallWithSave();
                            if (friendLoaded) {
                                BroadcastSender.sendUserPoptips("");
                                NewChatActivity.this.restoreFromMatch();
                            }
                        }
                        DorrerelInterface.stopVoice();
                    }
                    break;
                    case 51:
                        // The busy notice goes through uiHandler message 8 into cancelHintView;
                        // code 52 clears it with an empty string.
                        postToHandler(8, "对方正忙，通话暂停中...");
                        break;
                    case 52:
                        postToHandler(8, "");
                        break;
                    case 607:
                        endCallWithState(18);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    case 619:
                    {
                        // Code 619 carries a JSON body with data, skipurl, titledesc, url and
                        // pay_modes for the recharge dialog.
                        String bodyText = intent.getStringExtra("bodyText");

                        endCallWithState(18);
                        // Drop the last message from the list and from the database
                        ChatMessage tmpMessage1 = (ChatMessage) chatAdapter
                                .getMessages().get(chatAdapter.getMessages().size() - 1);
                        // If endCallWithState appended rows (the call row, plus a tip row for
                        // calls of 60 s or more), the last of them is the one deleted here from
                        // the store and the list. Otherwise the last existing row is deleted.
                        messageDao.deleteMessage(tmpMessage1.getMsgID());
                        chatAdapter.getMessages().remove(
                                chatAdapter.getMessages().size() - 1);
                        chatAdapter.notifyDataSetChanged();

                        if (CommonHelper.isAnyRType(callTopicId)) {
                            SelectTopicAcivity.releaseResources();
                        }

                        // Any missing key throws JSONException, and the pay dialog is then not
                        // shown.
                        try {
                            JSONObject json = new JSONObject(bodyText);
                            String data = json.getString("data");
                            String skipurl = json.getString("skipurl");
                            String titledesc = json.getString("titledesc");
                            String url = json.getString("url");
                            String pay_modes = json.getString("pay_modes");
                            new ResponseParser();
                            // parseRechargeList and splitPayWays turn the raw strings into lists,
                            // which are passed to PayDialogActivity as Serializable extras.
                            List<Recharge> recharges = ResponseParser
                                    .parseRechargeList(data);
                            List<String> ways = ResponseParser.splitPayWays(pay_modes);
                            startPayDialog(skipurl, titledesc, url,
                                    (Serializable) recharges, (Serializable) ways);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                    case 622:
                        endCallWithState(18);
                        if (friendLoaded) {
                            BroadcastSender.sendUserPoptips("");
                            NewChatActivity.this.restoreFromMatch();
                        }
                        break;
                    default:
                        break;
                }
            } else if (intent.getAction().equals(
                    "com.evnelix.show_set_video_right_help")) {
                if (!cameraReady) {
                    startActivity(new Intent(NewChatActivity.this,
                            ActivityVideoForbidHelp.class));
                    cameraReady = true;
                }
            } else if (intent.getAction().equals("show_remote_video")) {
                // The remote stream is moved only during a video call: it is hidden first and then
                // shown on remoteVideoView's surface.
                if (ConstellationUtils.isBlank(currentMsgId) || callType != 1) {
                    return;
                } else {
                    SipManager.getInstance().getPjSipHelper().hideRemoteVideo();
                    SipManager.getInstance().getPjSipHelper()
                            .showRemoteVideo(remoteVideoView.getHolder().getSurface());

                }
            } else if (intent.getAction().equals(
                    "com.evnelix.calling.state.net.acaion")) {
                // 网络信号发广播
                int state = intent.getIntExtra("calling_net_state", 5);
                postToHandler(2, Integer.valueOf(state));
            } else if (intent.getAction().equals(
                    "com.evnelix.calling.time.out.state.acaion")) {
                // The call timeout clears callStartTime and any pending callee timeout before the
                // call ends with state 17.
                NewChatActivity.resetCallState();
                endCallWithState(17);

                if (callTimeoutTimer != null) {
                    callTimeoutTimer.cancel();
                }

                if (friendLoaded) {
                    BroadcastSender.sendUserPoptips("");
                    NewChatActivity.this.restoreFromMatch();
                }
            } else if (intent.getAction().equals(
                    "android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    // Pressing the home key during a call sets handlingNewIntent, so uiHandler
                    // message 1 keeps the call notification current.
                    if (reason.equals("homekey")) {
                        handlingNewIntent = true;
                    }
                }
            } else if ("com.evnelix.calling.finish.view.acaion".equals(intent
                    .getAction())) {
                NewChatActivity.this.finish();
            } else if ("com.evnelix.intent.action.ADD_MESSAGE".equals(intent
                    .getAction())) {
                ChatMessage chatMessage = intent == null ? null
                        : (ChatMessage) intent
                        .getSerializableExtra("chat_message");

                // The row is added only when no peer is set yet or the message is addressed to
                // this peer. It is shown but not stored here.
                if ((chatMessage != null)
                        && (ConstellationUtils.isBlank(chatUserId) || chatUserId
                        .equals(chatMessage.getToUserid()))) {
                    chatAdapter.getMessages().add(chatMessage);
                    chatAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
            } else if ("com.evnelix.intent.action.OPEN_ALBLUM_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                // Gallery pick with request code 2; onActivityResult crops the result with code 3
                // and sends it as an image.
                Intent intent1 = new Intent("android.intent.action.PICK");
                intent1.setType("image/*");
                startActivityForResult(Intent.createChooser(intent1, getResources()
                                .getString(R.string.public_user_head_set_photo)),
                        2);
            } else if ("com.evnelix.intent.action.OPEN_CAMERA_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                // Camera capture to cameraFilePath with request code 1; the result is cropped with
                // code 3 and sent as an image.
                Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(cameraFilePath)));
                startActivityForResult(intent1, 1);
            } else if ("com.evnelix.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                showPrivatePhotoDialog(NewChatActivity.this);
            } else if ("com.evnelix.seng.blog.gift.action".equals(intent
                    .getAction())) {
                // While resumed, the gain animates at once and any pending total is cleared; while
                // paused, it is added to pendingFriendlyPoints for onResume.
                float increment = intent.getFloatExtra("friendly", 0.0F);
                if (increment > 0.0F) {
                    if (giftDeferred) {
                        showFriendlyChange(increment);
                        pendingFriendlyPoints = 0.0F;
                    } else {
                        pendingFriendlyPoints += increment;
                    }
                }
            } else if ("com.evnelix.intent.action.ACTION_FIRE_MESSAGE"
                    .equals(intent.getAction())) {
                String messageId = intent.getStringExtra("msgId");
                // The fired private image is marked 6 in memory, a ReadMsg receipt goes to the
                // peer, and the full-screen view fades out if it is still shown.
                ChatMessage msg = chatAdapter.findMessage(messageId);

                if (msg != null) {
                    AppLogs.logWarnWithTag("", "error 4");
                    msg.setState(6);
                    chatAdapter.notifyDataSetChanged();

                    String readContent = ChatMessageHelper
                            .buildReadMessageJson(msg, currentUserId);
                    ChatMessageHelper.sendPlainMessage("ReadMsg", readContent,
                            chatUserId);

                    if (privateImage.getVisibility() == View.VISIBLE) {
                        startPrivateImageAnimation(NewChatActivity.this);
                    }
                }
            } else if ("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"
                    .equals(intent.getAction())) {
                chatAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(
                    "com.evnelix.show.local.video")) {

                // The views are removed from both containers first because a view can have only
                // one parent. The re-adding is posted, so it runs later on the main thread.
                localVideoContainer.removeView(remoteVideoView);
                localVideoChatPanel.removeView(localVideoView);
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                final RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                        DisplayUtils.dpToPx(NewChatActivity.this, 85.0F),
                        DisplayUtils.dpToPx(NewChatActivity.this, 151.0F));
                localVideoContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteVideoView.getParent() != null) {
                            localVideoContainer.removeView(remoteVideoView);
                            localVideoChatPanel.removeView(remoteVideoView);
                        }
                        // Remote video fills the container at index 0, under everything else. The
                        // local preview goes into the small 85 x 151 dp panel and is drawn on top
                        // of the media layer.
                        localVideoContainer.addView(remoteVideoView, 0, lp);
                        remoteVideoView.setZOrderOnTop(false);
                        remoteVideoView.setZOrderMediaOverlay(false);

                        if (localVideoView.getParent() != null) {
                            localVideoContainer.removeView(localVideoView);
                            localVideoChatPanel.removeView(localVideoView);
                        }
                        localVideoChatPanel.addView(localVideoView, 0, lp2);

                        localVideoView.setZOrderOnTop(true);
                        localVideoView.setZOrderMediaOverlay(true);
                        localVideoView.setClickable(false);
                    }
                });
            }
        }
    };

    /**
     * 来电界面：拖动头像，向上拒接，向下接听
     */
    private View.OnTouchListener callSlideTouchListener = new View.OnTouchListener() {
        // Layout params of the reject and answer panels, captured at the first press. A release in
        // the middle restores them, undoing any growing or shrinking from the drag.
        private RelativeLayout.LayoutParams rejectLayoutParams;
        private RelativeLayout.LayoutParams answerLayoutParams;

        // Raw y of the previous event. It is updated after every move, so each move shifts the
        // head only by the distance since the last event.
        int startY = 0;
        // Pixels each panel grows or shrinks on every side per move event.
        int moveStep = 1;

        // Smallest width a shrinking panel keeps: 15 dp, for example 45 px at density 3.
        int minShiftWidth = DisplayUtils.dpToPx(ApplicationBase.instance, 15.0F);

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
        	int id = view.getId();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    callUserHeadLayout.clearAnimation();
                    if (rejectLayoutParams == null || answerLayoutParams == null) {
                        rejectLayoutParams = (RelativeLayout.LayoutParams) dialPanel
                                .getLayoutParams();
                        answerLayoutParams = (RelativeLayout.LayoutParams) answerCallLayout
                                .getLayoutParams();
                    }

                    if (id == R.id.callUserHead) {
                        startY = (int) event.getRawY();
                    } else if (id == R.id.incomeCallingBoxShadow) {
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // The release decides the outcome. If the head is between both panels, it
                    // snaps back to the centre of callPanel; if its top is above the reject
                    // panel's bottom, the call is declined; if its bottom is below the answer
                    // panel's top, the call is answered. Example: with callPanel 1000 px high and
                    // a 200 px head, the snap puts the head at 400 to 600.
                    if (id == R.id.callUserHead) {
                        if (callUserHeadLayout.getTop() >= dialPanel
                                .getBottom()
                                && callUserHeadLayout.getBottom() <= answerCallLayout
                                .getTop()) {
                            callUserHeadLayout
                                    .layout(callUserHeadLayout.getLeft(),
                                            callPanel.getHeight() / 2
                                                    - callUserHeadLayout
                                                    .getHeight() / 2,
                                            callUserHeadLayout.getRight(),
                                            callPanel.getHeight() / 2
                                                    + callUserHeadLayout
                                                    .getHeight() / 2);
                            dialPanel.setLayoutParams(rejectLayoutParams);
                            answerCallLayout
                                    .setLayoutParams(answerLayoutParams);
                            dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end);
                            answerCallLayout
                                    .setBackgroundResource(R.drawable.ms_lt_call_answer);

                        } else if (callUserHeadLayout.getTop() < dialPanel
                                .getBottom()) {
                        	// Declines with the same code uiHandler message 12 uses, then resets
                        	// the call screen, which also stores state 15 on the call row.
                        	answerCall(486);
                        	resetCallScreen();
                        	
                        	if(friendLoaded){
                        		BroadcastSender.sendUserPoptips("对方拒接");
                        		
                        		//回到找人页面
                        		restoreFromMatch();
                            }
                        } else if (callUserHeadLayout.getBottom() > answerCallLayout
                                .getTop()) {
                            // Answering runs showCallConnected, which removes this listener from
                            // answerPanel.
                            showCallConnected(NewChatActivity.this);
                        }
                    } else if (id == R.id.incomeCallingBoxShadow) {
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (id == R.id.callUserHead) {
                        // Moving down: the head follows the finger. When the head's centre is
                        // below the middle, the answer panel grows by moveStep per side until it
                        // is wider than 50 dp, then shows its highlighted background. When the
                        // centre is above the middle, the reject panel gets its normal background
                        // back once it is 50 dp wide or less, and shrinks toward minShiftWidth.
                        int nowY = (int) event.getRawY();
                        if (nowY >= startY) {
                            callUserHeadLayout.layout(
                                    callUserHeadLayout.getLeft(), callUserHeadLayout.getTop()
                                            + (nowY - startY), callUserHeadLayout.getRight(),
                                    callUserHeadLayout.getBottom() + (nowY - startY));
                            if ((callUserHeadLayout.getBottom()
                                    - callUserHeadLayout.getHeight() / 2) > callPanel.getHeight() / 2) {
                                AppLogs.logWarnWithTag("chatlog", "answerCall.getWidth():" + answerCallLayout.getWidth());
                                if (answerCallLayout.getWidth() <= DisplayUtils.dpToPx(NewChatActivity.this, 50.0F)) {
                                    answerCallLayout
                                    .layout(answerCallLayout
                                            .getLeft() - moveStep,
                                            answerCallLayout.getTop()
                                                    - moveStep,
                                            answerCallLayout.getRight()
                                                    + moveStep,
                                            answerCallLayout.getBottom()
                                                    + moveStep);
                                }else {
                                    answerCallLayout.setBackgroundResource(R.drawable.ms_lt_call_answer_zi);
                                }
                            } else {
                                if (dialPanel.getWidth() <= DisplayUtils.dpToPx(NewChatActivity.this, 50.0F)) {
                                    dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end);
                                }
                                if(dialPanel.getWidth() > minShiftWidth){
	                                dialPanel
	                                        .layout(dialPanel.getLeft() + moveStep,
	                                                dialPanel.getTop() + moveStep,
	                                                dialPanel.getRight() - moveStep,
	                                                dialPanel.getBottom() - moveStep);
	                                }
                            }
                        } else {
                            // Moving up mirrors this. Below the middle, the answer panel shrinks
                            // back and regains its normal background. Above the middle, the reject
                            // panel grows to 50 dp and then shows its highlighted background.
                            callUserHeadLayout.layout(
                                    callUserHeadLayout.getLeft(),
                                    callUserHeadLayout.getTop()
                                            - (startY - nowY),
                                    callUserHeadLayout.getRight(),
                                    callUserHeadLayout.getBottom()
                                            - (startY - nowY));
                            if ((callUserHeadLayout.getBottom()
                                    - callUserHeadLayout.getHeight() / 2) > callPanel.getHeight() / 2) {
                                if (answerCallLayout.getWidth() <= DisplayUtils.dpToPx(NewChatActivity.this, 50.0F)) {
                                    answerCallLayout.setBackgroundResource(R.drawable.ms_lt_call_answer);
                                }
                                if(answerCallLayout.getWidth() > minShiftWidth){
	                                answerCallLayout
	                                        .layout(answerCallLayout
	                                                .getLeft()
	                                                + moveStep, answerCallLayout
	                                                .getTop()
	                                                + moveStep,
	                                                answerCallLayout
	                                                        .getRight()
	                                                        - moveStep,
	                                                answerCallLayout
	                                                        .getBottom()
	                                                        - moveStep);
	                                }
                            } else {
                                if (dialPanel.getWidth() <= DisplayUtils.dpToPx(NewChatActivity.this, 50.0F)) {
                                    dialPanel.layout(dialPanel.getLeft()
                                            - moveStep, dialPanel.getTop()
                                            - moveStep, dialPanel.getRight()
                                            + moveStep, dialPanel.getBottom()
                                            + moveStep);
                                }else {
                                    dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end_zi);
                                }
                            }
                        }
                        startY = (int) event.getRawY();
                    } else if (id == R.id.incomeCallingBoxShadow) {
                    }
                    break;

                default:
                    break;
            }
            // All events on the head and the shadow are consumed.
            return true;
        }
    };

    /**
     * Main-thread handler for recorder and player results: 12 sends a finished recording, 25 ends
     * playback and starts the next unread voice message, and 8 shows recording errors.
     */
    @SuppressLint("HandlerLeak")
    private Handler chatHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {

            switch (msg.what) {

                case 12:
                    if (msg.obj != null) {
                        Object[] obj = (Object[]) msg.obj;
                        // A recording cancelled by sliding up, or made while a phone call holds
                        // the audio, is dropped here. obj holds the file path and the duration in
                        // milliseconds.
                        if (canSendVoice) {
                            sendCommMessage("", 2, obj[0].toString(), (Long) obj[1]);
                        }
                    }
                    break;

                case 25:
                    isBusy = false;
                    ChatMessage temp = null;

                    // The finished message is looked up only when playingPosition is inside the
                    // list. When temp stays null, the auto-play loop below does nothing.
                    if (chatAdapter.playingPosition >= 0
                            && chatAdapter.playingPosition <= chatAdapter
                            .getMessages().size() - 1) {
                        temp = (ChatMessage) chatAdapter.getMessages().get(
                                chatAdapter.playingPosition);
                    }

                    if (temp != null) {
                        temp.setPlayFlag(false);
                    }

                    // The finished row's index is kept, so the search for the next voice message
                    // starts after it.
                    int old = chatAdapter.playingPosition;
                    chatAdapter.playingPosition = -1;

                    if (chatAdapter != null) {
                        chatAdapter.resetPlayback();
                        chatAdapter.notifyDataSetChanged();
                    }

                    // 释放掉Audio焦点，恢复其他应用的播放调节
                    AppEventHub.getInstance().abandonAudioFocus();
                    finishVoicePlayback();
                    // 播放完成，播放同一天内的下一条未读语音

                    for (int i = old + 1; i < chatAdapter.getMessages().size(); i++) {
                        final int position = i;
                        final ChatMessage cm = (ChatMessage) chatAdapter.getMessages().get(i);
                        // A row qualifies when it is downloaded but unplayed (state 5), is a voice
                        // message (commType 2), is not in lockedMsgIds, and a voice listener
                        // exists. When temp is null, nothing plays.
                        if (cm != null
                                && !chatAdapter.lockedMsgIds.contains(cm
                                .getMsgID())
                                && cm.getState() == 5
                                && cm.getCommType() == 2
                                && chatAdapter.voiceListener != null && temp != null) {
                            // Same day means the same whole number of days since the epoch,
                            // counted in UTC. createTime 1,700,000,000,000 gives day 19675 and
                            // 1,700,010,000,000 gives day 19676, so those two are not chained even
                            // though they are under three hours apart.
                            if (temp.getCreateTime() / (1000 * 60 * 60 * 24) == cm
                                    .getCreateTime() / (1000 * 60 * 60 * 24)) {
                                // The next message starts 450 ms later, and the loop stops at the
                                // first match, so only one message is queued.
                                messageListView.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        chatAdapter.playingProgressBar = cm
                                                .getCurRoundProgressBar();
                                        chatAdapter.playingWaveView = cm
                                                .getDrawWaverView();
                                        playItemListener.playVoice(cm, position,
                                                chatAdapter);
                                    }
                                }, 450L);
                                break;
                            }
                        }
                    }

                    break;

                case 26:
                    ChatMessageAdapter2 currentAdapter = chatAdapter;
                    break;

                // Message 8 comes from the recorder: no text means the recording was too short.
                case 8:
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    } else {
                        showToast(R.string.chating_recording_text0);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles a tap on a voice row. If nothing is playing, a row not in state 0 starts playing. If
     * another row is playing, playback switches to the tapped row. If the same row is playing,
     * playback stops and audio focus is released.
     */
    private ChatMessageAdapter2.VoiceClickListener playItemListener = new ChatMessageAdapter2.VoiceClickListener() {

        @Override
        public final void playVoice(ChatMessage cm, int position,
                                    ChatMessageAdapter2 adapter) {

            if (!isBusy) {
                // Rows in state 0 do not play. initContentRoot puts received voice and video rows
                // still in state 11, the state onChatMessage sets while downloading, into 0.
                if (cm.getState() != 0) {
                    // 设置选中的Item位置
                    adapter.playingPosition = position;
                    playVoiceMessage(NewChatActivity.this, cm);
                    // The hold-the-phone-to-your-ear hint shows only on the first playback,
                    // tracked by the firstPlaySoundMessage preference.
                    if (SharePreferenceHelp.getInstance(NewChatActivity.this)
                            .getBooleanValue("firstPlaySoundMessage", true)) {
                        Toast toast = Toast
                                .makeText(NewChatActivity.this, "手机贴近耳朵，声音会自动内放", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        showToastInThread(NewChatActivity.this, toast);
                        SharePreferenceHelp.getInstance(NewChatActivity.this)
                                .setBooleanValue("firstPlaySoundMessage", false);
                    }
                }
            } else if (adapter.playingPosition != position) {
                // 设置选中的Item位置
                adapter.playingPosition = position;
                playVoiceMessage(NewChatActivity.this, cm);
            } else {

                // 正在播放中，直接点击停止
                ((ChatMessage) adapter.getMessages().get(adapter.playingPosition))
                        .setPlayFlag(false);
                // Only a playback that is actually running is stopped; the row's flag was already
                // cleared just above.
                if (voiceRecorder != null && isBusy) {
                    cm.setPlayFlag(false);
                    stopVoice();
                    adapter.playingPosition = -1;
                    adapter.resetPlayback();
                    adapter.notifyDataSetChanged();
                    isBusy = false;
                    // 释放掉Audio焦点，恢复其他应用的播放调节
                    AppEventHub.getInstance().abandonAudioFocus();
                    finishVoicePlayback();
                }
            }
        }
    };

    // 录音与播放回调
    private AudioStreamer.StreamListener recordListener = new AudioStreamer.StreamListener() {
        @Override
        public final void onRecordFinished(AudioStreamer.AacRecorder record,
                                           boolean recordSuccess) {
            // Worked example: a 1500 ms recording is posted as message 12 with its path and
            // length. An 800 ms one posts message 8 without text, which shows the too-short toast.
            // A failure posts message 8 with the failure text.
            if (recordSuccess) {
                long sountTime = recordDuration;
                if (sountTime > 1000L) {
                    Object[] dataObj = new Object[]{record.getOutputPath(), sountTime};
                    if (null != chatHandler) {
                        chatHandler.sendMessage(chatHandler
                                .obtainMessage(12, dataObj));
                        recordDuration = 0L;
                        chatHandler.sendMessage(chatHandler.obtainMessage(14,
                                "LOADING"));
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 8;
                    if (null != chatHandler) {
                        chatHandler.sendMessage(msg);
                    }
                }
            } else {
                // 录音失败
                Message msg = new Message();
                msg.what = 8;
                msg.obj = ResourceUtils.getString2(R.string.chating_recording_text2);
                if (null != chatHandler) {
                    chatHandler.sendMessage(msg);
                }
            }
        }

        // 录音时长
        @Override
        public final void onRecordVolume(final long timer,
                                         final float volume) {
            // timer is the elapsed recording time in milliseconds, and the label shows whole
            // seconds; for example, 7400 ms shows 0:07. The UI updates are posted to chatHandler
            // so they run on the main thread.
            recordDuration = timer;
            final long time = recordDuration / 1000L;

            chatHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The wave amplitude is the volume scaled by 1.5.
                    waveView.setAmplitude(volume * 1.5F);
                    recordTimeText.setText(formatTime(time));
                }
            });
        }

        // 播放语音时的音量
        @Override
        public final void onPlayVolume(final long timer, final float volume) {
            AppLogs.logWarnWithTag("chatlog", "xls 1");
            // Playback progress is passed to the adapter on the main thread.
            chatHandler.post(new Runnable() {
                @Override
                public final void run() {
                    AppLogs.logWarnWithTag("chatlog", "xls 2");
                    chatAdapter.updatePlayProgress(timer, volume);
                }
            });
        }

        // 语音播放状态改变
        @Override
        public final void onStateChanged(int playState) {
            // Play states -1 and 2 end playback: audio focus is given back, the keep-screen-on
            // flag clears, and message 25 finishes the row. State 1 starts playback and takes
            // audio focus.
            if (playState == -1 || playState == 2) {
                // 释放掉Audio焦点，恢复其他应用的播放调节
                AppEventHub.getInstance().abandonAudioFocus();
                finishVoicePlayback();

                if (chatHandler != null) {
                    Message msg = chatHandler.obtainMessage();
                    msg.what = 25;
                    msg.arg1 = playState;
                    chatHandler.sendMessage(msg);
                }

            } else if (playState == 1) {
                isBusy = true;

                // 启动监听Audio的变化
                AppEventHub.getInstance().requestAudioFocus();
                // 准备播放
                prepareVoicePlayback();

                if (chatHandler != null) {
                    chatHandler.sendEmptyMessage(26);
                }
            }
        }
    };

    /**
     * Handles the messages from sendProgressMessages, which posts what 2 with time 0, 1 and 2.
     * Only time 2 changes anything: it shows the call controls again while a call runs. what 1
     * hides the controls in the same way, and what 3 hides the wave tip.
     */
    @SuppressLint("HandlerLeak")
    private Handler statusHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.getData().getInt("time") == 2) {
                        bodyText.setVisibility(View.GONE);
                        cancelHintView.setVisibility(View.GONE);
                        speakerToggle2.setVisibility(View.GONE);
                        muteToggle.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    if (msg.getData().getInt("time") == 2) {
                        if (!ConstellationUtils.isBlank(currentMsgId)) {
                            bodyText.setVisibility(View.VISIBLE);
                            cancelHintView.setVisibility(View.VISIBLE);
                            speakerToggle2.setVisibility(View.VISIBLE);
                            muteToggle.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 3:
                    waveTipText.clearAnimation();
                    waveTipText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
	/**
	 * Delivery callback, set on DorrerelInterface in onResume. It Base64-decodes the sent message
	 * and the server response, handles only ClientMsg commands, maps the transport code to a row
	 * state, and posts that state to uiHandler message 14.
	 */
	public RecevierMessageInterface messageReceiver = new RecevierMessageInterface() {
		@Override
		public final void getMessgeContact(String newSNo, String ResnewSNo,
				String Msgtext, int MegType, int StsType, String resText,
				String failMessage) {
			// Both texts are decoded with Base64.decodeStr; a blank decoded message is ignored.
			String sMessge = Base64.decodeStr(Msgtext, 2);
			try {
				JSONObject jsRes = null;
				int is_resend = -1;
				if (!ConstellationUtils.isBlank(sMessge)) {
					AppLogs.logWarnWithTag("chatdev", "发送消息的回调之一"+sMessge);
					if (!ConstellationUtils.isBlank(resText)) {
						resText = Base64.decodeStr(resText, 2);
						jsRes = new JSONObject(resText);
						AppLogs.logWarnWithTag("chatdev", "发送消息的回调之一"+resText);
						if (jsRes.has("is_resend")) {
							is_resend = jsRes.getInt("is_resend");
						}
					}
					AppLogs.logWarnWithTag("chatdev", "发送消息的回调码之一" + MegType);
					JSONObject jsData = new JSONObject(sMessge);
					String cmd = jsData.getString("cmd");

					if ("ClientMsg".equals(cmd)) {
						int updateState = -1;
						String msgID = jsData.getString("MsgID");

						// Mapping: 100, 200 and 202 give 2. 619 gives 44 when is_resend is 0 and 4
						// otherwise. 408 keeps a row already in state 2 or 3 (-1) and gives 4
						// otherwise. Every other code gives 44 or 4 by is_resend. Example: 607
						// with is_resend 0 gives 44, and 607 with no is_resend key (so -1) gives
						// 4.
						if (MegType == 100 || MegType == 200 || MegType == 202) {
							AppLogs.logWarnWithTag("chatdev", "消息已送达");
							updateState = 2;
							if (jsRes != null) {
								// The price is stored on the row and in the store. A response
								// without a price key ends in the outer catch, so no state is
								// posted for it.
								String extraCoin = jsRes.getString("price");
								AppLogs.logWarnWithTag("chatdev", "发送消息的回调金币" + extraCoin);
								if (!ConstellationUtils.isBlank(extraCoin)) {
									// The charge tip appears only until the popedExtraCoinTip
									// preference is set inside showExtraCoinTip.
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
							// Not enough coins: the pay dialog opens with the recharge data from
							// the response.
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
							// A timeout fails a row only if the store does not already show it as
							// delivered (state 2 or 3); -1 tells uiHandler to leave the row alone.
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
							updateState = is_resend == 0 ? 44 : 4;
						}
						// The state change is handed to uiHandler message 14, so the list is
						// changed on the main thread.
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
	
	/**
	 * Receives progress and results from MessageFileUploadService, keyed by upload id, which is
	 * the message id passed as msgId. It is registered in onResume.
	 */
	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		@Override
		public final void onProgress(String uploadId, int progress) {
			AppLogs.logWarnWithTag("AbstractUploadServiceReceiver",
					"The progress of the upload with ID " + uploadId + " is: "
							+ progress);

			if (!TextUtils.isEmpty(uploadId)) {
				ChatMessage chatMessage = chatAdapter.findMessage(uploadId);
				if (chatMessage != null && uploadId.equals(chatMessage.getMsgID())) {
					// pace holds the progress value as text for the row.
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
					// Success needs HTTP 200 and errno 0; the body then becomes the returned mid,
					// pace 100 and state 1. Every other outcome sets pace 0 and state 4. Only the
					// in-memory row changes here.
					if (serverResponseCode != 200) {
						chatMessage.setPace("0");
						chatMessage.setState(4);
						chatAdapter.notifyDataSetChanged();
					} else {
						JSONObject doess = OperateJson.ReadJsonString(
								serverResponseMessage, false);

						if (doess != null) {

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

	/** 为当前消息启动超时计时，发给当前聊天对象的等待更久 */
	static void scheduleMessageTimeout(NewChatActivity activity) {
		ChatMessage message = activity.chatAdapter.findMessage(currentMsgId);
		// The task captures the call row found now. After 67 s when that row is addressed to this
		// peer, or 60 s otherwise, a row still below state 2 gets status 408 and state 4 through
		// uiHandler message 14.
		activity.messageTimer = new Timer();
		activity.messageTimerTask = new TimerTask() {
			@Override
			public void run() {
				// 超时仍未送达：按发送超时(408)处理，经 uiHandler 14 更新状态
				if (message != null && message.getState() < 2) {
					Message msg = new Message();
					msg.what = 14;
					Bundle bu = new Bundle();
					bu.putString("msgID", message.getMsgID());
					bu.putInt("status", 408);
					bu.putInt("msgState", 4);
					msg.setData(bu);
					activity.uiHandler.sendMessage(msg);
				}
			}
		};
		// With a blank id or a row not in the list, the timer exists but nothing is scheduled on
		// it.
		if (!ConstellationUtils.isBlank(currentMsgId) && message != null && message.getToUserid() != null) {
			if (message.getToUserid().equals(activity.chatUserId)) {
				activity.messageTimer.schedule(activity.messageTimerTask, 67000L);
			} else {
				activity.messageTimer.schedule(activity.messageTimerTask, 60000L);
			}
		}
	}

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

	/**
	 * Static form: it disables the call button for 1000 ms, so a second tap in that time does
	 * nothing, tells the call engine to end the call, then runs the instance endCallWithState.
	 * When exitAfterCall is set, it also clears the stored call user and finishes.
	 */
	static void endCallWithState(NewChatActivity activity, int state) {
		activity.callButton.setEnabled(false);
		activity.callButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.callButton.setEnabled(true);
			}
		}, 1000L);
		DorrerelInterface.endCall();
		activity.endCallWithState(state);
		if (activity.exitAfterCall) {
			CallStateHolder.setCallUserId("");
			activity.finish();
		}
	}

	/**
	 * Shows a prepared Toast on the UI thread.
	 */
	static void showToastInThread(NewChatActivity activity, Toast toast) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast.show();
			}
		});
	}

	/**
	 * Sends a file as commType 1, the image type; sendVoiceFile and sendVideoFile below use 2 and
	 * 10.
	 */
	static void sendImageFile(NewChatActivity activity, String fileName, long fileLength) {
		activity.sendCommMessage("", 1, fileName, fileLength);
	}

	static boolean clearPlayingVoice(NewChatActivity activity) {
		activity.isPlayingVoice = false;
		return false;
	}

	/** 首次扣金币时延迟弹出提示 */
	static void showExtraCoinTip(NewChatActivity activity) {
		// The preference is saved inside the delayed runnable, so each call made during the 2000
		// ms wait posts its own toast.
		if (!SharedPrefsHelper.getBoolean("popedExtraCoinTip", false)) {
			activity.callButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					SharedPrefsHelper.saveBoolean("popedExtraCoinTip", true);
					activity.showToast("对方已设置消息收费，发送消息将扣除金币");
				}
			}, 2000L);
		}
	}

	static void dismissActivityInfoPopup(NewChatActivity activity) {
		// The popup reference is cleared only when the popup was showing.
		if (activity.activityInfoPopup != null && activity.activityInfoPopup.isShowing()) {
			activity.activityInfoPopup.dismiss();
			activity.activityInfoPopup = null;
		}
	}

	static Timer clearCountdownTimer(NewChatActivity activity) {
		activity.countdownTimer = null;
		return null;
	}

	/**
	 * Moves the avatar image down and shrinks it to 90% around its centre over 600 ms; the view is
	 * hidden again when the animation ends. Distance example at density 2 with a 1200 px layout:
	 * 600 - 94 + 60 = 566 px.
	 */
	static void startFlyAnimation(NewChatActivity activity) {
		AnimationSet set = new AnimationSet(false);
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
				activity.autoHeightLayout.getHeight() / 2 - DisplayUtils.dipToPx(activity, 47.0F)
				+ DisplayUtils.dipToPx(activity, 30.0F));
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F, 1, 0.5F, 1, 0.5F);
		set.addAnimation(animation);
		set.addAnimation(scaleAnimation);
		set.setInterpolator(new AccelerateInterpolator(activity, null));
		set.setDuration(600L);
		activity.avatarImage.setVisibility(0);
		activity.avatarImage.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				activity.avatarImage.clearAnimation();
				activity.avatarImage.setVisibility(View.GONE);
			}
		});
	}

	static boolean markTipShown(NewChatActivity activity) {
		activity.tipShown = true;
		return true;
	}

	/** 选择私照来源：本地图片或手机拍摄 */
	static void showPrivatePhotoDialog(NewChatActivity activity) {
		ArrayList<DialogMenuItem> list = new ArrayList<>(4);
		list.add(new DialogMenuItem(0, "本地图片"));
		// The camera entry is left out when the ApplicationBase device flag tested here is set.
		if (!ApplicationBase.isXiaomi) {
			list.add(new DialogMenuItem(1, "手机拍摄"));
		}
		MenuDialog dialog = new MenuDialog(activity);
		dialog.setTitle("发送私照");
		dialog.setCanceledOnTouchOutside(true);
		dialog.setItems(list);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setItemListener(new MenuDialog.ItemSelectListener() {
			@Override
			public void onItemSelected(int menuId, MenuDialog menuDialog) {
				// 私照：选图或拍照后裁剪(请求码 6)，再按私照发送
				if (menuId == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setType("image/*");
					// Request code 5 is the private-image gallery pick.
					activity.startActivityForResult(intent, 5);
				} else {
					// takePhoto uses request code 4, the private-image camera capture.
					activity.takePhoto();
				}
			}
		});
		dialog.show();
	}

	static void startPrivateImageAnimation(NewChatActivity activity) {
		// The black backdrop goes at once; the image is hidden when its animation ends.
		activity.privateImageBlackBg.setVisibility(8);
		Animation animation = AnimationUtils.loadAnimation(activity, com.evnelix.R.anim.alpha_scale_rotate_privateimage);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				activity.privateImage.clearAnimation();
				activity.privateImage.setVisibility(View.GONE);
			}
		});
		activity.privateImage.setAnimation(animation);
	}

	/** 通话接通后切换到通话中的界面 */
	static void showCallConnected(NewChatActivity activity) {
		// The slide listener is removed before answering, so a further drag cannot decline the
		// call. onCallConnected then cancels the callee timeout and the ringing.
		activity.answerPanel.setOnTouchListener(null);
		activity.answerCall(200);
		// audioModeChanged marks that a call changed the audio mode; resetAudioMode sets it back
		// to normal.
		if (activity.audioModeChanged) {
			activity.resetAudioMode();
			activity.audioModeChanged = false;
		}
		activity.callUserHeadLayout.setVisibility(8);
		activity.answerCallLayout.setVisibility(8);
		activity.answerPanel.setVisibility(8);
		activity.callPanel.setVisibility(8);
		activity.dialPanel.setVisibility(8);
		activity.backgroundImage2.setBackgroundDrawable(null);
		activity.callButton.setBackgroundResource(com.evnelix.R.drawable.endcall_button_bg);
		activity.callButton.setText("结束");
		activity.callButton.setVisibility(0);
		// Hold-to-talk is off for the length of the call; call endings attach touchListener again.
		activity.recordButton.setOnTouchListener(null);
		View.OnClickListener endCallListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewChatActivity.hangup(activity);
			}
		};
		activity.backButton.setOnClickListener(endCallListener);
		activity.callButton.setOnClickListener(endCallListener);
		activity.onCallConnected();
	}

	static void hangup(NewChatActivity activity) {
		// Same as the static endCallWithState with state 16. Both end-call buttons use it during a
		// connected call.
		activity.callButton.setEnabled(false);
		activity.callButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.callButton.setEnabled(true);
			}
		}, 1000L);
		DorrerelInterface.endCall();
		activity.endCallWithState(16);
		if (activity.exitAfterCall) {
			CallStateHolder.setCallUserId("");
			activity.finish();
		}
	}

	static void startWaveTipDismiss(NewChatActivity activity) {
		activity.waveTipText.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(activity, com.evnelix.R.anim.wavetip_int_no_tdismiss);
		// fillAfter keeps the tip in the animation's end state.
		animation.setFillAfter(true);
		activity.waveTipText.startAnimation(animation);
	}

	/** 播放语音消息，未读的先标记为已读并回执 */
	static void playVoiceMessage(NewChatActivity activity, ChatMessage chatMessage) {
		chatMessage.setPlayFlag(true);
		// An unplayed message (state 5) becomes read (state 6) in memory and in the store, and a
		// ReadMsg receipt goes to the peer before playback starts.
		if (chatMessage.getState() == 5) {
			AppLogs.logWarnWithTag("chatdev", "error 5");
			chatMessage.setState(6);
			getMessageDao().updateState(chatMessage.getMsgID(), 6);
			ChatMessageHelper.sendPlainMessage("ReadMsg", ChatMessageHelper.buildReadMessageJson(chatMessage, activity.currentUserId), activity.chatUserId);
		}
		activity.chatAdapter.notifyDataSetChanged();
		// Playback starts only when the row has a local file; onChatMessage sets the file name
		// only after a successful download.
		if (chatMessage != null && !ConstellationUtils.isBlank(chatMessage.getLocalFileName())) {
			activity.voiceRecorder.startPlayback(chatMessage.getLocalFileName());
		}
		// The list is redrawn a second time 100 ms later.
		activity.chatHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.chatAdapter.notifyDataSetChanged();
			}
		}, 100L);
	}

	static void sendVoiceFile(NewChatActivity activity, String fileName, long fileLength) {
		activity.sendCommMessage("", 2, fileName, fileLength);
	}

	static void sendVideoFile(NewChatActivity activity, String fileName, long fileLength) {
		activity.sendCommMessage("", 10, fileName, fileLength);
	}

	static boolean markVideoSent(NewChatActivity activity) {
		activity.videoSent = true;
		return true;
	}

	/** 按消息列表高度设置波形视图的尺寸并显示 */
	static void showWaveLayout(NewChatActivity activity) {
		// Sizes the overlay from the list height. Example at density 2 with a 1000 px list: wave
		// height 216 + 500 = 716 px, overlay height 96 + 716 = 812 px, level percent (716 - 60) *
		// 100 / 716 ≈ 91.6. Any voice playback stops before recording starts.
		float halfHeight = activity.messageListView.getHeight() / 2.0F;
		float waveHeight = DisplayUtils.dpToPx(activity, 108.0F) + halfHeight;
		int waveHeightPx = (int) waveHeight;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.bottomLayout2.getLayoutParams();
		layoutParams.height = DisplayUtils.dpToPx(activity, 48.0F) + waveHeightPx;
		activity.bottomLayout2.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams waveParams = (RelativeLayout.LayoutParams) activity.waveView.getLayoutParams();
		waveParams.height = waveHeightPx;
		activity.waveView.setLayoutParams(waveParams);
		float percent = (waveHeight - DisplayUtils.dpToPx(activity, 30.0F)) * 100.0F / waveHeight;
		activity.waveView.setLevel(waveHeight, percent);
		activity.bottomLayout2.setVisibility(0);
		activity.voiceRecorder.stopPlayback();
	}

	static void finishMultiSelect() {
		// MultiSelectActivity exposes its instance statically, and it is finished when open.
		if (MultiSelectActivity.instance != null) {
			MultiSelectActivity.instance.finish();
		}
	}

	static void dismissExpressPopup(NewChatActivity activity) {
		if (activity.extraPanel != null) {
			activity.extraPanel.dismiss();
		}
	}

	static void hidePanel(NewChatActivity activity) {
		activity.closeAutoHeightPanel();
	}

    /**
     * Builds the chat: registers the broadcasts, binds the views, sets the list header and footer,
     * loads the session and the draft, handles the launch intent, and starts the activity-info
     * timer. The chatperf logs measure each stage.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long time1 = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        clearTranslucentFlag();
        long time2 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time2:" + (time2 - time1));
        fragmentManager = getSupportFragmentManager();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock turns the screen on at full brightness when acquired. wakeScreen acquires
        // it for 5000 ms, and call endings release it.
        wakeLock2 = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "TAG");
        // 注册广播接受器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evnelix.calling.state.net.acaion");
        filter.addAction("com.evnelix.show.local.video");
        filter.addAction("com.evnelix.calling.state.acaion");
        filter.addAction("com.evnelix.calling.time.out.state.acaion");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("com.evnelix.calling.finish.view.acaion");
        filter.addAction("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
        filter.addAction("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST");
        filter.addAction("com.evnelix.intent.action.ADD_MESSAGE");
        filter.addAction("show_remote_video");
        filter.addAction("com.evnelix.show_set_video_right_help");
        filter.addAction("com.evnelix.intent.action.OPEN_ALBLUM_ON_NEWCHAT");// 打开相册
        filter.addAction("com.evnelix.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT");// 密照
        filter.addAction("com.evnelix.intent.action.OPEN_CAMERA_ON_NEWCHAT");// 打开相机
        filter.addAction("com.evnelix.seng.blog.gift.action");

        // Call, screen and message broadcasts are delivered to callStateReceiver from here on. The
        // matching unregister must run before the activity is destroyed. From API 33 it is not
        // exported, so other apps can't send it the chat's own actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(callStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(callStateReceiver, filter);
        }
        SoundManager.getInstance().stopSound();
        setContentView(R.layout.activity_newchat);

        AppLogs.logWarnWithTag("chatperf", "方向:" + getWindowManager()
                .getDefaultDisplay().getRotation());
        SipMessageHandler.getInstance();
        SipMessageHandler.cancelNotification();
        long time3 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time3:" + (time3 - time2));
        callTimeLayout = findViewById(R.id.callTimeLayout);
        avatarImage = (ImageView) findViewById(R.id.fall_head);
        ImageView riv_header = (ImageView) findViewById(R.id.riv_header);
        backgroundImage = (ImageView) findViewById(R.id.root_box);
        // cancelHintView is the match_price text view; busy notices and coin amounts during a call
        // are written into it.
        cancelHintView = (TextView) findViewById(R.id.match_price);
        recordMoveButton = (Button) findViewById(R.id.btn_record_move);
        recordButton = (ImageButton) findViewById(R.id.btn_record);
        statusText = (TextView) findViewById(R.id.video_chat_time);
        toolPanel = (LinearLayout) findViewById(R.id.video_chat_time_bar);
        // micToggle is video_chat_speakon and switches the speaker in onClick; speakerToggle is
        // video_chat_mute and switches the microphone mute.
        micToggle = (ToggleButton) this.findViewById(R.id.video_chat_speakon);
        speakerToggle = (ToggleButton) this
                .findViewById(R.id.video_chat_mute);
        micToggle.setOnClickListener(this);
        speakerToggle.setOnClickListener(this);
        waveTipText = (TextView) findViewById(R.id.waveCircleBall_tip0);
        callButton = (Button) findViewById(R.id.btn_call);
        backButton = (Button) findViewById(R.id.end_video_call_btn);
        this.moreButton = (Button) findViewById(R.id.video_qianhou_btn);
        this.giftButton = (Button) findViewById(R.id.video_gift_btn);
        this.actionButton = (Button) this
                .findViewById(R.id.video_zuixiaohua_btn);
        moreButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        bottomBoxLayout = (LinearLayout) this.findViewById(R.id.bottomBox);
        bodyText = (TextView) this.findViewById(R.id.timeShower);
        // speakerToggle2 and muteToggle are the speaker and mute switches of the audio call bar.
        speakerToggle2 = (ToggleButton) this.findViewById(R.id.btn_speakon);
        privateImageBlackBg = (LinearLayout) findViewById(R.id.private_image_black_bg);
        privateImage = (ImageView) findViewById(R.id.private_image);
        privateImageLoadingView = (ImageView) findViewById(R.id.private_image_progress);
        speakerToggle2.setOnClickListener(this);
        muteToggle = (ToggleButton) this.findViewById(R.id.btn_mute);
        muteToggle.setOnClickListener(this);
        friendlyText = (TextView) this.findViewById(R.id.tv_title_friendly);
        currentFriendlyNameText = (TextView) this
                .findViewById(R.id.tv_title_current_friendly_name);
        nextFriNameText = (TextView) this
                .findViewById(R.id.tv_title_next_friendly_name);
        friendlyLackText = (TextView) this
                .findViewById(R.id.tv_title_friendly_lack);
        arrowView = (ImageView) this.findViewById(R.id.tv_title_goup_icon);
        callUserHeadLayout = (RelativeLayout) this
                .findViewById(R.id.callUserHead);
        functionButton = (ImageButton) this.findViewById(R.id.btn_function);
        addFriendlyText = (TextView) this.findViewById(R.id.tv_add_friendly);
        backgroundImage2 = (ImageView) this
                .findViewById(R.id.callUserHeadBelowAnimation);
        dialPanel = (RelativeLayout) this.findViewById(R.id.refuseCall); // 拒绝图片
        answerCallLayout = (RelativeLayout) this.findViewById(R.id.answerCall); // 接听图片
        newMessageCountText = (TextView) this
                .findViewById(R.id.newMeaasgeCount);// 未读信息
        callPanel = (RelativeLayout) this.findViewById(R.id.incomeCallingBox);
        answerPanel = (RelativeLayout) this
                .findViewById(R.id.incomeCallingBoxShadow);
        localVideoContainer = (RelativeLayout) this
                .findViewById(R.id.videoChatPanel);
        localVideoChatPanel = (RelativeLayout) this
                .findViewById(R.id.video_loalChatPanel);
        localVideoChatPanel.setClickable(false);// 设置本地画中画不可以点击
        remoteVideoView = (SurfaceView) this.findViewById(R.id.remoteVideo);// 远程预览
        remoteVideoView.setClickable(false);
        // Requests portrait orientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT is 1).
        setRequestedOrientation(1);
        localVideoView = (SurfaceView) this.findViewById(R.id.localVideo);
        // The local preview is drawn over the remote surface.
        localVideoView.setZOrderOnTop(true);
        localVideoView.setZOrderMediaOverlay(true);
        localVideoView.setClickable(false);
        bottomLayout = (RelativeLayout) findViewById(R.id.video_bottom_bar);
        {
            cameraReady = false;
            // The surface callbacks act only during a video call (call id set and callType 1). A
            // changed local surface gets the local stream again and a destroyed one stops it; the
            // remote surface gets the remote stream on create and on change.
            localVideoView.getHolder().addCallback(
                    new SurfaceHolder.Callback() {

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            if (!ConstellationUtils.isBlank(currentMsgId)) {
                                if (callType == 1) {
                                    SipManager.getInstance().getPjSipHelper()
                                            .hideLocalVideo();
                                }
                            }
                        }

                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            if (!ConstellationUtils.isBlank(currentMsgId)) {
                                int type = NewChatActivity.this.callType;
                            }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder,
                                                   int format, int width, int height) {
                            if (!ConstellationUtils.isBlank(currentMsgId)) {
                                if (callType == 1) {
                                    SipManager.getInstance().getPjSipHelper()
                                            .hideLocalVideo();
                                    SipManager.getInstance().getPjSipHelper()
                                            .showLocalVideo(holder.getSurface());
                                }
                            }
                        }
                    });
            localVideoView.setOnClickListener(this);
            remoteVideoView.getHolder().addCallback(
                    new SurfaceHolder.Callback() {

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            if (!ConstellationUtils.isBlank(currentMsgId)) {
                                if (callType == 1) {
                                    SipManager.getInstance().getPjSipHelper()
                                            .hideRemoteVideo();
                                }
                            }
                        }

                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            if (!ConstellationUtils.isBlank(currentMsgId)) {
                                if (callType == 1) {
                                    SipManager.getInstance().getPjSipHelper()
                                            .hideRemoteVideo();
                                    SipManager.getInstance().getPjSipHelper()
                                            .showRemoteVideo(holder.getSurface());
                                }
                            }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder,
                                                   int format, int width, int height) {
                            if (!ConstellationUtils.isBlank(currentMsgId)) {
                                if (callType == 1) {
                                    SipManager.getInstance().getPjSipHelper()
                                            .hideRemoteVideo();
                                    SipManager.getInstance().getPjSipHelper()
                                            .showRemoteVideo(holder.getSurface());
                                }
                            }
                        }
                    });
            callUserHeadTypeTipPrimary = (TextView) findViewById(R.id.callUserHeadTypeTip);
            callUserHeadTypeTipSecondary = (TextView) findViewById(R.id.callUserHeadTypeTip2);
            callUserHeadTypeTipTertiary = (TextView) findViewById(R.id.callUserHeadTypeTip3);
            // instance is set before the session loads, so the static helpers can reach this
            // activity for the rest of start-up.
            instance = this;
            messageListView = (ListView) findViewById(R.id.list);
            // 初始化顶部空白
            if (headerLayoutParams == null) {
                // An empty 168 dp header and a 20 dp footer pad the list's first and last rows.
                headerLayoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(
                        this, 168f));
            }
            if (headerView == null) {
                headerView = new LinearLayout(this);
                headerView.setLayoutParams(headerLayoutParams);
            }

            // 初始化底部空白
            if (footerLayoutParams == null) {
                footerLayoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(
                        this, 20f));
            }
            if (footerView == null) {
                footerView = new LinearLayout(this);
                footerView.setLayoutParams(footerLayoutParams);
            }

        }
        // 加入头部尾部的空白内容
        messageListView.addHeaderView(headerView, null, true);
        messageListView.addFooterView(footerView, null, true);
        messageListView.setOnScrollListener(this);

        messageListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> arg0,
                            View arg1,
                            int arg2, long arg3) {
                        // Tapping a row hides the first-use tip.
                        waveTipText.clearAnimation();
                        waveTipText.setVisibility(View.GONE);
                        restoreRotateAnimation();// 恢复动画
                    }

                });
        // The adapter is created before loadChatSession, which fills it and attaches it to the
        // list.
        chatAdapter = new ChatMessageAdapter2(this, this, messageListView);
        chatAdapter.voiceListener = playItemListener;

        String userid = getIntent().getStringExtra("userid");

        AppLogs.logError("==newchat==userid=" + userid);
        if (ApplicationBase.userInfo != null) {
            ImageLoader.getInstance().displayImage(
                    ApplicationBase.userInfo.getAvatar(), riv_header, avatarDisplayOptions);
        }

        recordTimeText = (TextView) findViewById(R.id.tv_record_time);
        recordHintText = (TextView) findViewById(R.id.tv_record_hint);
        bottomLayout2 = (RelativeLayout) this.findViewById(R.id.rl_bottom_layout);
        waveView = (WaveViewSquare2) findViewById(R.id.waveViewSquare2);
        fromBottomAnimation = AnimationUtils.loadAnimation(this,
                R.anim.from_buttom_tomiddle);
        // Both static fields receive 115 dp in pixels.
        callEndCode = DisplayUtils.dpToPx(this, 115);
        unreadCount = DisplayUtils.dpToPx(this, 115);
        long time4 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time3:" + (time4 - time3));
        // Needs chatAdapter and the title views to exist. It sets messageDao, unreadDao and
        // chatUserId, which the rest of onCreate and onResume use.
        loadChatSession(userid);
        long time5 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time5:" + (time5 - time4));
        // initStatusBarTint reads unreadDao, which loadChatSession has just set.
        initStatusBarTint();
        this.voiceRecorder.listener = recordListener;
        // Output files for the camera and for the crop screen.
        cameraFilePath = StoragePaths.imageDir + "/temp.jpg";
        cropFilePath = StoragePaths.tempDir + "/temp.jpg";
        // 接听后拖曳监听
        answerPanel.setOnTouchListener(callSlideTouchListener);
        // Hold-to-talk starts here; call setup removes this listener and call endings attach it
        // again.
        recordButton.setOnTouchListener(touchListener);
        // 长按私照按钮发送私照：首次先看发图提示，同意后广播打开私照来源选择
        functionButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("showedsendpicdialog", false)) {
                    startActivity(new Intent(NewChatActivity.this, PictureDialogActivity.class).putExtra("from", "NewChatActivity_private"));
                } else {
                    showPrivatePhotoDialog(NewChatActivity.this);
                }
                return true;
            }
        });
        recordButton.setOnClickListener(null);

        // Runs after the listeners are attached, because an incoming or outgoing call intent sets
        // up the call UI right away.
        handleIntent();
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // When a phone call takes the audio, hold-to-talk is switched off. When the phone call
        // ends, hold-to-talk comes back unless a headset is plugged in. Both apply only while no
        // app call is running.
        callStateListener = new AppEventHub.CallStateListener() {
            @Override
            public void onAppOnCallStateOpen() {
                if (ConstellationUtils.isBlank(currentMsgId)) {
                    NewChatActivity.showWaveBar(false);
                }
            }

            @Override
            public void onAppOnCallStateClose() {
                if (!SoundManager.getInstance().isHeadsetPlugged()) {
                    if (ConstellationUtils.isBlank(currentMsgId)) {
                        NewChatActivity.showWaveBar(true);
                    }
                } else if (ConstellationUtils.isBlank(currentMsgId)) {
                    NewChatActivity.showWaveBar(false);
                }
            }
        };
        AppEventHub.getInstance().addCallStateListener(callStateListener);

        // The wave tip shows once per user, 600 ms after start, together with the rotate
        // animation.
        if (SharePreferenceHelp.getInstance(ApplicationBase.instance)
                .getBooleanValue(currentUserId + "firstOutWaveTip", true)) {
            SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue(
                    currentUserId + "firstOutWaveTip", false);
            waveTipText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    waveTipText.setVisibility(View.VISIBLE);
                    startRotateAnimation();
                }
            }, 600);
        }


        if (callMode != 1) {
            if (userInfo != null) {
                if (!friendLoaded) {
                    waveTipText.clearAnimation();
                    waveTipText.setVisibility(View.GONE);
                }
            }
        }
        autoHeightLayout = (AutoHeightLayout) findViewById(R.id.rootView);
        emojiToggle = (CheckBox) findViewById(R.id.expressCheckBox);
        inputPanelView = findViewById(R.id.editTextPanel);
        inputEditText = (EditText) findViewById(R.id.editText);
        emojiCheckBox = (CheckBox) findViewById(R.id.plusCheckBox);
        emojiToggle.setOnCheckedChangeListener(this);
        emojiCheckBox.setOnCheckedChangeListener(this);
        autoHeightLayout.setAutoHeightLayoutView(findViewById(R.id.toolPanel));
        // Opening the keyboard clears both panel check boxes, so only one input surface is active.
        autoHeightLayout
                .addKeyboardHeightListener(new AutoHeightLayout.KeyboardHeightListener() {

                    @Override
                    public void onSoftKeyboardShown(int userInputHeight) {
                        super.onSoftKeyboardShown(userInputHeight);
                        emojiToggle.setChecked(false);
                        emojiCheckBox.setChecked(false);
                        // 需要保证最后一行可见
                        scrollToBottom();
                    }

                    @Override
                    public void onToolPanelShown(int toolPanelHeight) {
                        super.onToolPanelShown(toolPanelHeight);
                        // 需要保证最后一行可见
                        scrollToBottom();
                    }

                });
        final Button sendButton = (Button) findViewById(R.id.sendButton);
        inputEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty input shows the plus box; any text hides it and shows the send button in
                // its place.
                boolean isZero = (s.length() == 0);
                sendButton.setVisibility((isZero ? View.INVISIBLE
                        : View.VISIBLE));
                emojiCheckBox.setVisibility((isZero ? View.VISIBLE
                        : View.INVISIBLE));
            }
        });
        long time6 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time6:" + (time6 - time5));
        // Restores the saved draft and the last input way for this peer.
        restoreDraft(true);
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout public_titleBarlayout = (RelativeLayout) findViewById(R.id.public_titlebar_layout);
            ViewGroup.LayoutParams lp = public_titleBarlayout.getLayoutParams();
            // On API 19 and later, the title bar grows by 30 px on screens under 1080 px high and
            // by 60 px otherwise, and spans the full width (-1 is MATCH_PARENT).
            if (ApplicationBase.screenHeight < 1080) {
                lp.height += 30;
            } else {
                lp.height += 60;
            }
            lp.width = -1;
            public_titleBarlayout.setLayoutParams(lp);
        }

        setupGiftTips();
        long time7 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time7:" + (time7 - time6));
        messageListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // 首次布局完成后滚动到最后一条消息
                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered, but the flag limits it to one scroll.
                        if (!isChatInitialized) {
                            scrollToBottom();
                            isChatInitialized = true;
                        }
                    }
                });
        activityLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivity);
        activityImage = (ImageView) findViewById(R.id.imageViewActivity);
        // getActivityInfo runs every 6000 ms on the timer's own thread, starting at once;
        // onDestroy cancels both the timer and the task.
        activityInfoTimer = new Timer("GetActivityInfoTime");
        activityInfoTimerTask = new TimerTask() {

            @Override
            public void run() {
                getActivityInfo();
            }
        };
        activityInfoTimer.schedule(activityInfoTimerTask, 0, 6000);

    }
    
    /**
     * Decides whether the gift badge shows for this peer. It is hidden for users with a
     * tuhao_value over 150, after 35 showings in total, after 5 on the same day of the month, or
     * when this peer was already shown it; otherwise it is shown and counted. Example: tuhao 120,
     * total 10, today 2, list "a-b-" and peer c: the badge shows, the list is saved as "a-b-c-",
     * and the counts become 11 and 3. Without user info or a tuhao value, the badge keeps its
     * layout visibility.
     */
    private void setupGiftTips() {
        giftBadge = (TextView) findViewById(R.id.show_gift_tips);

        giftBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                giftBadge.setVisibility(View.GONE);
            }
        });
        int showNum = SharedPrefsHelper.getInt("showTipsNum", 0);
        // The daily counter is keyed by Date.getDate(), the day of the month, as text.
        int dateShowNum = SharedPrefsHelper.getInt(new Date().getDate() + "", 0);
        String giftTips_userid = SharedPrefsHelper.getString("giftTips_userid", "");

        if (ApplicationBase.userInfo != null && !ConstellationUtils.isBlank(ApplicationBase.userInfo.getTuhao_value())) {
            int tuhao_value = ConstellationUtils.safeParseInt(ApplicationBase.userInfo.getTuhao_value());
            if (tuhao_value > 150) {
                giftBadge.setVisibility(View.GONE);

            } else {
                if (showNum >= 35) {
                    giftBadge.setVisibility(View.GONE);
                } else {
                    if (dateShowNum >= 5) {
                        giftBadge.setVisibility(View.GONE);
                    } else {
                        giftBadge.setVisibility(View.VISIBLE);

                        boolean haveTips = false;
                        if (!ConstellationUtils.isBlank(giftTips_userid)) {
                            String[] userif = giftTips_userid.split("-");
                            for (int i = 0; i < userif.length; i++) {
                                if (userif[i].equals(chatUserId)) {
                                    giftBadge.setVisibility(View.GONE);
                                    haveTips = true;
                                }
                            }
                        }
                        if (haveTips == false) {
                            showNum = showNum + 1;
                            dateShowNum = dateShowNum + 1;

                            SharedPrefsHelper.saveString("giftTips_userid", giftTips_userid + chatUserId + "-");
                            SharedPrefsHelper.saveInt(new Date().getDate() + "", dateShowNum);
                            SharedPrefsHelper.saveInt("showTipsNum", showNum);

                        }

                    }
                }
            }

        }

    }
    
    /**
     * Creates the recent-message store for the current user on first use.
     */
    private RecentMessageDao getRecentMessageDao() {
        if (unreadDao == null) {
            unreadDao = RecentMessageDao.getInstance(currentUserId);
        }
        return unreadDao;
    }
    
    /**
     * Loads this peer's UserBehavior. The draft goes back into the input with the cursor at its
     * end. With restorePanel, input way 0 shows the hold-to-talk bar and any other value shows the
     * text panel. When no behavior is stored, both are left untouched.
     */
    private void restoreDraft(boolean restorePanel) {
        UserBehaviorDao dao = new UserBehaviorDao(DbManager.getInstance().getDatabase(currentUserId), this);
        UserBehavior userAttention = dao.getUserBehavior(chatUserId);
        if (userAttention != null) {
            String draft = userAttention.getDraft();

            inputEditText.setText(TextUtil.toDisplayText(this, draft));
            inputEditText.setSelection(inputEditText.getText().length());

            if (restorePanel) {
                if (userAttention.getInputWay() == 0) {
                    initCallUi();
                } else {
                    showInputPanel(false);
                }
            }
        }
    }
    
    /**
     * Shows the hold-to-talk bar: the keyboard hides, the bottom bar shows, and the text panel
     * goes; the call timer also shows when a call was answered. The list scrolls to the end after
     * 200 ms.
     */
    private void initCallUi() {
        if (isAnswered) {
            callTimeLayout.setVisibility(View.VISIBLE);
            cancelHintView.setVisibility(View.VISIBLE);
        }
        DisplayUtils.showOrHideKeyboard(this, inputEditText, false);

        bottomBoxLayout.setVisibility(View.VISIBLE);
        inputPanelView.setVisibility(View.GONE);

        inputPanelView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                scrollToBottom();
            }
        }, 200L);
    }
    
    /**
     * Shows the text panel in place of the bottom bar. With openEmotionPanel, existing text brings
     * up the keyboard after 200 ms, while empty input checks the plus box, which opens the
     * function panel.
     */
    private void showInputPanel(boolean openEmotionPanel) {
        callTimeLayout.setVisibility(View.GONE);
        cancelHintView.setVisibility(View.GONE);
        inputPanelView.setVisibility(View.VISIBLE);
        bottomBoxLayout.setVisibility(View.GONE);

        if (openEmotionPanel) {
            if (inputEditText.getText().length() > 0) {
                inputEditText.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        DisplayUtils.showOrHideKeyboard(NewChatActivity.this, inputEditText, true);
                    }
                }, 200L);

            } else {
                emojiCheckBox.setChecked(true);
            }
        }

        scrollToBottom();
    }
    
    /**
     * Shows one panel fragment in the tool panel. The current fragment is detached, and the target
     * is found by its class-name tag or added once. The transaction is executed at once, so
     * currentFragment is attached when this returns. Detached fragments are reused later.
     */
    private void switchFragment(final Class<? extends Fragment> fragmentClass) {
        FragmentTransaction tra = this.fragmentManager.beginTransaction();
        if (currentFragment != null) {
            tra.detach(currentFragment);
        }
        Fragment fr = this.fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fr == null) {
            fr = Fragment.instantiate(this, fragmentClass.getName());

            tra.add(R.id.toolPanel, fr, fragmentClass.getName());
        } else {
            tra.attach(fr);
        }
        tra.commitAllowingStateLoss();
        this.fragmentManager.executePendingTransactions();
        this.currentFragment = fr;
    }
    
    /**
     * Badge for unread messages from other chats. A count over 9 uses the wider background, the
     * text is blanked, and the badge shows only for a count above 0.
     */
    public final void initStatusBarTint() {
        int i = unreadDao.getNewNumExcept(this.chatUserId);
        if (i > 9) {
            newMessageCountText.setBackgroundResource(R.drawable.ms_red_bg);
        } else {
            newMessageCountText.setBackgroundResource(R.drawable.ms_red_bg1);
        }

        newMessageCountText.setText("");

        if (i > 0) {
            newMessageCountText.setVisibility(View.VISIBLE);
        } else {
            newMessageCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters. The upload receiver and the delivery callback are attached first, then this
     * peer's new messages are marked read. A pending gift plays only when no call is running, and
     * the speaker follows its toggle during a call. Pending friendliness is shown, a running call
     * refreshes its audio state, and after 1000 ms initContentRoot checks the rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uploadReceiver.register(this);
        giftDeferred = true;
        DorrerelInterface.setMessageCallback(messageReceiver);
        // Rows from this peer are marked read in the store, and the unread count is cleared.
        messageDao.markNewMessagesRead(this.chatUserId);
         this.unreadDao.clearNewNum(chatUserId);
        if (ConstellationUtils.isBlank(currentMsgId)) {
            playPendingGift();
        }
        SipMessageHandler.getInstance();
        SipMessageHandler.cancelNotification();
        if (!ConstellationUtils.isBlank(currentMsgId)) {
            if (speakerToggle2.isChecked()) {
                applySpeakerState(true);
            } else {
                applySpeakerState(false);
            }
        }

        if (ConstellationUtils.isNotBlank(chatUserId)) {
            
                AppLogs.logError("======nums=====" + pendingFriendlyPoints);

                if (pendingFriendlyPoints > 0) {
                    showFriendlyChange(pendingFriendlyPoints);
                    pendingFriendlyPoints = 0f;
                }
                if (pendingFriendly > 0) {
                    showFriendlyChange(pendingFriendly);
                    pendingFriendly = 0f;
                }

        }
        // The call button reads "结束" only while a call screen is up (startCall and
        // showCallConnected set it), so this restores the call's speaker and mute state after a
        // resume.
        if(callButton.getText().equals("结束")){
            AppEventHub.getInstance().reset();
            AppEventHub.getInstance().setConnectionCallback(callStateListener);
            refreshCallState();
        }
        
        messageListView.postDelayed(new Runnable(){
            @Override
            public void run() {
                initContentRoot();
            }
        }, 1000);
    }
    
    /**
     * Undoes the onResume registration of uploadReceiver and starts deferring friendliness gains.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(uploadReceiver);

        giftDeferred = false;
    }
    
    /**
     * 检查显示消息的状态更改是否需要
     */
    public final synchronized void initContentRoot() {
        // Walks every row once. Received rows of types other than 2, 10, 3, 13 and 9 that are not
        // yet in state 6 get a ReadMsg receipt and state 6. Received voice or video rows in state
        // 11 go to 0. Sent rows (not types 3 or 13) still in state 0 become 4. Example: a received
        // text in state 5 becomes 6 with a receipt, and a sent image in state 0 becomes 4.
        AppLogs.logWarnWithTag("chatlog", "doReadCheck()");
        if (chatAdapter.getMessages().size() > 0) {
            boolean isRefresh = false;
            for (int i = 0; i < chatAdapter.getMessages().size(); i++) {
                ChatMessage cm = (ChatMessage) chatAdapter.getMessages().get(i);
                AppLogs.logWarnWithTag("chatlog", "cm.getCommType()" + cm.getCommType());
                AppLogs.logWarnWithTag("chatlog", "cm.getState()" + cm.getState());
                AppLogs.logWarnWithTag("chatlog", "cm.getMsgSendType()" + cm.getMsgSendType());
                if (cm.getCommType() != 2 && cm.getCommType() != 10 && cm.getState() != 6
                        && cm.getCommType() != 3 && cm.getCommType() != 13
                        && cm.getCommType() != 9 && cm.getMsgSendType().equals("receiver")) {
                    AppLogs.logWarnWithTag("chatlog", "do doReadCheck()");
                    String json = ChatMessageHelper.buildReadMessageJson(cm, currentUserId);
                    ChatMessageHelper.sendPlainMessage("ReadMsg", json, chatUserId);
                    AppLogs.logWarnWithTag("chatlog", "error 1");
                    cm.setState(6);
                    isRefresh = true;

                    getMessageDao().updateState(cm.getMsgID(), 6);
                }
                if (cm.getCommType() == 2 || cm.getCommType() == 10) {
                    if (cm.getState() == 11 && cm.getMsgSendType().equals("receiver")) {
                        getMessageDao().updateState(cm.getMsgID(), 0);
                        cm.setState(0);
                        isRefresh = true;

                    }
                }
                if (cm.getCommType() != 3 && cm.getCommType() != 13 && cm.getState() == 0
                        && cm.getMsgSendType().equals("send")) {
                    getMessageDao().updateState(cm.getMsgID(), 4);
                    cm.setState(4);

                    isRefresh = true;
                }

            }
            // The list is redrawn only when a row changed.
            if (isRefresh == true) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * 播放消息
     */
    private synchronized void playPendingGift() {
        // Scans from the newest row. The first gift row (commType 6) whose local name is "unplay"
        // is marked played and animated, and every older gift row is marked played too, so only
        // the latest gift animates. For gifts, the local file name doubles as the played flag.
        if (chatAdapter.getMessages().size() > 0) {
            for (int i = chatAdapter.getMessages().size() - 1; i >= 0; i--) {
                ChatMessage cm = (ChatMessage) chatAdapter.getMessages().get(i);
                AppLogs.logWarnWithTag("chatlog", "是否播放:" + cm.getLocalFileName());
                if (cm.getCommType() == 6 && cm.getLocalFileName().equals("unplay")) {

                    cm.setLocalFileName("played");
                    messageDao.updateLocalFileName(cm.getMsgID(), "played");
                    Gift gift = GiftParser.parseGift(cm.getBody());
                    AppLogs.logWarnWithTag("chatlog", "礼物1:" + gift.getName());
                    BroadcastSender.sendShowGiftAnimation(gift.getImage(), cm.getFileLength() + "", 2);
                    for (int k = i - 1; k >= 0; k--) {
                        ChatMessage cm2 = (ChatMessage) chatAdapter.getMessages().get(k);
                        AppLogs.logWarnWithTag("chatlog", "礼物2:" + cm2.getBody());
                        AppLogs.logWarnWithTag("chatlog", "礼物3:" + cm.getLocalFileName());
                        if (cm2.getCommType() == 6) {
                            cm2.setLocalFileName("played");
                            messageDao.updateLocalFileName(cm2.getMsgID(), "played");
                        }
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * During hold-to-talk, the floating button follows the finger and the slide decides between
     * send and cancel: cancel applies when the hint text's top lies more than 5 px below the
     * button's y. Example at density 3: a finger at y 900 gives 900 - 120 - 20 = 760, so a hint
     * top of 800 means cancel. The event always goes on to the views.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppLogs.logWarnWithTag("chatlog", "根容器按下");

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            AppLogs.logWarnWithTag("chatlog", "根容器抬起");

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            AppLogs.logWarnWithTag("chatlog", "根容器移动");
            if (recordMoveButton.getVisibility() == View.VISIBLE) {
                isVoiceTouching = true;
            }
            if (isVoiceTouching) {
                AppLogs.logWarnWithTag("chatlog", "执行根容器移动动作");
                int array[] = new int[2];
                recordHintText.getLocationInWindow(array);
                int recordHintTop = array[1];
                int moveX = (int) ev.getX() - DisplayUtils.dpToPx(NewChatActivity.this, 80.0F) / 2;
                int moveY = (int) ev.getY() - DisplayUtils.dpToPx(NewChatActivity.this, 80.0F) / 2 - 20;
                if (recordHintTop > (moveY + 5)) {
                    recordHintText.setTextColor(Color.RED);
                    recordHintText.setText("松开手指，取消发送");
                    recordMoveButton.setText("松手\n取消");
                    canSendVoice = false;

                } else {
                    recordHintText.setTextColor(Color.WHITE);
                    recordHintText.setText("手指上滑，取消发送");
                    recordMoveButton.setText("松手\n发送");
                    canSendVoice = true;

                }
                // A y below the screen height minus 80 dp is pulled back to that limit minus 10
                // px.
                if (moveY > DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(NewChatActivity.this, 80.0F)) {
                    moveY = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(NewChatActivity.this, 80.0F) - 10;
                }
                AbsoluteLayout.LayoutParams parm = new AbsoluteLayout.LayoutParams(DisplayUtils.dpToPx(NewChatActivity.this, 80.0F), DisplayUtils.dpToPx(NewChatActivity.this, 80.0F),
                        moveX - 10, moveY - 40);
                AppLogs.logWarnWithTag("chatlog", "执行根容器移动动作移动:" + moveX + " " + moveY);
                recordMoveButton.setLayoutParams(parm);
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loads one peer's chat. It sets the per-user stores and chatUserId, fills the adapter from
     * the store, and sets the title and friendliness views. It also starts the peer detail task
     * (result in onResult task 3), clears the unread count, and creates the per-peer message
     * config when none is stored.
     */
    private void loadChatSession(final String uid) {
        if (!ConstellationUtils.isBlank(currentUserId)) {
            messageDao = ChatMessageDao.getInstance(currentUserId);
            unreadDao=RecentMessageDao.getInstance(currentUserId);
            if (!ConstellationUtils.isBlank(uid)) {
                chatUserId = uid;
            }
            messageDao.getMinRowId(chatUserId, chatUserId);
        }
        LinkedList<ChatMessage> mMessageList = new LinkedList<ChatMessage>();

        if (messageDao != null) {
            // expireUnackedMessages runs before the page is read, so the list shows its result.
            messageDao.expireUnackedMessages();
            // Reads page 0 with a size of 1000.
            LinkedList<ChatMessage> messageList = messageDao.getMessagePage(chatUserId, chatUserId, 0, 1000);
            mMessageList.addAll(messageList);
        }
        chatAdapter.setMessages(mMessageList);
        messageListView.setAdapter(chatAdapter);
        // initContentRoot runs 1000 ms later, once the list has its adapter.
        messageListView.postDelayed(new Runnable(){
            @Override
            public void run() {
                initContentRoot();
            }
        }, 1000);
        chatAdapter.notifyDataSetChanged();
        nicknameText = (TextView) findViewById(R.id.tv_title1);
        distanceText = (TextView) findViewById(R.id.tv_title2);

        distanceText2 = getIntent().getStringExtra("distance");
        
        // A distance of exactly "0.0km" is shown as "0.01km".
        if("0.0km".equals(distanceText2)){
            distanceText2="0.01km";
        }
        friendShowName = getIntent().getStringExtra("friendShowName");
       
        if (!ConstellationUtils.isBlank(chatUserId)) {
            // A session from matching skips the cached lookup; userInfo then stays as handleIntent
            // set it.
            if(!friendLoaded){
                new UserFacade();
                userInfo = UserFacade.getUserDetail(chatUserId);
                loadPeerAvatar();
            }

            if (userInfo != null) {
                AppLogs.logError("====friendInfo.getFriendly()===" + userInfo.getFriendly());
                if (ConstellationUtils.isNotBlank(userInfo.getFriendly())) {
                    friendlyText.setText(ResourceUtils.getFormattedString(R.string.chating_friendly_text, userInfo.getFriendly()));
                    // Friendliness colour: above 100 and below 1000 uses one colour, above 1000
                    // uses red, and anything else is white, so exactly 1000 shows white. The span
                    // starts at the fifth character of the formatted text.
                    if(ConstellationUtils.safeParseDouble(userInfo.getFriendly())>100&&ConstellationUtils.safeParseDouble(userInfo.getFriendly())<1000){
                        SpannableStringBuilder style=new SpannableStringBuilder(friendlyText.getText().toString());        
                        ForegroundColorSpan redSpan=new ForegroundColorSpan(getResources().getColor(R.color.friendly_color_100));
                        style.setSpan(redSpan, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);           
                        friendlyText.setText(style);
                    }else if(ConstellationUtils.safeParseDouble(userInfo.getFriendly())>1000){
                        SpannableStringBuilder style=new SpannableStringBuilder(friendlyText.getText().toString());        
                        ForegroundColorSpan redSpan=new ForegroundColorSpan(getResources().getColor(R.color.redTxt));//红色
                        style.setSpan(redSpan, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);           
                        friendlyText.setText(style);        
                    }else{
                        friendlyText.setTextColor(getResources().getColor(R.color.white));
                    }
                }

                // The nickname is preferred, then the username; the name from the intent stays
                // when both are blank.
                if (userInfo != null && !ConstellationUtils.isBlank(userInfo.getNickname())) {
                    friendShowName = userInfo.getNickname();
                } else if (userInfo != null && !ConstellationUtils.isBlank(userInfo.getUsername())) {
                    friendShowName = userInfo.getUsername();
                }
                chatAdapter.setFriendInfo(userInfo);
            }

            Double[] loc = ApplicationBase.getLocation();
            // Task id 3 fetches the peer's details with the two values from
            // ApplicationBase.getLocation; the result comes back through onResult.
            NearbyUserDetailTask detailTask = new NearbyUserDetailTask(this, 3);
            detailTask.startTask(new String[] { String.valueOf(chatUserId), String.valueOf(loc[1]), String.valueOf(loc[0]) });
        }
        nicknameText.setText(friendShowName);
        distanceText.setText(distanceText2);

        loadAvatarImage();

        if (userInfo != null && ConstellationUtils.isNotBlank(userInfo.getFriName())) {
            currentFriendlyNameText.setText(userInfo.getFriName());
            currentFriendlyNameText.setVisibility(View.VISIBLE);
        } else {
            currentFriendlyNameText.setVisibility(View.GONE);
        }

        if (userInfo != null && ConstellationUtils.safeParseDouble(userInfo.getNextFriendly()) != 0) {
            friendlyLackText.setText(ResourceUtils.getFormattedString(R.string.chating_lack_friendly_text, userInfo.getNextFriendly()));
            nextFriNameText.setText(userInfo.getNextFriName());
            friendlyLackText.setVisibility(View.VISIBLE);
            nextFriNameText.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            friendlyLackText.setVisibility(View.GONE);
            nextFriNameText.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        }
        getRecentMessageDao().clearNewNum(chatUserId);
        Intent intent2 = new Intent("com.evnelix.msg.refresh.chat.list");
        sendBroadcast(intent2);
        // 刷新消息计数
        sendBroadcast(new Intent("com.evnelix.msg.refresh.chatmessage.count"));
        
        // Outside callMode 1, with a loaded peer not from matching, showCallButton shows the
        // button only when no call is running; in every other case the button is shown directly.
        if(callMode != 1 && userInfo !=null && !friendLoaded){
            showCallButton();
        }else{
            waveTipText.clearAnimation();
            waveTipText.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        }
        
        UserMsgConfigDao configDao;
        String peerId = chatUserId;
        configDao = UserMsgConfigDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        Map<String, String> config = configDao.getConfig(peerId);
        // Without a stored config, unlockNum is drawn uniformly from msg_m to msg_n inclusive.
        // With 3 and 5 it is 3 + floor(random * 3), so 3, 4 or 5. A result of 0, including when
        // both values are 0, saves the config as locked.
        if (config.size() <= 0) {
            int minUnlock = ConstellationUtils.safeParseInt(SharedPrefsHelper.getString("msg_m", "0"));
            int maxUnlock = ConstellationUtils.safeParseInt(SharedPrefsHelper.getString("msg_n", "0"));
            int tempNum = 0;
            if (minUnlock == 0 && maxUnlock == 0) {
                tempNum = 0;
            } else {
                tempNum = minUnlock + (int) (Math.random() * (maxUnlock - minUnlock + 1));
            }

            config.put("userid", peerId);
            if (tempNum != 0) {
                config.put("unlockNum", tempNum + "");
                config.put("islock", "false");
                configDao.saveConfig(peerId, "false", tempNum + "");
            } else {
                config.put("unlockNum", tempNum + "");
                config.put("islock", "true");
                configDao.saveConfig(peerId, "true", tempNum + "");
            }
        }
        // extraParams is the same map that was read or filled above.
        extraParams = config;

    }
    
    /**
     * Sets isVideoMode from the peer's video_mode: "0" or "1" give false, any other value gives
     * true, and a missing peer or mode gives false. When it is true, startCall sends video calls
     * to VideoChatActivity.
     */
    private void loadPeerAvatar() {
        if (userInfo != null && userInfo.getVideo_mode() != null) {
            if (userInfo.getVideo_mode().equals("0") || userInfo.getVideo_mode().equals("1")) {
                isVideoMode = false;
            } else {
                isVideoMode = true;
            }
        } else {
            isVideoMode = false;
        }

    }

	/**
	 * Loads the peer avatar. On success it fills the call head, builds a round avatar with a white
	 * ring for avatarImage, and sets the call background. On failure, or when there is no avatar,
	 * the default call background is used.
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
							// The ring is sized to the smaller side of avatarImage, or to the
							// smaller side of the bitmap while the view has no size yet.
							int min = Math.min(avatarImage.getWidth(), avatarImage.getHeight());
							int bw = NewChatActivity.this.getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width);

							if (min <= 0) {
								min = Math.min(bitmap.getWidth(), bitmap.getHeight());
							}
							Bitmap des = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
							Canvas des_using = new Canvas(des);

							Paint des_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
							des_paint.setColor(Color.WHITE);

							des_using.drawCircle(min / 2, min / 2, min / 2, des_paint);
							// The avatar is drawn inset by the stroke width on each side. For a
							// 200 px view and a 6 px stroke, it is scaled to 188 px and placed at
							// 6, 6, leaving a 6 px white ring.
							int width = min - (bw * 2);
							if(width == 0){
								width = Math.min(bitmap.getWidth(), bitmap.getHeight());
							}
							Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);

							Bitmap src = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
							Canvas src_using = new Canvas(src);

							Paint src_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

							src_using.drawCircle(width / 2, width / 2, width / 2, src_paint);

							// SRC_IN keeps the avatar only inside the circle drawn before it.
							src_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

							src_using.drawBitmap(resultBitmap, 0, 0, src_paint);

							des_using.drawBitmap(src, bw, bw, des_paint);
							view.setImageBitmap(des);
							// rawAvatar is kept for the call notification.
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
	 * Shows the call button only when no call is running.
	 */
	private void showCallButton() 
	{
		if (ConstellationUtils.isBlank(currentMsgId)) {
			waveTipText.clearAnimation();
			waveTipText.setVisibility(View.GONE);
			callButton.setVisibility(View.VISIBLE);
		}
	}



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
				if (!userid.equals(chatUserId)) {
					resetChatState();
					loadChatSession(userid);
				}
				currentMessage = null;
				String msgId = currentUserId+String.valueOf(System.currentTimeMillis());
				currentMsgId = msgId;
				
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
				messageListView.postDelayed(new Runnable() {
					public void run() {
						chatAdapter.getMessages().add(message);
						callUserHeadLayout.setOnTouchListener(callSlideTouchListener);
						closeAutoHeightPanel();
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
			if (!DorrerelInterface.startCall(userInfo.getUserid(), callTopicId, callType)) {
				DialogUtil.showToast(this, null, "呼叫失败,请检查网络", 0);
			} else {
				callButton.clearAnimation();
				callButton.setVisibility(View.VISIBLE);
				String msgId = currentUserId + String.valueOf(System.currentTimeMillis());
				currentMsgId = msgId;
				ChatMessage message = ChatMessageHelper.createChatMessage(currentUserId, chatUserId,
						ApplicationBase.userInfo.getNickname(), msgId, "", callType == 1 ? 13 : 3, "", 0L, 13,
						"receiver");
				recordButton.setImageResource(R.drawable.ms_lt_voice_no);
				recordButton.setOnTouchListener(null);
				callButton.setText("结束");
				callButton.setBackgroundResource(R.drawable.endcall_button_bg);
				callButton.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View v) {
						if (v.getId() == R.id.btn_call) {
							NewChatActivity.endCallWithState(NewChatActivity.this, 13);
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
	      applySpeakerState(true);
	      SoundPlayer.play(this, R.raw.ring, true);
	    }
	  }
	
	public final void stopRing()
	  {
		if(vibrator != null) {
			vibrator.cancel();
		}
	    SoundPlayer.stop();
	  }

	// 点亮屏幕并允许在锁屏上显示
	private void wakeScreen() {
		getWindow().addFlags(6815872);
		wakeLock2.acquire(5000L);
	}

    public final void postToHandler(int what, Object data) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        uiHandler.sendMessage(msg);
    }

    public final void resetCallScreen() {
        waveTipText.clearAnimation();
        waveTipText.setVisibility(View.GONE);

        SelectTopicAcivity.releaseResources();
        DorrerelInterface.stopVoice();
        SoundPlayer.stop();
        setCallUiVisible(true);
        isAnswered = false;
        Animation an = avatarImage.getAnimation();
        if (an != null) {
            AppLogs.logWarnWithTag("", "an is null" + (an == null));
            an.setAnimationListener(null);
            an.cancel();
        }

        avatarImage.clearAnimation();
        avatarImage.setVisibility(View.GONE);
        callButton.setText("");
        callButton.setBackgroundResource(R.drawable.call_button_bg);
        recordButton.setImageResource(R.drawable.chat_record_bg);
        recordButton.setOnTouchListener(touchListener);
        recordButton.setOnClickListener(null);
        dialPanel.setVisibility(View.VISIBLE);
        answerCallLayout.setVisibility(View.VISIBLE);
        dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end);
        answerCallLayout.setBackgroundResource(R.drawable.ms_lt_call_answer);
        callUserHeadLayout.setVisibility(View.VISIBLE);
        callUserHeadLayout.layout(callUserHeadLayout.getLeft(), callPanel.getHeight() / 2
                - callUserHeadLayout.getHeight() / 2, callUserHeadLayout.getRight(),
                callPanel.getHeight() / 2 + callUserHeadLayout.getHeight() / 2);
        callPanel.setVisibility(View.GONE);
        answerPanel.setVisibility(View.GONE);
        callButton.setOnClickListener(this);
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
        if (pingTask != null) {
            pingTask.cancel();
        }
        stopRing();
        messageDao.updateState(currentMsgId, 15);
        messageDao.updateBody(currentMsgId, bodyText.getText().toString());
        chatAdapter.findMessage(currentMsgId).setBody(bodyText.getText().toString());
        bodyText.postDelayed(new Runnable() {
            @Override
            public final void run() {
                bodyText.setText("");
                statusText.setText("");
                toolPanel.setVisibility(View.GONE);
                speakerToggle2.setVisibility(View.GONE);
                muteToggle.setVisibility(View.GONE);

            }
        }, 500);
        chatAdapter.findMessage(currentMsgId).setState(15);
        AppEventHub.getInstance().disconnect();
        currentMsgId = "";
        chatAdapter.notifyDataSetChanged();
        if (callMode == 1) {
            waveTipText.clearAnimation();
            waveTipText.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        } else {
            showCallButton();
        }

        Intent it2 = new Intent("com.evnelix.msg.refresh.chat.list");
        sendBroadcast(it2);
        currentMessage = null;

        if (!SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                + "popoutCallPreventTip", false)) {
            long lastRefuseCallTime = SharePreferenceHelp.getInstance(ApplicationBase.instance).getLongValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                    + "lastRefuseCallTime");
            if (System.currentTimeMillis() - lastRefuseCallTime < 600000) {
                final CustomizeDialog2 dialoge = new CustomizeDialog2(NewChatActivity.this);
                dialoge.setTitle("你被打扰了吗?");
                dialoge.setMessageLeft("如果觉得被打扰了,你可以点击下方的“设置免打扰”前往开启免打扰功能.");
                dialoge.setCancelable(true);
                dialoge.setButtonTexts("", "", null);
                dialoge.configureButtons(CustomzieHelp.DialogType.ok_cancel,
                        new CustomizeDialog2.OnPickListener() {

                            @Override
                            public final void onPick(CustomzieHelp.DialogPick dl, CustomizeDialog2 thisDialogs) {
                                if (dl.equals(CustomzieHelp.DialogPick.ok)) {
                                    dialoge.dismiss();
                                } else if (dl.equals(CustomzieHelp.DialogPick.cancel)) {
                                    Intent intent = new Intent(NewChatActivity.this,
                                            SetNotDisturbActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                dialoge.show();
                SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                        + "popoutCallPreventTip", true);
            } else {
                SharePreferenceHelp.getInstance(ApplicationBase.instance).setLongValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                                + "lastRefuseCallTime",
                        System.currentTimeMillis());
            }
        }
        AppLogs.logWarnWithTag("", "fromMatch:" + friendLoaded);
        if (wakeLock2.isHeld()) {
            wakeLock2.release();
        }
        NotificationHelper.cancelNotification(123456789);
        speakerToggle2.setChecked(false);
        muteToggle.setChecked(false);
        micToggle.setChecked(true);
        speakerToggle.setChecked(false);
        DorrerelInterface.setMicMute(false);
        // 判断是否为随机匹配聊天
        boolean flag = CommonHelper.isAnyRType(callTopicId);
        // 如果是随机匹配电话，则跳转到匹配页面
        if (flag) {
            if (SharedPrefsHelper.getString("selecedTopicName", "").length() > 0) {
                ChatMatchingActivity.topicSelected = true;
            } else {
                ChatMatchingActivity.topicSelected = false;
            }
            ActivityLauncher.openChatMatching(this);
            finish();
        }
        cancelHintView.setText("");
        isSwapped = false;
        cameraReady = false;
        PjCamera.isopencamraError = false;
        bottomLayout.setVisibility(View.VISIBLE);
        // 让listview定位到底部
        messageListView.postDelayed(new Runnable() {

            @Override
            public final void run() {
                scrollToBottom();
            }
        }, 200);
        pendingCount = 0;
    }

    final void restoreFromMatch() {
        if (friendLoaded) {
            friendLoaded = false;
            if (callMode == 1) {
                waveTipText.clearAnimation();
                waveTipText.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);
            } else {
                showCallButton();
            }

        }
    }

    public static void hangUpCall() {
        DorrerelInterface.endCall();
    }

    public final void finishCallWithSave() {

        waveTipText.clearAnimation();
        waveTipText.setVisibility(View.GONE);
        SelectTopicAcivity.releaseResources();
        DorrerelInterface.stopVoice();
        SoundPlayer.stop();
        setCallUiVisible(true);
        isAnswered = false;

        AppLogs.logWarnWithTag("", "waitToFinish2()");
        Animation an = avatarImage.getAnimation();
        if (an != null) {
            AppLogs.logWarnWithTag("", "an is null" + (an == null));
            an.setAnimationListener(null);
            an.cancel();
        }

        avatarImage.clearAnimation();
        avatarImage.setVisibility(View.GONE);
        callButton.setBackgroundResource(R.drawable.call_button_bg);
        callButton.setText("");
        recordButton.setImageResource(R.drawable.chat_record_bg);
        recordButton.setOnTouchListener(touchListener);
        recordButton.setOnClickListener(null);
        dialPanel.setVisibility(View.VISIBLE);
        answerCallLayout.setVisibility(View.VISIBLE);
        dialPanel.setBackgroundResource(R.drawable.ms_lt_call_end);
        answerCallLayout.setBackgroundResource(R.drawable.ms_lt_call_answer);
        callUserHeadLayout.setVisibility(View.VISIBLE);
        callUserHeadLayout.layout(callUserHeadLayout.getLeft(), callPanel.getHeight() / 2
                - callUserHeadLayout.getHeight() / 2, callUserHeadLayout.getRight(),
                callPanel.getHeight() / 2 + callUserHeadLayout.getHeight() / 2);
        callPanel.setVisibility(View.GONE);
        answerPanel.setVisibility(View.GONE);
        callButton.setOnClickListener(this);
        messageDao.updateBody(currentMsgId, bodyText.getText().toString());
        if (currentMessage != null) {
            currentMessage.setBody(bodyText.getText().toString());
        }
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
        if (pingTask != null) {
            pingTask.cancel();
        }
        stopRing();
        bodyText.postDelayed(new Runnable() {
            @Override
            public final void run() {
                bodyText.setText("");
                statusText.setText("");
                toolPanel.setVisibility(View.GONE);
                speakerToggle2.setVisibility(View.GONE);
                muteToggle.setVisibility(View.GONE);
            }
        }, 500);
        if (currentMessage != null) {
            if (messageDao.findMessage(currentMsgId) != null && messageDao.findMessage(currentMsgId).getState() == 14) {
                messageDao.updateStateAndFileLength(currentMsgId, 16, (System.currentTimeMillis() - currentMessage.getCreateTime()) / 1000);
                currentMessage.setState(16);
            }
            currentMessage.setFileLength((System.currentTimeMillis() - currentMessage.getCreateTime()) / 1000);
            currentMessage.setCreateTime(System.currentTimeMillis());
            chatAdapter.getMessages().add(currentMessage);
            messageDao.resendMessage(currentMsgId);
        }
        AppEventHub.getInstance().disconnect();
        currentMsgId = "";
        chatAdapter.notifyDataSetChanged();
        dispatchCallCode(30);
        if (callMode == 1) {
            waveTipText.clearAnimation();
            waveTipText.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        } else {
            showCallButton();
        }
        NotificationHelper.cancelNotification(123456789);
        Intent it2 = new Intent("com.evnelix.msg.refresh.chat.list");
        sendBroadcast(it2);
        if (currentMessage != null && currentMessage.getFileLength() >= (60 * 1)) {
            ChatMessage message = new ChatMessage();
            message.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                    + String.valueOf(System.currentTimeMillis()));
            message.setCommType(8);
            AppLogs.logWarnWithTag("", "error 2");
            message.setState(6);
            message.setFromUserid(chatUserId);
            message.setToUserid(currentUserId);
            message.setMsgSendType("receiver");
            message.setAck(0);
            message.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"liaoba://giftshop?userid="
                    + chatUserId + "");
            messageDao.insertMessage(message);
            chatAdapter.getMessages().add(message);
            chatAdapter.notifyDataSetChanged();
        }

        if (wakeLock2.isHeld()) {
            wakeLock2.release();
        }
        NotificationHelper.cancelNotification(123456789);
        speakerToggle2.setChecked(false);
        muteToggle.setChecked(false);
        micToggle.setChecked(true);
        speakerToggle.setChecked(false);
        DorrerelInterface.setMicMute(false);
        // 判断是否为随机匹配聊天
        if (friendLoaded) {
            boolean flag = CommonHelper.isRType(callTopicId);
            // 如果是随机匹配电话，则跳转到匹配页面
            if (flag) {
                if (currentMessage != null && currentMessage.getFileLength() > 0
                        && !hangingUp) {
                    ActivityLauncher.openEvaluate(this, chatUserId,
                            SharedPrefsHelper.getString("selecedTopicName", ""),
                            currentMessage.getBody());
                }
            } else {
                ChatMatchingActivity.topicSelected = false;
                ActivityLauncher.openChatMatching(this);
            }
            finish();
        }
        currentMessage = null;
        cancelHintView.setText("");
        if (callType == 1) {
            localVideoContainer.setVisibility(View.GONE);
            localVideoChatPanel.setVisibility(View.GONE);
            localVideoView.setVisibility(View.GONE);
        }
        isSwapped = false;
        cameraReady = false;
        PjCamera.isopencamraError = false;
        bottomLayout.setVisibility(View.VISIBLE);
        // 让listview定位到底部
        messageListView.postDelayed(new Runnable() {

            @Override
            public final void run() {
                scrollToBottom();
            }
        }, 200);
        pendingCount = 0;
    }

    public final void endCallWithState(final int state) {
        waveTipText.clearAnimation();
        waveTipText.setVisibility(View.GONE);

        SelectTopicAcivity.releaseResources();
        DorrerelInterface.stopVoice();
        SoundPlayer.stop();
        setCallUiVisible(true);
        isAnswered = false;
        Animation an = avatarImage.getAnimation();
        if (an != null) {
            an.setAnimationListener(null);
            an.cancel();
        }
        avatarImage.clearAnimation();
        avatarImage.setVisibility(View.GONE);
        callButton.setOnClickListener(this);
        if (currentMessage != null) {
            messageDao.updateBody(currentMsgId, bodyText.getText().toString());
            currentMessage.setBody(bodyText.getText().toString());
        }
        callButton.setText("");
        callButton.setBackgroundResource(R.drawable.call_button_bg);
        recordButton.setImageResource(R.drawable.chat_record_bg);
        recordButton.setOnTouchListener(touchListener);
        recordButton.setOnClickListener(null);
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
        if (pingTask != null) {
            pingTask.cancel();
        }
        bodyText.postDelayed(new Runnable() {
            @Override
            public final void run() {
                bodyText.setText("");
                statusText.setText("");
                toolPanel.setVisibility(View.GONE);
                speakerToggle2.setVisibility(View.GONE);
                muteToggle.setVisibility(View.GONE);
            }
        }, 500);

        if (currentMessage != null) {
            if (messageDao.findMessage(currentMsgId).getState() == 14) {
                messageDao.updateStateAndFileLength(currentMsgId, state,
                        (System.currentTimeMillis() - currentMessage.getCreateTime()) / 1000);
            }
            currentMessage.setFileLength((System.currentTimeMillis() - currentMessage
                    .getCreateTime()) / 1000);
            currentMessage.setState(state);
            currentMessage.setCreateTime(System.currentTimeMillis());
            chatAdapter.getMessages().add(currentMessage);
            messageDao.resendMessage(currentMsgId);
        } else {
            chatAdapter.findMessage(currentMsgId).setState(state);
            messageDao.updateState(currentMsgId, state);
        }
        AppEventHub.getInstance().disconnect();
        currentMsgId = "";
        chatAdapter.notifyDataSetChanged();
        if (callMode == 1) {
            waveTipText.clearAnimation();
            waveTipText.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        } else {
            showCallButton();
        }
        if (state == 17
                || state == 18
                || state == 13
                || state == 20) {
            dispatchCallCode(32);
        }
        Intent it2 = new Intent("com.evnelix.msg.refresh.chat.list");
        sendBroadcast(it2);
        if (currentMessage != null && currentMessage.getFileLength() >= (60 * 1)) {
            ChatMessage message = new ChatMessage();
            message.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
                    + String.valueOf(System.currentTimeMillis()));
            message.setCommType(8);
            AppLogs.logWarnWithTag("", "error 3");
            message.setState(6);
            message.setFromUserid(chatUserId);
            message.setToUserid(currentUserId);
            message.setMsgSendType("receiver");
            message.setAck(0);
            message.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"liaoba://giftshop?userid="
                    + chatUserId + "");
            messageDao.insertMessage(message);
            chatAdapter.getMessages().add(message);
            chatAdapter.notifyDataSetChanged();
        }

        AppLogs.logWarnWithTag("", "fromMatch:" + friendLoaded);
        if (wakeLock2.isHeld()) {
            wakeLock2.release();
        }
        NotificationHelper.cancelNotification(123456789);
        speakerToggle2.setChecked(false);
        micToggle.setChecked(true);
        speakerToggle.setChecked(false);
        muteToggle.setChecked(false);
        DorrerelInterface.setMicMute(false);
        // 判断是否为随机匹配聊天
        if (friendLoaded) {
            boolean flag = CommonHelper.isR2Type(callTopicId);
            // 如果是随机匹配电话，则跳转到匹配页面
            if (flag) {
                if (currentMessage != null && currentMessage.getFileLength() > 0
                        && !hangingUp) {
                    ActivityLauncher.openEvaluate(this, chatUserId,
                            SharedPrefsHelper.getString("selecedTopicName", ""),
                            currentMessage.getBody());
                }
            } else {
                ChatMatchingActivity.topicSelected = false;
                ActivityLauncher.openChatMatching(this);
            }
            finish();
        } else {
            if (currentMessage != null && currentMessage.getFileLength() > 0
                    && !hangingUp) {
                ActivityLauncher.openEvaluate(this, chatUserId, "", currentMessage.getBody());
            }
        }
        currentMessage = null;
        cancelHintView.setText("");
        if (callType == 1) {
            localVideoContainer.setVisibility(View.GONE);
            localVideoChatPanel.setVisibility(View.GONE);
            localVideoView.setVisibility(View.GONE);
        }
        isSwapped = false;
        cameraReady = false;
        PjCamera.isopencamraError = false;
        bottomLayout.setVisibility(View.VISIBLE);
        // 让listview定位到底部
        messageListView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                scrollToBottom();
            }
        }, 200);
        pendingCount = 0;
    }

    public final void answerCall(int result) {
        DorrerelInterface.answerCall(result, callType);
    }

    public final void startPingTimer() {
        toolPanel.setVisibility(View.VISIBLE);
        latencyProbe = new TimeCounter();
        callTimeoutTimer = new Timer("call_ping");
        pingTask = new TimerTask() {
            @Override
            public final void run() {
                try {
                    postToHandler(1, latencyProbe.tick());
                } catch (Exception e) {
                    try {
                        if (callTimeoutTimer != null) {
                            callTimeoutTimer.cancel();
                            pingTask.cancel();
                            callTimeoutTimer = null;
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        };

        callTimeoutTimer.schedule(pingTask, 0, 1000);
    }

    public static NewChatActivity getInstance() {
        return instance;
    }

    /**
     * Hold-to-talk pressed: shows the recording overlay with its wave and starts recording.
     */
    private void showRecordOverlay() {
        NewChatActivity.showWaveLayout(this);
        bottomLayout2.startAnimation(fromBottomAnimation);
        recordTimeText.setText(formatTime(0));
        recordHintText.setText(R.string.chating_recording_text4);
        recordDuration = 0L;
        voiceRecorder.startRecording();
    }

    /**
     * Shows the call bar (timer and call button) and keeps the last row visible.
     */
    private void showCallViews() {
        callTimeLayout.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.VISIBLE);
        scrollToBottom();
    }

    /**
     * True when a call ends: the chat input bar comes back and the call bar goes; false while a
     * call holds the screen.
     */
    private void setCallUiVisible(boolean chatVisible) {
        bottomBoxLayout.setVisibility(chatVisible ? View.VISIBLE : View.GONE);
        callTimeLayout.setVisibility(chatVisible ? View.GONE : View.VISIBLE);
        cancelHintView.setVisibility(chatVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Call timed out: the callee timeout and the call start time are cleared.
     */
    static void resetCallState() {
        callStartTime = 0L;
        if (instance != null) {
            instance.uiHandler.removeMessages(12);
        }
    }

    /**
     * After resuming during a call, speaker and microphone are set again from the toggles.
     */
    private void refreshCallState() {
        NewChatActivity.applySpeakerState(speakerToggle2.isChecked());
        DorrerelInterface.setMicMute(muteToggle.isChecked());
    }

    /**
     * The incoming call is announced in the notification bar, so the user can come back to it.
     */
    private void onIncomingCallShown() {
        callStartTime = System.currentTimeMillis();
        NotificationHelper.showCallNotification(callUserHeadTypeTipPrimary.getText().toString(),
                rawAvatar, chatUserId);
    }

    /**
     * The callee side times out on its own (uiHandler 12) when the call is not answered within
     * a minute.
     */
    private void checkCallState() {
        uiHandler.removeMessages(12);
        uiHandler.sendEmptyMessageDelayed(12, 60000L);
    }

    /**
     * Answered by dragging the head down: the callee timeout and the ringing stop.
     */
    private void onCallConnected() {
        isAnswered = true;
        uiHandler.removeMessages(12);
        stopRing();
        initCallUi();
    }

    /**
     * Back to normal audio routing after a call changed the mode.
     */
    private void resetAudioMode() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * A voice message starts playing: the screen stays on while it plays.
     */
    private void prepareVoicePlayback() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Voice playback ended or was stopped.
     */
    private void finishVoicePlayback() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Leaving the screen stops a playing voice message and gives the audio focus back.
     */
    private void releaseAudio() {
        if (isBusy) {
            stopVoice();
            isBusy = false;
            if (chatAdapter != null) {
                chatAdapter.playingPosition = -1;
                chatAdapter.resetPlayback();
            }
            AppEventHub.getInstance().abandonAudioFocus();
            finishVoicePlayback();
        }
    }

    /**
     * Screen closing: ringing stops and, when endCall is set, a call still running is ended.
     */
    private void finishCall(boolean endCall) {
        stopRing();
        if (endCall && !ConstellationUtils.isBlank(currentMsgId)) {
            DorrerelInterface.endCall();
        }
    }

    /**
     * While a phone call holds the audio, hold-to-talk is switched off.
     */
    static void showWaveBar(boolean show) {
        if (instance != null && instance.recordButton != null) {
            instance.canSendVoice = show;
            instance.recordButton.setEnabled(show);
        }
    }

    /**
     * Adds a message to the open chat (SipMessageHandler tips), as the ADD_MESSAGE broadcast does.
     */
    public final void addChatMessage(ChatMessage chatMessage) {
        chatAdapter.getMessages().add(chatMessage);
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

	private void sendCommMessage(String context, int type, String fileName,
			long fileSize) {
		String username = "";
		if (ApplicationBase.userInfo != null) {
			username = ApplicationBase.userInfo.getNickname();
		}
		if (!ConstellationUtils.isBlank(currentUserId)) {
			String msgID = currentUserId + String.valueOf(System.currentTimeMillis());

			if (type == 0) {
				if (!ConstellationUtils.isBlank(context)) {
					ChatMessage chatMessage = ChatMessageHelper.createChatMessage(currentUserId,
							chatUserId,
							username, msgID, context, type, fileName,
							fileSize, 0, "send");
					
					resendMessage(chatMessage, false);
				}
			} else if (type == 14) {
				if (!ConstellationUtils.isBlank(context)) {
					AppLogs.logWarnWithTag("zhaopei", "小游戏1:" + context);
					String mid;
					if (context.contains("掷骰子")) {
						mid = (random.nextInt(6) + 1) + "";
						ChatMessage chatMessage = ChatMessageHelper.createChatMessage(
								currentUserId, chatUserId, username,
								msgID, mid,
								type,
								fileName, 1, 0, "send");
						resendMessage(chatMessage, false);
					}
					else if (context.contains("剪刀石头布")) {
						mid = (random.nextInt(3) + 1) + "";
						ChatMessage chatMessage = ChatMessageHelper.createChatMessage(
								currentUserId, chatUserId, username,
								msgID, mid,
								type,
								fileName, 2, 0, "send");
						resendMessage(chatMessage, false);
					}
				}
			} else if ((type == 7) || (type == 11)) {

				if (!ConstellationUtils.isBlank(context)) {
					ChatMessage chatMessage = ChatMessageHelper.createChatMessage(currentUserId,
							chatUserId,
							username, msgID, context, type, fileName,
							fileSize, 0, "send");
					resendMessage(chatMessage, false);
				}
			} else {
				ChatMessage chatMessage = ChatMessageHelper.createChatMessage(currentUserId, chatUserId,
						username, msgID, context, type, fileName, fileSize,
						0, "send");
				// 保存小视频缩略图
				if (chatMessage.getCommType() == 10) {
					Bitmap videoFrame = VideoFrameUtils.getVideoFrame(chatMessage.getLocalFileName());
					String localSmallVideoId = chatMessage.getMsgID();
					Bitmap smaillBitmap = Bitmap.createScaledBitmap(
							videoFrame, 500, 375, false);
					String fileName4 = StoragePaths.audioDir + "/";
					File smaillFile = new File(fileName4, localSmallVideoId
							+ "localSmallVideo.bmp");
					try {
						FileOutputStream smallStream = new FileOutputStream(smaillFile);
						smaillBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								smallStream);
						smallStream.flush();
						smallStream.close();
					} catch (Exception e) {
					}
				}
				resendMessage(chatMessage, false);
			}
		}
	}

	public final void scrollToBottom() {
		if (chatAdapter.getCount() > 0) {
			messageListView.setSelection(chatAdapter.getCount() - 1);
		}
		messageListView.setSelection(messageListView.getBottom());
	}

	/**
	 * 发送广播，保存会话列表
	 * 
	 * @param chatMessage
	 * @param isres
	 *            false 为首次发送，true 为重发（只更新状态）
	 */
	private void resendMessage(final ChatMessage chatMessage,
			boolean isres) {
		if (chatMessage.getCommType() == 5) {
			if (System.currentTimeMillis() - lastFlowerTime <= 2500) {
				AppLogs.logWarnWithTag("zhaopei", "阻止重复送花一次");
				return;
			}
			lastFlowerTime = System.currentTimeMillis();
		}

		if (!isres) {
			if (chatMessage != null) {
				chatAdapter.getMessages().add(chatMessage);
				chatAdapter.notifyDataSetChanged();
				scrollToBottom();
			}
			messageDao.insertMessage(chatMessage);
		} else {
			messageDao
					.updateState(chatMessage.getMsgID(), chatMessage.getState());
		}

		// 更新最近会话列表数据
		RecentMessage recentMessage = new RecentMessage();
		recentMessage.setMsgID(chatMessage.getMsgID());
		recentMessage.setMessage(chatMessage.getBody());
		recentMessage.setUserid(chatUserId);
		recentMessage.setNewNum(0);
		if (distanceText2 == null) {
			distanceText2 = "0.0";
		}
		recentMessage.setDistance(ConstellationUtils.safeParseDouble(distanceText2.replace(
				">", "").replace("<", "").replaceAll("km", "")));
		recentMessage.setCreateTime(chatMessage.getCreateTime());
		recentMessage.setCommType(chatMessage.getCommType());
		getRecentMessageDao().save(recentMessage);

		Intent intent = new Intent("com.evnelix.msg.refresh.chat.list");
		sendBroadcast(intent);
		AppLogs.logWarnWithTag("zhaopei",
				"发出去的消息类型:" + chatMessage.getCommType());
		
          //文本消息
		if (chatMessage.getCommType() == 0) {
			ChatMessageHelper.sendTypedMessage("Text",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "Text"),
					chatUserId);
		}
           //小游戏
		if (chatMessage.getCommType() == 14) {
			ChatMessageHelper.sendTypedMessage("SmallGame",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "SmallGame"),
					chatUserId);
		}

          //长文本
		if (chatMessage.getCommType() == 7) {
			ChatMessageHelper.sendTypedMessage("LongText",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "LongText"),
					chatUserId);
		}
           //真心话
		if (chatMessage.getCommType() == 11) {
			ChatMessageHelper.sendTypedMessage("SincereWords",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "SincereWords"),
					chatUserId);
		}

         //送花
		if (chatMessage.getCommType() == 5) {
			ChatMessageHelper.sendTypedMessage("flower",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "flower"),
					chatUserId);

		}

		// 发送视频文件
		if (chatMessage.getCommType() == 10) {
			Intent intent3 = new Intent(NewChatActivity.this,
					MessageFileUploadService.class);
			intent3.putExtra("msgId", chatMessage.getMsgID());
			intent3.putExtra("filePath", chatMessage.getLocalFileName());
			startService(intent3);
		} else if ((chatMessage.getCommType() != 0) // 文本
				&& ((chatMessage.getCommType() != 14)) // 小游戏消息
				&& ((chatMessage.getCommType() != 7)) // 长文本
				&& ((chatMessage.getCommType() != 3))
				&& ((chatMessage.getCommType() != 4))
				&& ((chatMessage.getCommType() != 5))  //送花
				&& ((chatMessage.getCommType() != 6))
				&& ((chatMessage.getCommType() != 11))) // 真心话

		{
			ChatRequestWithDaoTask task = new ChatRequestWithDaoTask(
					new ResultListener() {
						@Override
						public final void onResultWithArgs(int type, Object messKey,
								Object result, Object flag) { 
						}

						@Override
						public final void onResult(int type, Object result) {
							switch (type) {
							case 1:
								HttpHelper.HttpResult res = (HttpHelper.HttpResult) result;
								if ((res != null) && (res.statusCode == 200)) {
									JSONObject json = OperateJson
											.ReadJsonString(res
													.content, false);
									if (json != null) {
										int error = ConstellationUtils
												.safeParseInt(OperateJson.getString(
														json,
														"errno"));
										String errorMsg = "";
										if (json.has("content")) {
											errorMsg = OperateJson
													.getString(
															json,
															"content");
										}

										// 是否能继续重试
										int isResend = -1;
										if (json.has("is_resend")) {
											isResend = ConstellationUtils
													.safeParseInt(OperateJson.getString(
															json,
															"is_resend"));
										}

										if (error == 0) {
											AppLogs.logWarnWithTag("zhaopei",
													"消息已上传成功");
											String mid = "";
											try {
												mid = json.getString("mid");
											} catch (JSONException e) {
											}

											chatMessage.setBody(mid);
											chatMessage
													.setPace(// 文件消息上传完成时，进度置为100
													"100");
											chatMessage
													.setState(// 文件上传成功，表示消息状态为已发送成功
													1);
											// The upload task wrote state 4 before uploading; the
											// stored row gets the success too.
											if (messageDao != null) {
												messageDao.updateState(chatMessage.getMsgID(), 1);
											}

											String messageType = "Image";
											if (chatMessage.getCommType() == 1) {		
												messageType = "Image";
											}
											if (chatMessage.getCommType() == 10) {
												messageType = "Video";
											} else if (chatMessage
													.getCommType() == 9) {
												messageType = "PrivateImage";
											}
											else if (chatMessage
													.getCommType() == 2) {
												messageType = "Sound";
											}
											 else if (chatMessage.getCommType() == 5) {
												messageType = "flower";
											}
											// 不是文本消息，发送的消息中body为上传获得的mid
											String jsonObject = ChatMessageHelper.buildClientMessageJson(
													chatMessage, messageType);
											ChatMessageHelper.sendTypedMessage(messageType, jsonObject,
													chatUserId);
										} else {// 发送失败
											if (isResend != 0) { // 重试
												chatMessage.setPace("0");
												chatMessage
														.setState(4);
												if (messageDao != null) {
													messageDao
															.updateState(
																	chatMessage
																			.getMsgID(),
																	4);
												}
											} else {
												// 不重试
												chatMessage.setPace("0");
												chatMessage
														.setState(44);// 表示上传失败

												ChatMessage message = new ChatMessage();
												String mid = SharePreferenceHelp
														.getInstance(
																ApplicationBase.instance)
														.getStringValue(
																"userid")
														+ String.valueOf(System
																.currentTimeMillis());
												message.setMsgID(mid);
												message.setCommType(8);
												message.setState(6);
												message.setFromUserid(chatUserId);
												message.setToUserid(currentUserId);

												message.setMsgSendType("receiver");
												message.setAck(0);
												message.setBody(errorMsg);// 错误提示内容
												messageDao
														.insertMessage(message);
												chatAdapter.getMessages().add(
														message);

												if (messageDao != null) {
													messageDao
															.updateState(
																	chatMessage
																			.getMsgID(),
																	44);// 上传失败
												}
											}
										}
									}
								} else {

									chatMessage.setPace("0");
									chatMessage
											.setState(4);
									if (messageDao != null) {
										messageDao
												.updateState(
														chatMessage.getMsgID(),
														4);
									}
								}

								chatAdapter.notifyDataSetChanged();

								return;
							}
						}
					});
			String fileType = "";
			if (chatMessage.getCommType() == 1) { // img
				fileType = "image";
			} else if (chatMessage.getCommType() == 2) { // audio
				fileType = "sound";
			}
			
			// 上传文件
			task.execute(new String[] { chatMessage.getLocalFileName(),
					fileType, chatMessage.getMsgID() });
		}
	}

	public final void stopVoice() {
		voiceRecorder.stopPlayback();
	}



	public static String formatTime(long msec) {
		if (msec < 10) {
			return "0:0" + msec;
		} else if (msec < 60) {
			return "0:" + msec;
		}
		return "1:00";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			if (userInfo == null) {
				DialogUtil.showToast(this, null, "呼叫失败,请检查网络", 0);
				break;
			}
			if (userInfo.getCheck_video().equals("1")
					&& userInfo.getCheck_voice().equals("1")) {
				openVideoAudioSelect(v);
				break;
			}
			if (!userInfo.getCheck_voice().equals("1")
					&& !userInfo.getCheck_video().equals("1")) {
				Toast.makeText(this, "对方暂时不想进行音视频通话", Toast.LENGTH_LONG)
						.show();
			}
			if (userInfo.getCheck_video().equals("1")) {
				startCall2(true);
			}
			if (userInfo.getCheck_voice().equals("1")) {
				startCall2(false);
			}
			break;
		case R.id.btn_mute:
			if (muteToggle.isChecked()) {
				DorrerelInterface.setMicMute(true);
			} else {
				DorrerelInterface.setMicMute(false);
			}
			break;
		case R.id.video_zuixiaohua_btn:
			bottomLayout.setVisibility(View.VISIBLE);
			toolPanel.setVisibility(View.VISIBLE);
			if (pendingCount == 0) {
				localVideoContainer.removeView(remoteVideoView);
				localVideoChatPanel.removeView(localVideoView);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						DisplayUtils.dpToPx(this, 85),
						DisplayUtils.dpToPx(this, 151));
				if (localVideoView.getParent() != null) {
					localVideoContainer.removeView(localVideoView);
					localVideoChatPanel.removeView(localVideoView);
				}
				localVideoContainer.addView(localVideoView, 0, layoutParams);
				localVideoView.setZOrderOnTop(false);
				localVideoView.setZOrderMediaOverlay(false);

				if (remoteVideoView.getParent() != null) {
					localVideoContainer.removeView(remoteVideoView);
					localVideoChatPanel.removeView(remoteVideoView);
				}
				localVideoChatPanel.addView(remoteVideoView, 0, layoutParams2);
				remoteVideoView.setZOrderOnTop(true);
				remoteVideoView.setZOrderMediaOverlay(true);
				pendingCount = 1;
			} else {
				localVideoContainer.removeView(localVideoView);
				localVideoChatPanel.removeView(remoteVideoView);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						DisplayUtils.dpToPx(this, 85),
						DisplayUtils.dpToPx(this, 151));
				if (remoteVideoView.getParent() != null) {
					localVideoContainer.removeView(remoteVideoView);
					localVideoChatPanel.removeView(remoteVideoView);
				}
				localVideoContainer.addView(remoteVideoView, 0, layoutParams);
				remoteVideoView.setZOrderOnTop(false);
				remoteVideoView.setZOrderMediaOverlay(false);

				if (localVideoView.getParent() != null) {
					localVideoContainer.removeView(localVideoView);
					localVideoChatPanel.removeView(localVideoView);
				}
				localVideoChatPanel.addView(localVideoView, 0, layoutParams2);
				localVideoView.setZOrderOnTop(true);
				localVideoView.setZOrderMediaOverlay(true);
				localVideoView.setClickable(false);
				pendingCount = 0;
			}
			break;
		case R.id.btn_speakon:
			applySpeakerState(speakerToggle2.isChecked());
			break;
		case R.id.video_chat_speakon:
			applySpeakerState(micToggle.isChecked());
			break;
		case R.id.video_qianhou_btn:
			if (cameraIndex == 0) {
				cameraIndex = 1;
			} else {
				cameraIndex = 0;
			}
			SipManager.getInstance().getPjSipHelper()
					.switchCamera(cameraIndex);
			break;
		case R.id.video_chat_mute:
			if (speakerToggle.isChecked()) {
				DorrerelInterface.setMicMute(true);
			} else {
				DorrerelInterface.setMicMute(false);
			}
			break;
		case R.id.video_gift_btn:
			Intent intentxx = new Intent(NewChatActivity.this,
					GiftShopActivity.class);
			intentxx.putExtra("userId", chatUserId);
			intentxx.putExtra("index", 1);
			startActivity(intentxx);
			break;
		case R.id.localVideo:
			if (localVideoContainer.getVisibility() == 0) {
				if (!isSwapped.booleanValue()) {
					SipManager.getInstance().getPjSipHelper().hideLocalVideo();
					SipManager.getInstance().getPjSipHelper().hideRemoteVideo();
					SipManager
							.getInstance()
							.getPjSipHelper()
							.showLocalVideo(
									remoteVideoView.getHolder().getSurface());
					SipManager
							.getInstance()
							.getPjSipHelper()
							.showRemoteVideo(
									localVideoView.getHolder().getSurface());
				} else {
					SipManager.getInstance().getPjSipHelper().hideLocalVideo();
					SipManager.getInstance().getPjSipHelper().hideRemoteVideo();
					SipManager
							.getInstance()
							.getPjSipHelper()
							.showLocalVideo(
									localVideoView.getHolder().getSurface());
					SipManager
							.getInstance()
							.getPjSipHelper()
							.showRemoteVideo(
									remoteVideoView.getHolder().getSurface());
				}
				isSwapped = Boolean.valueOf(!isSwapped.booleanValue());
			} else {
				isSwapped = Boolean.valueOf(false);
				localVideoContainer.setVisibility(0);
				SipManager.getInstance().getPjSipHelper().hideLocalVideo();
				SipManager.getInstance().getPjSipHelper().hideRemoteVideo();
				SipManager.getInstance().getPjSipHelper()
						.showLocalVideo(localVideoView.getHolder().getSurface());
				SipManager
						.getInstance()
						.getPjSipHelper()
						.showRemoteVideo(
								remoteVideoView.getHolder().getSurface());
			}
			break;
		case R.id.leftButton:
			waveTipText.clearAnimation();
			waveTipText.setVisibility(View.GONE);
			hideSoftKeyboard();
			finish();
			break;
		case R.id.backButton:
			initCallUi();
			break;
		case R.id.rightImage:
			ArrayList<DialogMenuItem> itemList = new ArrayList<DialogMenuItem>(
					6);
			itemList.clear();
			DialogMenuItem item1 = new DialogMenuItem(
					4, "查看资料");
			DialogMenuItem item2 = new DialogMenuItem(
					7, "清空聊天记录");
			DialogMenuItem item3 = new DialogMenuItem(
					5, "举报");
			DialogMenuItem item4 = new DialogMenuItem(
					6, "拉黑");

			itemList.add(item1);
			itemList.add(item2);
			itemList.add(item3);
			itemList.add(item4);

			if ((userInfo != null)) {
				if (ConstellationUtils.parseIntegerOrMinusOne(userInfo.getIsfollowed())
						.intValue() != 2) {
					if (ConstellationUtils.parseIntegerOrMinusOne(userInfo.getIsfollowed())
							.intValue() != 1) {
						DialogMenuItem item7 = new DialogMenuItem(8,
								"关注");
						itemList.add(item7);
					}
				}

			}

			MenuDialog menuDialog = new MenuDialog(this);
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.setItems(itemList);
			menuDialog
					.setItemListener(new MenuDialog.ItemSelectListener() {

						@Override
						public void onItemSelected(int selectedMenuId,
								MenuDialog selectedDialog) {
							switch (selectedMenuId) {
							case 6:
								new BlacklistAddTask(NewChatActivity.this).execute(new String[]{chatUserId});
								break;

							case 7:
								if (chatAdapter.getMessages().size() > 0) {
									ArrayList<DialogMenuItem> confirmList = new ArrayList<DialogMenuItem>(
											6);
									confirmList.clear();
									if (!ConstellationUtils.isBlank(currentUserId)) {
										DialogMenuItem item = new DialogMenuItem(
												0,
												"确定清空聊天记录");
										confirmList.add(item);
										MenuDialog confirmDialog = new MenuDialog(
												NewChatActivity.this);
										confirmDialog
												.setCanceledOnTouchOutside(true);
										confirmDialog.setItems(confirmList);
										confirmDialog
												.setItemListener(new MenuDialog.ItemSelectListener() {

													@Override
													public void onItemSelected(int selectedMenuId,
															MenuDialog selectedDialog) {
						ChatMessageDao messageDao = ChatMessageDao
								.getInstance(currentUserId);
						messageDao.deleteUserMessages(chatUserId);

						String mid = SharePreferenceHelp
								.getInstance(ApplicationBase.instance)
								.getStringValue("userid")
								+ String.valueOf(System.currentTimeMillis());

						ChatMessage chatMessage1 = new ChatMessage();
						chatMessage1.setMsgID(mid);
						chatMessage1.setFromUserid(chatUserId);
						chatMessage1.setToUserid(currentUserId);

						chatMessage1
								.setCommType(8);
						chatMessage1.setState(6);

						chatMessage1.setBody("新的聊天"); 

						messageDao.insertMessage(chatMessage1);

						getRecentMessageDao().delete(chatUserId);

						messageListView.setSelection(chatAdapter.loadChatRecords(0));
						

						Intent intent = new Intent("com.evnelix.msg.refresh.chat.list");
						sendBroadcast(intent);

						// clear unread message
						Intent intent2 = new Intent("com.evnelix.msg.refresh.chatmessage.count");
						sendBroadcast(intent2);
						
						ApplicationBase.instance.showToastMessage("已清空聊天记录！");
					}
				});
										confirmDialog.show();
									}
								} else {
									ApplicationBase.instance
											.showToastMessage("还没有聊天记录");
								}
								break;
							case 5:
								String reason = "";
								CharSequence[] items = new CharSequence[6];
								items[0] = "广告信息";
								items[1] = "非法信息";
								items[2] = "虚假信息";
								items[3] = "人身攻击";
								items[4] = "色情暴力";
								items[5] = "骚扰";
								// The order of reason must match the order of checkedItems.
								reason = "广告信息|非法信息|虚假信息|人身攻击|色情暴力|骚扰";
								final String uncheck = reason;
								final boolean[] checkedItems = new boolean[items.length];
								new AlertDialog.Builder(
										NewChatActivity.this)
										.setTitle("举报")
										.setMultiChoiceItems(
												items,
												null,
												new DialogInterface.OnMultiChoiceClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which, boolean isChecked) {
														checkedItems[which] = isChecked;
													}
												})
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) { 
														String reason = "";
														String[] arr = uncheck.split("\\|");

														for(int i = 0;i<checkedItems.length;i++){
															if(checkedItems[i]==true){
																if(reason.equals("")){
																	reason  = arr[i];
																}else{
																	reason = reason + "|" + arr[i];
																}
															}
														}
														
														new UserActionTask(NewChatActivity.this).execute(
																new String[]{chatUserId, "0", reason});

													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
								break;
							case 4:
								ActivityLauncher.openFriendDetail(NewChatActivity.this, chatUserId);
								break;
							case 8:
								ArrayList<DialogMenuItem> itemList2 = new ArrayList<DialogMenuItem>(
										6);
								itemList2.clear();
								if (!ConstellationUtils.isBlank(currentUserId)) {
									DialogMenuItem item5 = new DialogMenuItem(
											0, "关注");
									itemList2.add(item5);
									MenuDialog confirmDialog = new MenuDialog(
											NewChatActivity.this);
									confirmDialog
											.setCanceledOnTouchOutside(true);
									confirmDialog.setItems(itemList2);
									confirmDialog
											.setItemListener(new MenuDialog.ItemSelectListener() {

												@Override
												public void onItemSelected(int selectedMenuId,
														MenuDialog selectedDialog) {
													new FollowStatusTask(NewChatActivity.this).execute(new String[]{chatUserId});
												}
											});
									confirmDialog.show();
								}
								break;
							}
						}
					});
			menuDialog.show();
			break;
		case R.id.sendButton:
			sendCommMessage(FaceUtil.htmlToFaceText(inputEditText.getText()),
					7, "", 0);
			inputEditText.getText().clear();
			break;
		case R.id.btn_function:
			waveTipText.clearAnimation();
			waveTipText.setVisibility(View.GONE);
			showInputPanel(true);
			break;
		case R.id.giftICO:
			giftBadge.setVisibility(View.GONE);
			Intent intentxx2 = new Intent(NewChatActivity.this,
					GiftShopActivity.class); 
			intentxx2.putExtra("userId", chatUserId);
			intentxx2.putExtra("index", 1);
			startActivity(intentxx2);
			break;
		case R.id.imageViewActivity:
			if ((activityInfoPopup == null) || !activityInfoPopup.isShowing()) {
				openActivityInfoDialog(v);
			}
			break;

		default:
			break;

		}
	}

    public final void showFriendlyChange(float nums) {
        addFriendlyText.setText("+" + nums);
        addFriendlyText.setVisibility(View.VISIBLE);

        if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 100.0 && ConstellationUtils.safeParseDouble(userInfo.getFriendly()) < 1000.0) {
            addFriendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.friendly_color_100));
        } else if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 1000.0) {
            addFriendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.redTxt));
        } else {
            addFriendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.white));
        }

        Animation anim = AnimationUtils.loadAnimation(this, com.evnelix.R.anim.my_scale_action);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public final void onAnimationStart(Animation animation) {
                addFriendlyText.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                addFriendlyText.setVisibility(View.GONE);
                friendlyText.setText(ResourceUtils.getFormattedString(com.evnelix.R.string.chating_friendly_text,
                        String.valueOf(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) + nums)));
                userInfo.setFriendly(String.valueOf(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) + nums));

                if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 100.0 && ConstellationUtils.safeParseDouble(userInfo.getFriendly()) < 1000.0) {
                    SpannableStringBuilder style1 = new SpannableStringBuilder(friendlyText.getText().toString());
                    ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(com.evnelix.R.color.friendly_color_100));
                    style1.setSpan(Span, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    friendlyText.setText(style1);
                } else if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 1000.0) {
                    SpannableStringBuilder style1 = new SpannableStringBuilder(friendlyText.getText().toString());
                    ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(com.evnelix.R.color.redTxt));
                    style1.setSpan(Span, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    friendlyText.setText(style1);
                } else {
                    friendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.white));
                }
            }
        });

        addFriendlyText.startAnimation(anim);
    }

    /*
     * 有新消息的处理
     */
    @Override
    public final void onChatMessage(final ChatMessage chatMessage) {
        waveTipText.clearAnimation();
        waveTipText.setVisibility(View.GONE);

        boolean isScreenOn = powerManager.isScreenOn();
        UserSet m_userSet = UserSetDao.loadSettings(ApplicationBase.loginInfo.getUserid());
        if (m_userSet == null) {
            m_userSet = new UserSet();
        }
        if (isScreenOn && IICallService.backgroundState != 0) {
            // 发出提示声音
            if (m_userSet.m_system_sound == 0 && chatUserId.equals(chatMessage.getFromUserid())
                    && !Constants.m_pjSipHelper.isEngagedInCall()) {
                SoundPlayer.play(this, com.evnelix.R.raw.new_message, false);
            }
            // 震动
            if (m_userSet.m_shake == 1) {
                if (vibrator == null) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (vibrator != null
                        && SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("set2VibratorMode", false)) {
                    vibrator.vibrate(new long[]{0L, 1000L}, -1);
                }
            }
        }
        if (chatUserId.equals(chatMessage.getFromUserid())) {
            getRecentMessageDao().clearNewNum(chatUserId);
            if (distanceText2 == null) {
                distanceText2 = "0.0";
            }
            getRecentMessageDao().updateDistance(chatUserId, distanceText2.replace(">", "").replace("<", "").replaceAll("km", ""));
            Intent intent2 = new Intent("com.evnelix.msg.refresh.chat.list");
            sendBroadcast(intent2);
            sendBroadcast(new Intent("com.evnelix.msg.refresh.chatmessage.count"));
            // an unplayed gift is only played while this chat window is on top
            if (chatMessage.getCommType() == 6 && chatMessage.getLocalFileName().equals("unplay")
                    && ((ActivityManager.RunningTaskInfo) ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(1).get(0)).topActivity.getClassName().contains("NewChatActivity")) {
                chatMessage.setLocalFileName("played");
                messageDao.updateLocalFileName(chatMessage.getMsgID(), "played");
                Gift gift = GiftParser.parseGift(chatMessage.getBody());
                float tnums = ConstellationUtils.safeParseFloat(gift.getFriendly());
                if (tnums > 0.0F) {
                    if (giftDeferred) {
                        showFriendlyChange(tnums);
                        pendingFriendly = 0.0F;
                    } else {
                        pendingFriendly += tnums;
                    }
                }
                BroadcastSender.sendShowGiftAnimation(gift.getImage(), "" + chatMessage.getFileLength(), 2);
            }
            if (chatMessage.getCommType() == 2) {
                String downlaodUrl = ServerApi.getMessageUrl(chatMessage.getBody());
                chatMessage.setState(11);
                getMessageDao().updateState(chatMessage.getMsgID(), 11);
                FileDownloader downloader = new FileDownloader(downlaodUrl, new FileDownloader.DownloadListener() {

                    @Override
                    public final void onProgress(int progress) {

                    }

                    @Override
                    public final void onError() {
                        chatMessage.setState(4);
                        getMessageDao().updateState(chatMessage.getMsgID(), 4);
                        chatAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public final void onSuccess(String savePath) {
                        chatMessage.setState(5);
                        chatMessage.setLocalFileName(savePath);
                        getMessageDao().markFileReady(chatMessage.getMsgID(), savePath);
                        chatAdapter.notifyDataSetChanged();
                    }
                }, true);
                if (chatMessage.getCommType() == 2) {
                    downloader.setSavePath(StoragePaths.audioDir + "/" + chatMessage.getMsgID() + ".amr");
                }
                if (chatMessage.getCommType() == 10) {
                    downloader.setSavePath(StoragePaths.audioDir + "/" + chatMessage.getMsgID() + ".mp4");
                }
                downloader.start();
            } else if (chatMessage.getFromUserid().equals(chatUserId) && chatMessage.getCommType() != 9 && chatMessage.getCommType() != 10) {
                String JsonStr = ChatMessageHelper.buildReadMessageJson(chatMessage, currentUserId);
                if (IICallService.backgroundState == 1) {
                    ChatMessageHelper.sendPlainMessage("ReadMsg", JsonStr, chatUserId);
                    AppLogs.logWarnWithTag("chatdev", "error 6");
                    chatMessage.setState(6);
                }
                getMessageDao().updateState(chatMessage.getMsgID(), 6);
            }
            chatAdapter.getMessages().add(chatMessage);
            chatAdapter.notifyDataSetChanged();
            scrollToBottom();

            Intent intent = new Intent("com.evnelix.msg.refresh.chat.list.by.userid");
            intent.putExtra("userid", chatUserId);
            sendBroadcast(intent);
            if (chatMessage.getCommType() == 9) {
                String notice = ServerApi.getMessageUrl(chatMessage.getBody());
                ImageLoader.getInstance().loadImage(notice, avatarDisplayOptions, null);
            }
        }
    }

    @Override
    public final void onMessageStatusChanged(String fromUserid, String toUserid, String msgID, int status, int msgState) {
        super.onMessageStatusChanged(fromUserid, toUserid, msgID, status, msgState);
        if (chatAdapter.getMessages() != null && msgState != -1) {
            ChatMessage cm;
            for (Iterator<ChatMessage> iter = chatAdapter.getMessages().iterator(); iter.hasNext(); ) {
                cm = iter.next();

                if (!ConstellationUtils.isBlank(cm.getMsgID()) && cm.getMsgID().equals(msgID)) {
                    AppLogs.logWarnWithTag("chatdev", "error 1");
                    cm.setState(msgState);
                    chatAdapter.notifyDataSetChanged();
                    AppLogs.logWarnWithTag("chatdev", "getMessgeContact()实验终点");
                    break;
                }
            }
        }
    }

    @Override
    public final void onMessageRead(String messageId) {
        if (chatAdapter.getMessages() != null) {
            for (Iterator<ChatMessage> iter = chatAdapter.getMessages().iterator(); iter.hasNext(); ) {
                ChatMessage cm = iter.next();
                if (!ConstellationUtils.isBlank(cm.getMsgID()) && cm.getMsgID().equals(messageId)) {
                    if (cm.getCommType() == 10) {
                        cm.setState(6);
                        messageDao.updateState(cm.getMsgID(), 6);
                    }
                    cm.setAck(1);
                    cm.setAckTime(System.currentTimeMillis());
                    break;
                }
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResult(int taskID, Map<String, Object> data) {
        if (taskID == 3) {
            UserInfo info = (UserInfo) data.get("userInfo");
            if (info != null) {
                userInfo = info;

                loadPeerAvatar();
                //更新记录
                distanceText2 = info.getDistance();
                if (distanceText2 == null) {
                    distanceText2 = "0.0";
                }
                AppLogs.logWarnWithTag("chatdev", "distance:" + distanceText2);
                getRecentMessageDao().updateDistance(chatUserId, distanceText2.replace(">", "").replace("<", "").replaceAll("km", ""));
                Intent intent2 = new Intent("com.evnelix.msg.refresh.chat.list");
                sendBroadcast(intent2);
                if (ConstellationUtils.isNotBlank(userInfo.getFriendly())) {
                    friendlyText.setText(ResourceUtils.getFormattedString(com.evnelix.R.string.chating_friendly_text, userInfo.getFriendly()));
                    if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 100.0 && ConstellationUtils.safeParseDouble(userInfo.getFriendly()) < 1000.0) {
                        SpannableStringBuilder style1 = new SpannableStringBuilder(friendlyText.getText().toString());
                        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(com.evnelix.R.color.friendly_color_100));
                        style1.setSpan(Span, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        friendlyText.setText(style1);
                    } else if (ConstellationUtils.safeParseDouble(userInfo.getFriendly()) > 1000.0) {
                        SpannableStringBuilder style1 = new SpannableStringBuilder(friendlyText.getText().toString());
                        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(com.evnelix.R.color.redTxt));
                        style1.setSpan(Span, 4, friendlyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        friendlyText.setText(style1);
                    } else {
                        friendlyText.setTextColor(getResources().getColor(com.evnelix.R.color.white));
                    }
                }

                friendShowName = info == null ? "" : info.getNickname();
                nicknameText.setText(friendShowName);
                distanceText.setText(distanceText2);

                if (ConstellationUtils.isNotBlank(userInfo.getFriName())) {
                    currentFriendlyNameText.setText(userInfo.getFriName());
                    currentFriendlyNameText.setVisibility(View.VISIBLE);
                } else {
                    currentFriendlyNameText.setVisibility(View.GONE);
                }
                if (ConstellationUtils.safeParseDouble(userInfo.getNextFriendly()) == 0.0) {
                    friendlyLackText.setVisibility(View.GONE);
                    nextFriNameText.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                } else {
                    friendlyLackText.setText(ResourceUtils.getFormattedString(com.evnelix.R.string.chating_lack_friendly_text, userInfo.getNextFriendly()));
                    nextFriNameText.setText(userInfo.getNextFriName());
                    friendlyLackText.setVisibility(View.VISIBLE);
                    nextFriNameText.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                }

                AppLogs.logWarnWithTag("chatdev", "friendInfo.getGoldcoin():" + ConstellationUtils.safeParseInt(userInfo.getGoldcoin()));
                if (callMode == 1 || friendLoaded) {
                    waveTipText.clearAnimation();
                    waveTipText.setVisibility(View.GONE);
                    callButton.setVisibility(View.VISIBLE);
                } else {
                    showCallButton();
                }

                loadAvatarImage();
                chatAdapter.setFriendInfo(userInfo);
                chatAdapter.notifyDataSetChanged();
            }
        } else if (taskID == 2) {
            boolean suc = (Boolean) data.get("suc");
            if (suc) {
                //本地拉黑
                UserFacade.addToBlacklist(chatUserId, dateFormat.format(new Date()));
                DialogUtil.showToast(this, null, "拉黑成功", 0);
                finish();
            }

        } else if (taskID == 1) {
            String json = (String) data.get("result");
            try {
                if (!ConstellationUtils.isBlank(json)) {

                    final JSONObject ret = OperateJson.ReadJsonString(json, false);
                    if (ret != null && ret.has("errno")) {
                        int errno = ret.getInt("errno");
                        if (errno == 0) {
                            DialogUtil.showToast(this, null, "举报成功", 0);
                        } else if (errno == 103 && ret.has("content")) {
                            DialogUtil.showToast(this, null, ret.getString("content"), 0);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (taskID == 9 || taskID == 11) {
            // 9 is the voice unlock result: the wait dialog goes, and errno 0 unlocks this
            // peer's voice messages. 11 (question answered) needs nothing here.
            if (taskID == 9) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Integer errno = (Integer) data.get("result");
                if (errno != null && errno.intValue() == 0) {
                    chatAdapter.lockedMsgIds.clear();
                    chatAdapter.notifyDataSetChanged();
                }
            }
            return;
        } else if (taskID == 10) {
            chargeRequested = false;
            String json = (String) data.get("result");
            new ResponseParser();
            QuestionMessageEntity questionMessage = ResponseParser.parseQuestionMessage(json);
            if (questionMessage.getErrno() == 0) {
                sendCommMessage(json, 11, "", 0L);
            } else if (questionMessage.getErrno() == 619) {
                ActivityLauncher.showAlertDialog(this, "温馨提示", "获取金币", "取消", "无法发起私密话，请充值金币", "newChat", null);
            } else {
                ToastUtil.getInstance();
                ToastUtil.updateText(questionMessage.getContent());
            }
        } else if (taskID == 13) {
            String errstr = (String) data.get("errno");
            String content = (String) data.get("content");
            int errno = ConstellationUtils.safeParseInt(errstr);
            if (errno == 0) {
                DialogUtil.showToast(this, null, "关注成功", 0);
                ApplicationBase.userInfo.setFollowing("" + (ConstellationUtils.safeParseInt(ApplicationBase.userInfo.getFollowing()) + 1));
            } else if (errno == 403) {
                DialogUtil.showToast(this, null, "因对方设置，无法关注", 0);
            } else if (errno == 402) {
                // 已经关注过了
                DialogUtil.showToast(this, null, "已经关注", 0);
            } else if (errno == 103) {
                DialogUtil.showToast(this, null, "操作失败", 0);
            } else if (errno == 405) {
                ActivityLauncher.showAlertDialog(this, "关注失败", "开通VIP", "不开通", content, "UserInfoDetailActivity", null);
            }
        } else if (taskID == 17) {
            activityInfo = (ActivityInfoEntity) data.get("activityInfoEntity");
            if (activityInfo != null) {
                activityLayout.setVisibility(View.VISIBLE);
                DisplayImageOptions vipLevelImageDIO = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(activityInfo.getBtnImg(), activityImage, vipLevelImageDIO);
            } else {
                activityLayout.setVisibility(View.GONE);
            }
        }
    }
	@Override
	public final void onMapResult(int actionID, Map data) {
		if (actionID == 12) {
			QuestionMessageEntity questionMessage;
			String answerString = "";

			ChatMessage item = (ChatMessage) data.get("item");
			int answer = (Integer) data.get("answer");

			ResponseParser rp = new ResponseParser();
			questionMessage = rp.parseQuestionMessage(item.getBody());
			if (questionMessage.getAnswer().size() > 0) {
				String modAnswer = item.getBody().replace(
						questionMessage.getQuestion().getQcontent(),
						"" + questionMessage.getQuestion().getQcontent() + ""
								+ questionMessage.getAnswer().get(answer).getAcontent());
				answerString = modAnswer;
			}
			answerString = answerString.replace("answer", "null");
			String qaid = questionMessage.getQaid();
			String aid = questionMessage.getAnswer().get(answer).getAid();
			
			new StringRequestTask(NewChatActivity.this).execute(qaid,aid);
			
			UserConstants.questionAsAnswer.put(questionMessage.getQaid(), true);
			sendCommMessage(answerString, 11, "", 0);

			SharedPrefsHelper.saveString("questionAnswer", new Gson().toJson(UserConstants.questionAsAnswer));
		} else if (actionID == 16) {
			if (loadingDialog2 != null) {
				if (activePanelType == 1) {
					callTimeLayout.setVisibility(View.VISIBLE);
					cancelHintView.setVisibility(View.VISIBLE);
					bottomBoxLayout.setVisibility(View.VISIBLE);
				} else if (activePanelType == 2) {
					inputPanelView.setVisibility(View.VISIBLE);
				}
				loadingDialog2 = null;
			}
		} else if (actionID == 14) {
			startCall2(true);
		} else if (actionID == 15) {
			startCall2(false);
		} else if (actionID == 1) {
			data.get("linearlayout");
			ChatMessage item = (ChatMessage) data.get("item");
			if (item.getCommType() != 1 && item.getCommType() != 14 && item.getCommType() != 10) {
				item.getCommType();
			}
			if (item.getCommType() == 1) {
			
				if (!ConstellationUtils.isBlank(item.getBody())
						|| !ConstellationUtils.isBlank(item.getLocalFileName())) {
					String path = "";
					int curretPage = -1;
					int i1 = 0;
					UserPhotos userPhotos = new UserPhotos(); // 相册
					ArrayList<DragUserAlbumInfo> drags = new ArrayList<DragUserAlbumInfo>();
					int i0 = 0;
					for (i0 = 0; i0 < chatAdapter.getMessages().size(); i0++) {
						if (chatAdapter.getMessages().get(i0).getCommType() == 1) {
							if (item.getMsgID() != null && chatAdapter.getMessages().get(i0).getMsgID() != null) {
								// 当前展示图片的ID
								if (item.getMsgID().equals(chatAdapter.getMessages().get(i0).getMsgID())) {
									curretPage = i1;
								}
							}
							DragUserAlbumInfo drag = new DragUserAlbumInfo();
							if (ConstellationUtils.isBlank(chatAdapter.getMessages().get(i0).getLocalFileName())) {
								path = ServerApi.getMessageUrl(chatAdapter.getMessages().get(i0).getBody());
							} else {
								path = "file:/"+ chatAdapter.getMessages().get(i0).getLocalFileName();
							}
							drag.m_icoNetWorkUrl = path;
							drag.m_id = 0;
							drag.m_imageNetWorkUrl = path;
							drag.m_myPraiseCount = 0;
							drag.m_myTreadCount = 0;
							drag.m_ord = i0;
							drag.m_praiseCount = 0;
							drag.status = "1";
							drags.add(drag);
							i1++;
						}

					}
					userPhotos.setAlbumInfos(drags);
					Intent intent = new Intent(this, PhotosActivity.class);
					intent.putExtra("userPhotos", userPhotos);
					intent.putExtra("userid", chatUserId);
					intent.putExtra("userNickname", userInfo.getNickname());
					intent.putExtra("curretPage", curretPage);
					intent.putExtra("isFromHead", false);
					intent.putExtra("isFromPhotos", false);
					intent.putExtra("fromMessageList", true);
					startActivity(intent);
				}

			} else if (item.getCommType() == 10) {
				
				UserReceiveVideo rc	= userInfo.getReceive_video();
				if (item.getMsgSendType().equals("receiver") && null != rc
						&& !rc.getStatus().equals("0")) {
					if (ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils
							.safeParseFloat(rc.getStatus())) {
						ActivityLauncher.showAlertDialog(NewChatActivity.this, "", "",
								"", rc.getContent(), "", chatUserId);
					} else {
						// 1.5秒内只提示一次
						if (!isVideoRequestPending) {
							this.showToast(rc.getContent());
							isVideoRequestPending = true;
							messageListView.postDelayed(new Runnable() {
								public void run() {
									isVideoRequestPending = false;
								}
							}, 1500);
						}
					}
				} else {
					if (item.getFromUserid().equals(chatUserId)) {
						ActivityLauncher.openPlayVideo((Context) NewChatActivity.this,
								ServerApi.getMessageUrl(item.getBody()),
								item.getMsgID());
					} else {
						ActivityLauncher.openPlayVideo((Context) NewChatActivity.this,
								item.getLocalFileName(), item.getMsgID());
					}
				}

			} else if (item.getCommType() == 3) {
				if (ConstellationUtils.isBlank(currentMsgId)) {
					// 点击呼叫对方后隐去波动提示
					waveTipText.clearAnimation();
					waveTipText.setVisibility(View.GONE);
					if (userInfo.getCheck_video().equals("1")
							&& userInfo.getCheck_voice().equals("1")) {
						openVideoAudioSelect(callButton);
					} else {
						if (!userInfo.getCheck_voice().equals("1") && !userInfo.getCheck_video().equals("1")) {
							Toast.makeText(NewChatActivity.this, "对方暂时不想进行音视频通话", Toast.LENGTH_LONG).show();
						}
						if (userInfo.getCheck_video().equals("1")) {
							startCall2(true);
						}
						if (userInfo.getCheck_voice().equals("1")) {
							startCall2(false);
						}
					}
				} else {

					Toast.makeText(NewChatActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			} else if (item.getCommType() == 6) {
				if (item.getFromUserid().equals(chatUserId)) {
					// 收到的礼物
					Gift gift = GiftParser.parseGift(item.getBody());
					Intent giftActivity = new Intent(NewChatActivity.this,GiftDetailActivity.class);
					giftActivity.putExtra("gift", gift);
					giftActivity.putExtra("type", 3);
					giftActivity.putExtra("receiver_id", chatUserId);
					giftActivity.putExtra("gift_total", (int) item.getFileLength());
					startActivity(giftActivity);
				} else {
					// 发送的礼物
					Gift gift = GiftParser.parseGift(item.getBody());
					Intent giftActivity = new Intent(NewChatActivity.this,GiftDetailActivity.class);
					giftActivity.putExtra("gift", gift);
					giftActivity.putExtra("type", 2);
					giftActivity.putExtra("receiver_id", chatUserId);
					startActivity(giftActivity);
				}
			}
		} else if (actionID == 2) {
			String sendFlowerCallMsgId = "";
			synchronized (FLOWER_LOCK) {
				sendFlowerCallMsgId = (String) data.get("sendFlowerCallMsgId");
				if (!lastFlowerCallMsgId.equals(sendFlowerCallMsgId)) {
					lastFlowerCallMsgId = sendFlowerCallMsgId;
					int j = (Integer) data.get("flowerNumber");
					dispatchCallCode(39);
					ChatMessage item = chatAdapter
							.findMessage(sendFlowerCallMsgId);
					item.setFlowerNumber(j);
					messageDao.updateFlowerNumber(sendFlowerCallMsgId, j);
					chatAdapter.notifyDataSetChanged();

					sendCommMessage(String.valueOf(j),
							5, "", 0);
				}
			}
		} else if (actionID == 3) {
			dispatchCallCode(38);
		
		} else if (actionID == 6) {
			ChatMessage chatMessage = (ChatMessage) data.get("chatMessage");
			if (NetworkUtils.isNetworkAvailable()) {
				chatMessage.setState(0);
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
				resendMessage(chatMessage, true);
			} else {
				Toast.makeText(NewChatActivity.this, "", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (actionID == 8) {
			int position = (Integer) data.get("position");
			final ChatMessage cm = (ChatMessage) chatAdapter.getMessages()
					.get(position);
			if (cm != null) {
				ArrayList<DialogMenuItem> list = new ArrayList<DialogMenuItem>(4);

				if (cm.getCommType() == 7) {
					list.add(new DialogMenuItem(2, ""));
				}

				list.add(new DialogMenuItem(0, "复制"));
				MenuDialog menuDialog = new MenuDialog(this);
				menuDialog.setTitle("");
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setItems(list);
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setItemListener(new MenuDialog.ItemSelectListener() {
					@Override
					public void onItemSelected(int menuId, MenuDialog dialog) {
						switch (menuId) {
						case 0: // 复制
							ClipboardManager cmb = (ClipboardManager) NewChatActivity.this
									.getSystemService(
											Context.CLIPBOARD_SERVICE);
							cmb.setPrimaryClip(ClipData.newPlainText(null,
									cm.getBody()));
							break;
						default:
							break;
						}
					}
				});
				menuDialog.show();

			}

		} else if (actionID == 9) {
			UserReceivePrivateImage rc = userInfo.getReceive_private_image();

			if (null != rc && !rc.getStatus().equals("0")) {
				if (ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils
						.safeParseFloat(rc.getStatus())) {
					ActivityLauncher.showAlertDialog(NewChatActivity.this, "", "",
							"", rc.getContent(), "", chatUserId);
				} else {
					// 1.5秒内只提示一次
					if (!isVideoRequestPending) {
						this.showToast(rc.getContent());
						isVideoRequestPending = true;
						messageListView.postDelayed(new Runnable() {
							public void run() {
								isVideoRequestPending = false;
							}
						}, 1500);
					}
				}
			} else {

				final ChatMessage item = (ChatMessage) data.get("item");
				if (item.getAck() == 0) {
					item.setAck(1);
					ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance)
							.getStringValue("userid")).markAcked(item.getMsgID());
					chatAdapter.notifyDataSetChanged();
				}
				String path = ServerApi.getMessageUrl(item.getBody());
				privateImage.setVisibility(View.VISIBLE);
				privateImageBlackBg.setVisibility(View.VISIBLE);
				
				NewChatActivity.callActive =true;
				
				ImageLoader.getInstance().loadImage(path, avatarDisplayOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								privateImageLoadingView
										.setVisibility(View.VISIBLE);
								Animation hyperspaceJumpAnimation = AnimationUtils
										.loadAnimation(NewChatActivity.this, R.anim.wait_animation);
								privateImageLoadingView
										.startAnimation(hyperspaceJumpAnimation);
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								privateImageLoadingView
										.setVisibility(View.GONE);
								privateImageLoadingView.clearAnimation();
								privateImage
										.setImageResource(R.drawable.ms_common_def_header);

							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								privateImageLoadingView
										.setVisibility(View.GONE);
								privateImageLoadingView.clearAnimation();
								privateImage.setImageBitmap(arg2);

								if (fireThreadMap.get(item.getMsgID()) == null) {
									FireMessageThread fireThread = new FireMessageThread(
											item.getMsgID());
									fireThread.start();
									fireThreadMap.put(item.getMsgID(),fireThread);
								}

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
								privateImageLoadingView
										.setVisibility(View.GONE);
								privateImageLoadingView.clearAnimation();
								privateImage
										.setImageResource(R.drawable.ms_common_def_header);
							}

						});
			}
		}
	}

	//清除本地聊天记录 
	public final void clearChatMessages() {
		if (currentMsgId.equals("")) {
			if (messageDao != null) {
				messageDao.deleteUserMessages(chatUserId);
			}

			RecentMessageDao recentMsgDao = this.getRecentMessageDao();
			recentMsgDao.clearMessage(chatUserId);

			this.chatAdapter.getMessages().clear();
			chatAdapter.notifyDataSetChanged();
			Intent intent = new Intent("com.evnelix.msg.refresh.chat.list");
			this.sendBroadcast(intent);
		} else {
			if (this.currentMessage != null) {
				this.chatAdapter.getMessages().clear();
				chatAdapter.notifyDataSetChanged();
			} else {
				ChatMessage cm = this.chatAdapter.getMessages().get(
						this.chatAdapter.getMessages().size() - 1);
				this.chatAdapter.getMessages().clear();
				this.chatAdapter.getMessages().add(cm);
				chatAdapter.notifyDataSetChanged();
			}
			messageDao.deleteMessagesExcept(currentMsgId);
		}
	}
	
	@Override
	protected void onStop() {
		AppEventHub.getInstance().disconnect();
		AppEventHub.getInstance().setConnectionCallback(null);
		releaseAudio();
		super.onStop();
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DorrerelInterface.setMessageCallback(null);
		hideSoftKeyboard();
		finishCall(true);
		if (callTimeoutTimer != null) {
			callTimeoutTimer.cancel();
		}
		if (pingTask != null) {
			pingTask.cancel();
		}
		if (activityInfoTimer != null) {
			activityInfoTimer.cancel();
		}

		if (activityInfoTimerTask != null) {
			activityInfoTimerTask.cancel();
		}
		
		if(cancelable!=null){
			cancelable.cancel();
			cancelable=null;
		}
		
		this.unregisterReceiver(callStateReceiver);
		AppEventHub.getInstance().removeCallStateListener(callStateListener);
		instance = null;
		isVisible = false;

		try {
			int notifyid = NotificationHelper.getNotifyId(chatUserId);
			if (notifyid > 0) {
				NotificationHelper.cancelNotification(notifyid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationHelper.cancelNotification(261);
		this.chatAdapter.release();
		resetChatState();
	}

	private void resetChatState() {
		UserBehaviorDao dao = new UserBehaviorDao(DbManager.getInstance().getDatabase(currentUserId),this);
		UserBehavior ub = new UserBehavior();
		ub.setToUserId(chatUserId);
		ub.setInputWay(inputPanelView.getVisibility() == View.VISIBLE ? 1 : 0);
		ub.setDraft(this.inputEditText.getText().toString());
		dao.saveUserBehavior(ub);

		if (!ConstellationUtils.isBlank(this.inputEditText.getText().toString())) {

			String message = this.inputEditText.getText().toString();
			RecentMessage recentMessage = new RecentMessage();
			recentMessage.setMsgID("");
			recentMessage.setMessage(message);
			recentMessage.setUserid(chatUserId);
			recentMessage.setState(4);
			recentMessage.setShowName(this.userInfo.getNickname());
			recentMessage.setNewNum(0);
			recentMessage.setCreateTime(System.currentTimeMillis());
			recentMessage.setCommType(0);
			recentMessage.setDistance(0.0);

			this.getRecentMessageDao().save(recentMessage);
			this.sendBroadcast(new Intent("com.evnelix.msg.refresh.chat.list"));

		} else {
			sendDraftIfEmpty();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			stopRing();
			return false;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			stopRing();
			break;
		case KeyEvent.KEYCODE_BACK:
			Fragment fragment = this.findVideoRecorderFragment();
			if (fragment != null && fragment.isAdded()) {
				Fragment fragment2 = findVideoRecorderFragment();
				if(fragment2!=null){
					FragmentTransaction transaction=fragmentManager.beginTransaction();
					transaction.remove(fragment2);
					transaction.commitAllowingStateLoss();
				}
				return false;
			}
			if (this.autoHeightLayout.isPanelVisible()) {
				closeAutoHeightPanel();
				return false;
			}
			hideSoftKeyboard();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void finish()
	{
		if (!currentMsgId.equals(""))
		{
			final CustomizeDialog2 dialog = new CustomizeDialog2(NewChatActivity.this);
			dialog.setTitle("通话正在进行");
			dialog.setMessageLeft("退出将会导致当前通话结束,确定要退出吗?");
			dialog.setCancelable(true);
			dialog.setButtonTexts("", "", null);
			dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener()
			{
				
				@Override
				public void onPick(CustomzieHelp.DialogPick pick, CustomizeDialog2 customizeDialog)
				{
					if (pick.equals(CustomzieHelp.DialogPick.ok))
					{
						dialog.dismiss();
					} else if (pick.equals(CustomzieHelp.DialogPick.cancel))
					{
						if (chatAdapter.findMessage(currentMsgId) != null && chatAdapter.findMessage(currentMsgId).getState() == 12)
						{
							resetCallScreen();
							if (friendLoaded)
							{

								BroadcastSender.sendUserPoptips("");

								restoreFromMatch();
							}
						} else
						{
							DorrerelInterface.endCall();
							endCallWithState(16);
							if (friendLoaded)
							{

								BroadcastSender.sendUserPoptips("");

							}
						}
						stopVoice();
						isBusy = false;
						DorrerelInterface.setMicMute(false);
						stopRing();
						AppEventHub.getInstance().disconnect();
						NewChatActivity.super.finish();
					}
				}
			});
			dialog.show();
			return;
		}
		stopVoice();
		isBusy = false;
		stopRing();
		super.finish();
	}
	
	public final void hangUp()
	{
		hangingUp = true;
		
		if (!currentMsgId.equals(""))
		{
			if (chatAdapter.findMessage(currentMsgId) != null && chatAdapter.findMessage(currentMsgId).getState() == 12)
			{
				resetCallScreen();
				if (friendLoaded)
				{

					BroadcastSender.sendUserPoptips("");

					restoreFromMatch();

				}
			} else
			{
				DorrerelInterface.endCall();
				endCallWithState(16);
				if (friendLoaded)
				{

					BroadcastSender.sendUserPoptips("");
				}
			}
			stopVoice();
			isBusy = false;
			DorrerelInterface.setMicMute(false);
			stopRing();
			AppEventHub.getInstance().disconnect();
		}
		finish();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != 0)
		{
			switch (requestCode)
			{
			// 当选择拍照时调用 -> 开始剪切图片
			case 1:
				try
				{
					startCrop(Uri.fromFile(new File(cameraFilePath)), 3);
				} catch (Exception e)
				{
				}
				break;
			case 4:
				try
				{
					startCrop(Uri.fromFile(new File(cameraFilePath)), 6);
				} catch (Exception e)
				{
				}
				break;
			// 当选择某个图片时调用 -> 开始剪切图片
			case 2:
				try
				{
					if (data != null)
					{
						startCrop(data.getData(), 3);
					}
				} catch (Exception e)
				{
				}
				break;
			// 当选择某个图片时调用 -> 开始剪切图片
			case 5:
				try
				{
					if (data != null)
					{
						startCrop(data.getData(), 6);
					}
				} catch (Exception e)
				{
				}
				break;
			// 当剪切完成图片时调用
			case 6:
			case 3:
				try
				{
					if (data != null && Uri.fromFile(new File(cropFilePath)) != null)
					{
						Bitmap photo = BitmapFactory.decodeFile(cropFilePath);
						final String path = StoragePaths.imageDir + "/" + System.currentTimeMillis() + ".jpg";

						File imgpath = new File(StoragePaths.headPicDir);

						if (!imgpath.exists())
						{
							imgpath.mkdirs();
						}

						try
						{
							FileOutputStream fos = new FileOutputStream(path);
							photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
						} catch (IOException e)
						{

						}
						if (path != null)
						{
							startRotateAnimation();
							sendProgressMessages();
							isBottomPanelShown = false;
							messageListView.postDelayed(new Runnable()
							{

								@Override
								public void run()
								{

									if (requestCode == 3)
									{
										sendCommMessage("", 1, path, new File(path).length());
									}
									if (requestCode == 6)
									{
										sendCommMessage("", 9, path, new File(path).length());
									}
								}
							}, 250);
						}
					}
				} catch (Exception e)
				{
				}
				break;
			default:
				break;
			}
		}
	}	
	
	private void startCrop(Uri uri, int type)
	{
		int imageSize = ApplicationBase.getImageSize();
		try
		{
			Intent intent = new Intent(this, CropPhoto.class);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", false);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", imageSize);
			intent.putExtra("outputY", imageSize);
			intent.putExtra("scale", false);
			intent.putExtra("return-data", false);
			intent.putExtra("quality", 85);
			intent.putExtra("confirmBtnText", "");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropFilePath)));
			startActivityForResult(intent, type);
		} catch (ActivityNotFoundException anfe)
		{
		}
	}	
	
	public final void startRotateAnimation()
	{
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim2);
		functionButton.startAnimation(animation);
		animation.setFillAfter(true);
		isKeyboardShown = false;
	}
	
	public final void sendProgressMessages()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				for (int i = 0; i < 3; i++)
				{
					Message myMsg = new Message();
					myMsg.what = 2;
					Bundle myval = new Bundle();
					myval.putInt("increase", DisplayUtils.dpToPx(NewChatActivity.this, 31.0F));
					myval.putInt("time", i);
					myMsg.setData(myval);
					statusHandler.sendMessage(myMsg);
					try
					{
						Thread.sleep(10);
					} catch (InterruptedException e)
					{
					}
				}
			}
		}.start();
	}

	public final void restoreRotateAnimation()
	{
		if (isBottomPanelShown)
		{
			startRotateAnimation();
			sendProgressMessages();
			isBottomPanelShown = false;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (SCROLL_STATE_TOUCH_SCROLL == scrollState)
		{
			closeAutoHeightPanel();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
	
	private void closeAutoHeightPanel()
	{
		if (isAnswered)
		{
			initCallUi();
		}
		autoHeightLayout.hidePanel();
		
		emojiToggle.setOnCheckedChangeListener(null);
		emojiCheckBox.setOnCheckedChangeListener(null);
		emojiToggle.setChecked(false);
		emojiCheckBox.setChecked(false);
		emojiToggle.setOnCheckedChangeListener(this);
		emojiCheckBox.setOnCheckedChangeListener(this);
		DisplayUtils.showOrHideKeyboard(NewChatActivity.this, inputEditText, false);
	}
	
	
	public final void showUnlockDialog(final String userid)
	{
		final CustomizeDialog2 dialog = new CustomizeDialog2(NewChatActivity.this);
		dialog.setTitle("");
		dialog.setMessageLeft(SharedPrefsHelper.getString("msg_desc", "对方发来一条秘密语音，需要5金币解锁才能收听"));
		dialog.setCancelable(true);
		dialog.setButtonTexts("", "", null);
		dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener()
		{

			@Override
			public void onPick(CustomzieHelp.DialogPick pick, CustomizeDialog2 customizeDialog)
			{
				if (pick.equals(CustomzieHelp.DialogPick.cancel))
				{
					dialog.dismiss();
				} else if (pick.equals(CustomzieHelp.DialogPick.ok))
				{
					ErrnoTask errnotask = new ErrnoTask(NewChatActivity.this);
					errnotask.execute(userid);
					loadingDialog = new WaitDialog(NewChatActivity.this);
					loadingDialog.shrinkToSquare();
					loadingDialog.show();
				}
			}
		});
		dialog.show();
	}
	
	@Override
	public final void onFunctionSelected(int index, Map<String, Object> itemData)
	{
		switch (index)
		{
		case 0:
			
			giftBadge.setVisibility(View.GONE);
			
			Intent it = new Intent(NewChatActivity.this, GiftShopActivity.class);
			it.putExtra("userId", chatUserId);
			it.putExtra("index", 1);
			startActivity(it);
			break;
		case 1:
			if (ConstellationUtils.isBlank(currentMsgId))
			{
				initCallUi();
				waveTipText.clearAnimation();
				waveTipText.setVisibility(View.GONE);
				callButton.setEnabled(false);
				callButton.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						callButton.setEnabled(true);
					}
				}, 1000);
				if (!userInfo.getCheck_video().equals("1"))
				{
					Toast.makeText(NewChatActivity.this, "对方暂时不想进行视频通话", Toast.LENGTH_LONG).show();
					return;
				}
				startCall2(true);
			} else
			{
				Toast.makeText(NewChatActivity.this, "", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			if (ConstellationUtils.isBlank(currentMsgId))
			{
				initCallUi();
				waveTipText.clearAnimation();
				waveTipText.setVisibility(View.GONE);
				callButton.setEnabled(false);
				callButton.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						callButton.setEnabled(true);
					}
				}, 1000);
				if (!userInfo.getCheck_voice().equals("1"))
				{
					Toast.makeText(NewChatActivity.this, "对方暂时不想进行语音通话", Toast.LENGTH_LONG).show();
					return;
				}
				startCall2(false);
			} else
			{
				Toast.makeText(NewChatActivity.this, "", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			
			UserSendVideo usersendvideo = userInfo.getSend_video();
			if (usersendvideo == null || usersendvideo.getStatus().equals("0"))
			{
				FragmentTransaction smallVideoTran = fragmentManager.beginTransaction();
				Fragment smallVideoFragment = findVideoRecorderFragment();
				smallVideoTran.replace(R.id.videoRecorderContainer, smallVideoFragment == null ? SmallVideoRecorderFragment.newInstance() : smallVideoFragment, SmallVideoRecorderFragment.class.getName());
				smallVideoTran.commitAllowingStateLoss();
				closeAutoHeightPanel();
				if (SharedPrefsHelper.getBoolean("small_video_new_show", true))
				{
					SharedPrefsHelper.saveBoolean("small_video_new_show", false);
					if (currentFragment != null && currentFragment instanceof FunctionPanelFragment)
					{
						((FunctionPanelFragment) currentFragment).refreshItem(index, itemData);
					}
				}
			} else
			{
			   if(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils.safeParseFloat(usersendvideo.getStatus()))
			   {
				    ActivityLauncher.showAlertDialog(NewChatActivity.this, "", "", "", usersendvideo.getContent(),"" , chatUserId);
			   }
			   else
			   {
				    if(!isVideoRequestPending)
					{
						showToast(usersendvideo.getContent());
						isVideoRequestPending = true;
						messageListView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								isVideoRequestPending = false;
							}
						}, 1500);
					}
			   }
			}
			
			break;
		case 4:
			pickImage();
			break;
		case 5:
			captureImage();
			break;
			
		case 6:
			if(!SharedPrefsHelper.getBoolean("firstQuestion" , false))
			{
				ActivityLauncher.showAlertDialog(NewChatActivity.this, "", "", "", SharedPrefsHelper.getString("private_words", "每发起一次私密真心话需要消耗2金币"), "", null);
			}
			else
			{
				if (chargeRequested)
				{
					return;
				}
				
				chargeRequested = true;

				StringResultTask task = new StringResultTask(NewChatActivity.this);
				task.execute(new String[] { "charge", chatUserId });
			}
			
			if (SharedPrefsHelper.getBoolean("small_private_truth_new_show", true))
			{
				SharedPrefsHelper.saveBoolean("small_private_truth_new_show", false);
				if (currentFragment != null && currentFragment instanceof FunctionPanelFragment)
				{
					((FunctionPanelFragment) currentFragment).refreshItem(index, itemData);
				}
			}
			
			break;
		case 7:
			if (extraPanel == null)
			{
				extraPanel = new ExpressPopup(this);
				extraPanel.setListener(this);
				extraPanel.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
					}
				});
			}
			extraPanel.show(autoHeightLayout);

			inputPanelView.clearAnimation();
			AnimationUtils2.startAnimation(this, inputPanelView, R.anim.slide_up_up, false, new AnimationUtils2.EmptyAnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					inputPanelView.setVisibility(View.GONE);
					scrollToBottom();
				}
			});
			break;
		default:
			break;
		}
	}	
	
	private Fragment findVideoRecorderFragment()
	{
		return fragmentManager.findFragmentByTag(SmallVideoRecorderFragment.class.getName());
	}
	
	public final void captureImage()
	{
		UserSendImage userSendImage = userInfo.getSend_image();
		if (userSendImage == null || userSendImage.getStatus().equals("0"))
		{
			if (!SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("showedsendpicdialog", false))
			{
				Intent intent = new Intent(NewChatActivity.this, PictureDialogActivity.class);
				intent.putExtra("from", "NewChatActivity");
				intent.putExtra("opentype", "2");
				startActivity(intent);
			} else
			{
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
				startActivityForResult(intent, 1);
			}
		}
		else
		{
			   if(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils.safeParseFloat(userSendImage.getStatus()))
			   {
				    ActivityLauncher.showAlertDialog(NewChatActivity.this, "", "", "", userSendImage.getContent(), "", chatUserId);
			   }
			   else
			   {
				    if(!isVideoRequestPending)
					{
						showToast(userSendImage.getContent());
						isVideoRequestPending = true;
						messageListView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								isVideoRequestPending = false;
							}
						}, 1500);
					}
			   }
		}
	}
	
	public final void takePhoto()
	{
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
		startActivityForResult(intent, 4);
	}	
	
	public final void pickImage()
	{
		UserSendImage userSendImage = userInfo.getSend_image();
		if (userSendImage == null || userSendImage.getStatus().equals("0"))
		{
			if (!SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("showedsendpicdialog", false))
			{
				Intent intent = new Intent(NewChatActivity.this, PictureDialogActivity.class);
				intent.putExtra("from", "NewChatActivity");
				intent.putExtra("opentype", "1");
				startActivity(intent);
			} else
			{
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)),
						2);
			}
		}
		else
		{
			   if(ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils.safeParseFloat(userSendImage.getStatus()))
			   {
				    ActivityLauncher.showAlertDialog(NewChatActivity.this, "", "", "", userSendImage.getContent(), "", chatUserId);
			   }
			   else
			   {
				    if(!isVideoRequestPending)
					{
						showToast(userSendImage.getContent());
						isVideoRequestPending = true;
						messageListView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								isVideoRequestPending = false;
							}
						}, 1500);
					}
			   }
		}

	}	
		
	@Override
	public final void onExpressSelected(int key, GifItem gifItem)
	{
		if (gifItem == null)
		{
			return;
		}

		if (gifItem.name.startsWith("DE"))
		{
			FaceUtil.deleteFaceBeforeCursor(inputEditText);
			return;
		}

		String realGifName = FaceUtil.toFaceTag(gifItem.name);
		if (key == 1 && Arrays.asList(getResources().getStringArray(R.array.internal_emoji_strings)).contains(gifItem.name))
		{
			SpannableString ss = EmojiSpanUtil.getEmojiSpan(NewChatActivity.this, FaceUtil.getFaceId(gifItem.name, FaceUtil.FaceType.WXFace), realGifName);
			inputEditText.getText().insert(inputEditText.getSelectionStart(), ss);
		} else
		{
			inputEditText.getText().insert(inputEditText.getSelectionStart(), realGifName);
		}
	}

	@Override
	public final void onExpressClick(GifItem info) {
		if (info != null) {
			sendCommMessage(FaceUtil.toFaceTag(info.name),
					14, "", 0L);
		}
	}

	// 将最后一条消息保存到最近会话列表
	final void sendDraftIfEmpty() {
		ChatMessage draftMsg = null;
		if (chatAdapter.getMessages().size() > 0) {
			for (int i = chatAdapter.getMessages().size() - 1; i >= 0; i--) {
				draftMsg = (ChatMessage) chatAdapter.getMessages().get(i);
				if (draftMsg != null
						&& draftMsg.getCommType() != 8) {
					if (distanceText2 == null) {
						distanceText2 = "0.0";
					}
					RecentMessage lmlm = new RecentMessage();
					lmlm.setMsgID(draftMsg.getMsgID());
					lmlm.setMessage(draftMsg.getBody());
					lmlm.setUserid(chatUserId);
					lmlm.setNewNum(0);
					// 只要距离的数字
					lmlm.setDistance(ConstellationUtils.safeParseDouble(distanceText2
							.replace(">", "").replace("<", "").replaceAll("km", "")));
					lmlm.setCreateTime(draftMsg.getCreateTime());
					lmlm.setCommType(draftMsg.getCommType());
					// 根据发送方向和消息状态设置角标状态
					if (draftMsg.getCommType() != 3) {
						if (draftMsg.getMsgSendType().equals("send")) {// 最后一条消息是自己发送的
							if (draftMsg.getState() == 2) {
								lmlm.setState(0);
							} else if (draftMsg.getState() == 4) {
								lmlm.setState(3);
							} else {
								lmlm.setState(3);
							}
						} else {
							lmlm.setState(-1);
						}
						if (draftMsg.getAck() == 1
								&& draftMsg.getMsgSendType().equals("send")) {// 最后一条消息已被确认
							lmlm.setState(1);
						}
					} else {// 直接保存当前状态
						lmlm.setState(draftMsg.getState());
					}

					getRecentMessageDao().save(lmlm);
					break;
				}
			}
		} else {
			getRecentMessageDao().delete(chatUserId);
		}
		Intent reflush = new Intent("com.evnelix.msg.refresh.chat.list");
		sendBroadcast(reflush);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.plusCheckBox:
			if (isChecked) {
				autoHeightLayout.openPanel();
				switchFragment(FunctionPanelFragment.class);
				emojiToggle.setOnCheckedChangeListener(null);
				emojiToggle.setChecked(false);
				emojiToggle.setOnCheckedChangeListener(this);
				DisplayUtils.showOrHideKeyboard(this, inputEditText, false);
			} else {
				DisplayUtils.showOrHideKeyboard(this, inputEditText, true);
			}
			scrollToBottom();
			break;
		case R.id.expressCheckBox:
			if (isChecked) {
				autoHeightLayout.openPanel();
				switchFragment(ExpressPanelFragment.class);
				emojiCheckBox.setOnCheckedChangeListener(null);
				emojiCheckBox.setChecked(false);
				emojiCheckBox.setOnCheckedChangeListener(this);
				DisplayUtils.showOrHideKeyboard(this, inputEditText, false);
			} else {
				DisplayUtils.showOrHideKeyboard(this, inputEditText, true);
			}
			scrollToBottom();
			break;
		}

	}

	@Override
	public final void onVideoRecorded(String path) {
		// 录像返回
		sendCommMessage("", 10, path, 0L);
	}

	public final void startPayDialog(String skipurl, String titledesc, String url,
			Serializable recharges, Serializable payWays) {
		Intent intentQuickPay = new Intent(this, PayDialogActivity.class);
		intentQuickPay.putExtra("skipurl", skipurl);
		intentQuickPay.putExtra("titledesc", titledesc);
		intentQuickPay.putExtra("url", url);
		intentQuickPay.putExtra("recharges", recharges);
		intentQuickPay.putExtra("payWays", payWays);
		startActivity(intentQuickPay);
	}

	private void startCall2(boolean isvideo) {
		waveTipText.clearAnimation();
		waveTipText.setVisibility(View.GONE);
		callButton.setEnabled(false);
		callButton.postDelayed(new Runnable() {

			@Override
			public final void run() {
				callButton.setEnabled(true);
			}
		}, 1000L);
		startCall(isvideo);
	}

	private void openVideoAudioSelect(View v) {
		if (loadingDialog2 == null || !loadingDialog2.isShowing()) {
			if (bottomBoxLayout.getVisibility() == View.VISIBLE) {
				activePanelType = 1;
				callTimeLayout.setVisibility(View.GONE);
				cancelHintView.setVisibility(View.GONE);
				bottomBoxLayout.setVisibility(View.INVISIBLE);
			}
			if (inputPanelView.getVisibility() == View.VISIBLE) {
				activePanelType = 2;
				inputPanelView.setVisibility(View.GONE);
			}
			loadingDialog2 = new VipPricePopup(this, this);
			loadingDialog2.showAtLocation((View) findViewById(R.id.rootView),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			loadingDialog2.setAPrice(userInfo.getGoldcoin() + "金币/分钟");
			loadingDialog2.setVPrice(userInfo.getVideocoin() + "金币/分钟");
		}
	}

	private void openActivityInfoDialog(View v) {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_info_dialog, null, false);
		ImageView cancelImageView = (ImageView) popupWindow_view
				.findViewById(R.id.cancelImageView);
		cancelImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				activityInfoPopup.dismiss();
			}
		});
		activityWebView = (CircleWebView) popupWindow_view.findViewById(R.id.activityWebView);
		if (!ConstellationUtils.isBlank(activityInfo.getUrl())) {
			activityWebView.getSettings().setJavaScriptEnabled(true);
			activityWebView.loadUrl(activityInfo.getUrl());
			activityWebView.setVisibility(View.VISIBLE);
			activityWebView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri uri = Uri.parse(url);
					// 如果是调用系统拨号界面
					if ("tel".equals(uri.getScheme())) {
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
						return true;
					}
					// 交给WebView内部加载数据
					view.loadUrl(url);
					return false;
				}
			});
		}else {
			activityWebView.setVisibility(View.GONE);
		}
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		activityInfoPopup = new PopupWindow(popupWindow_view, size.x,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);// 宽，高
		activityInfoPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
}
