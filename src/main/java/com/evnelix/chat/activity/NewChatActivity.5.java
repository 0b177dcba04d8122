package com.evnelix.chat.activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.milenex.audio.AudioStreamer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sip.SipManager;
import com.evnelix.R;
import com.evnelix.chat.activity.fragment.ExpressFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.view.ExpressPanelView;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.SimpleTextWatcher;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.view.AutoHeightLayout.AutoHeightLayout;
import com.evnelix.common.view.WaveViewSquare2;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.SoundManager;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.model.UserInfo;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天界面
 */
public class NewChatActivity extends ChatBaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
        ExpressFragment.ExpressSelectionListener, FunctionPanelFragment.OnFunctionSelectedListener,
        SmallVideoRecorderFragment.OnVideoRecordedListener,
        ExpressPanelView.OnExpressSelectedListener, MapResultListener, TaskCallback {

    public static NewChatActivity instance = null;
    public static int screenWidth = 0;
    public static String currentMsgId = "";
    public static int callEndCode = 0;
    public static int unreadCount = 0;
    public static boolean callActive = false;
    public static Object lock = new Object();
    public boolean isBusy = false;
    public String chatUserId = "";
    public Map<String, String> chatParams;
    public int callType = 0;
    Button callButton;
    ImageView avatarImage;
    TextView waveTipText;
    public TextView cancelHintView;
    public Button giftButton;
    ImageView privateImageLoadingView;
    ImageView privateImage;
    LinearLayout privateImageBlackBg;
    View inputPanelView;
    Timer activityInfoTimer = null;
    TimerTask activityInfoTimerTask = null;
    public ChatMessageAdapter2 chatAdapter;
    private ListView messageListView;
    private AudioStreamer voiceRecorder = new AudioStreamer();
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock2;
    private UserInfo userInfo = null;
    private Animation fromBottomAnimation = null;
    private String cameraFilePath = null;
    private String cropFilePath = null;
    private TextView newMessageCountText = null;// 未读信息
    private DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)
            .showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY).build();
    private int callMode = 0;
    private boolean cameraReady = false;
    boolean friendLoaded = false;
    private LinearLayout bottomBoxLayout;
    public LinearLayout toolPanel;
    public ToggleButton micToggle;
    public ToggleButton speakerToggle;
    private ToggleButton muteToggle;
    ImageButton recordButton;// 录音按钮
    private ToggleButton speakerToggle2;
    private RelativeLayout localVideoChatPanel;
    private RelativeLayout callPanel, answerPanel;
    private RelativeLayout dialPanel, answerCallLayout;
    private TextView statusText;
    private Button recordMoveButton;
    public Button actionButton;
    public Button moreButton;
    public Button backButton;
    private RelativeLayout activityLayout;
    private ImageView activityImage;
    private TextView friendlyText;
    private TextView currentFriendlyNameText;
    private TextView nextFriNameText;
    private TextView friendlyLackText;
    private ImageView arrowView;
    private ImageButton functionButton;
    private RelativeLayout callUserHeadLayout;
    private TextView addFriendlyText;
    private TextView bodyText;
    private ImageView backgroundImage;
    private ImageView backgroundImage2;
    private View callTimeLayout;
    public RelativeLayout bottomLayout;
    private RelativeLayout bottomLayout2;
    private TextView recordTimeText;
    private TextView recordHintText;
    private WaveViewSquare2 waveView;//声波效果
    private AppEventHub.CallStateListener callStateListener;
    private RelativeLayout localVideoContainer;
    private SurfaceView remoteVideoView;// 远程预览视频
    private SurfaceView localVideoView;// 本地视频
    private TextView callUserHeadTypeTipPrimary;
    private TextView callUserHeadTypeTipSecondary;
    private TextView callUserHeadTypeTipTertiary;
    private AbsListView.LayoutParams headerLayoutParams;// 最上边的填充view的属性
    private LinearLayout headerView;// 空白填充
    private AbsListView.LayoutParams footerLayoutParams;// 最下边的
    private LinearLayout footerView;// 空白填充


    private AutoHeightLayout autoHeightLayout;
    private CheckBox emojiCheckBox;// 加号按钮
    private EditText inputEditText;
    private CheckBox emojiToggle;// 表情按钮
    private FragmentManager fragmentManager;
    private boolean isChatInitialized = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long time1 = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // A translucent window format lets the SurfaceViews for video blend with the views drawn
        // over them.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        clearTranslucentFlag();
        long time2 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time2:" + (time2 - time1));
        fragmentManager = getSupportFragmentManager();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock turns the screen on when acquired and keeps it bright. ON_AFTER_RELEASE leaves
        // the screen on for a short time after release instead of turning it off at once.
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
        // matching unregister must run before the activity is destroyed.
        registerReceiver(callStateReceiver, filter);
        // Stops any sound still playing, such as a ringtone, when the chat opens.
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
        cancelHintView = (TextView) findViewById(R.id.match_price);
        recordMoveButton = (Button) findViewById(R.id.btn_record_move);
        recordButton = (ImageButton) findViewById(R.id.btn_record);
        statusText = (TextView) findViewById(R.id.video_chat_time);
        toolPanel = (LinearLayout) findViewById(R.id.video_chat_time_bar);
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
        // 1 is portrait. The screen is locked to it before the video surfaces are set up.
        setRequestedOrientation(1);
        localVideoView = (SurfaceView) this.findViewById(R.id.localVideo);
        // Both flags keep the small local preview drawn above the full-size remote SurfaceView.
        // Otherwise the remote surface can cover it.
        localVideoView.setZOrderOnTop(true);
        localVideoView.setZOrderMediaOverlay(true);
        localVideoView.setClickable(false);
        bottomLayout = (RelativeLayout) findViewById(R.id.video_bottom_bar);
        {
            cameraReady = false;
            localVideoView.getHolder().addCallback(
                    new SurfaceHolder.Callback() {

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            // When the preview surface goes away during a video call, local video
                            // is hidden so the SIP layer stops drawing to a released surface.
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
                            // Video is rebound only while a call is active (currentMsgId not
                            // blank) and callType is 1. Hiding before showing makes a resized or
                            // recreated surface replace the old binding instead of adding a second
                            // one.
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
                            // Same rule as the local preview: remote video is detached only during
                            // an active call with callType 1.
                            if (!ConstellationUtils.isBlank(currentMsgId)) {
                                if (callType == 1) {
                                    SipManager.getInstance().getPjSipHelper()
                                            .hideRemoteVideo();
                                }
                            }
                        }

                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            // A new remote surface is bound right away so video resumes after the
                            // surface is recreated, for example when the activity returns to the
                            // foreground.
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
            // The static instance points at this activity from here on. Code elsewhere reaches the
            // open chat through it, so it must be cleared when the activity goes away.
            instance = this;
            messageListView = (ListView) findViewById(R.id.list);
            // 初始化顶部空白
            if (headerLayoutParams == null) {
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

        messageListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> arg0,
                            View arg1,
                            int arg2, long arg3) {
                        // Tapping any message dismisses the first-use wave tip and starts the
                        // rotate animation again.
                        waveTipText.clearAnimation();
                        waveTipText.setVisibility(View.GONE);
                        restoreRotateAnimation();// 恢复动画
                    }

                });
        chatAdapter = new ChatMessageAdapter2(this, this, messageListView);
        chatAdapter.voicePlayListener = playItemListener;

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
        // Both values are 115dp converted to pixels. For example, at density 2.0 each becomes 230.
        callEndCode = DisplayUtils.dpToPx(this, 115);
        unreadCount = DisplayUtils.dpToPx(this, 115);
        long time4 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time3:" + (time4 - time3));
        // The chat session is loaded from the "userid" extra before handleIntent runs, so the
        // intent handling sees the loaded session.
        loadChatSession(userid);
        long time5 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time5:" + (time5 - time4));
        initStatusBarTint();
        // The recorder listener is attached before the record button gets its touch listener, so
        // the first press already reports to recordListener.
        this.voiceRecorder.streamListener = recordListener;
        // Fixed file names are used, so each new camera or crop result overwrites the one before
        // it.
        cameraFilePath = StoragePaths.imageDir + "/temp.jpg";
        cropFilePath = StoragePaths.tempDir + "/temp.jpg";
        // 接听后拖曳监听
        answerPanel.setOnTouchListener(callSlideTouchListener);
        recordButton.setOnTouchListener(recordTouchListener);
        // A null click listener means presses are handled only through recordTouchListener.
        recordButton.setOnClickListener(null);

        handleIntent();
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        callStateListener = new AppEventHub.CallStateListener() {
            @Override
            public void onAppOnCallStateOpen() {
                // The wave bar is changed only when no call is active. While currentMsgId is set,
                // the call screen controls it.
                if (ConstellationUtils.isBlank(currentMsgId)) {
                    NewChatActivity.showWaveBar(false);
                }
            }

            @Override
            public void onAppOnCallStateClose() {
                // After a call ends, the wave bar is shown again only when no headset is plugged
                // in. With a headset plugged in it stays hidden.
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

        // The tip is keyed per currentUserId and defaults to true. The flag is cleared before the
        // delayed show, so the tip appears at most once per user even if the screen closes within
        // the 600ms delay.
        if (SharePreferenceHelp.getInstance(ApplicationBase.instance)
                .getBooleanValue(currentUserId + "firstOutWaveTip", true)) {
            SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue(
                    currentUserId + "firstOutWaveTip", false);
            waveTipText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    waveTipText.setVisibility(View.VISIBLE);
                    restartRotateAnimation();
                }
            }, 600);
        }


        // The tip is hidden again when this is not call mode 1, user info is loaded and the friend
        // data has not loaded yet.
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
        autoHeightLayout
                .addKeyboardHeightListener(new AutoHeightLayout.KeyboardHeightListener() {

                    @Override
                    public void onSoftKeyboardShown(int userInputHeight) {
                        // The base handler runs first, then the panel checkboxes are reset.
                        super.onSoftKeyboardShown(userInputHeight);
                        // When the soft keyboard opens, both panel checkboxes are unchecked so a
                        // panel and the keyboard are never open together.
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
                // Empty input shows the plus box and hides send. Any text does the reverse, so the
                // two buttons always swap.
                boolean isZero = (s.length() == 0);
                sendButton.setVisibility((isZero ? View.INVISIBLE
                        : View.VISIBLE));
                emojiCheckBox.setVisibility((isZero ? View.VISIBLE
                        : View.INVISIBLE));
            }
        });
        long time6 = System.currentTimeMillis();
        AppLogs.logWarnWithTag("chatperf", "newchat time6:" + (time6 - time5));
        // The draft is restored after the text watcher is attached, so the send and plus buttons
        // match the restored text.
        restoreDraft(true);
        // On API 19 and above the title bar is made taller to make room for the status bar: 30px
        // when screenHeight is below 1080, and 60px otherwise.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout public_titleBarlayout = (RelativeLayout) findViewById(R.id.public_titlebar_layout);
            ViewGroup.LayoutParams lp = public_titleBarlayout.getLayoutParams();
            if (ApplicationBase.screenHeight < 1080) {
                lp.height += 30;
            } else {
                lp.height += 60;
            }
            // -1 is MATCH_PARENT.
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
                        // Global layout fires on every relayout. The flag makes sure the jump to
                        // the last message happens only after the first layout, once the rows have
                        // their heights.
                        if (!isChatInitialized) {
                            scrollToBottom();
                            markChatInitialized();
                        }
                    }
                });
        activityLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivity);
        activityImage = (ImageView) findViewById(R.id.imageViewActivity);
        // The timer starts right away and repeats every 6000ms on its own thread, not on the UI
        // thread. It keeps running until it is cancelled.
        activityInfoTimer = new Timer("GetActivityInfoTime");
        activityInfoTimerTask = new TimerTask() {

            @Override
            public void run() {
                getActivityInfo();
            }
        };
        activityInfoTimer.schedule(activityInfoTimerTask, 0, 6000);

    }

    // 倒计时结束后把阅后即焚消息标记为已焚毁
    public final class FireMessageThread extends Thread {
        /**
         * Seconds left before burning. It is public so the countdown shown for the message can
         * read it while the thread runs.
         */
        public int remainingSeconds = 10;
        private String requestId = "";

        public FireMessageThread(String remarkId) {
            this.requestId = remarkId;
        }

        @Override
        public final void run() {
            try {
                while (remainingSeconds > 0) {
                    // Each pass sleeps one second, decrements the counter and broadcasts a list
                    // refresh so the countdown on screen updates. With the default of 10 that is
                    // ten refreshes over about ten seconds. An interrupt ends the wait early but
                    // still falls through to burning the message.
                    Thread.sleep(1000L);
                    remainingSeconds -= 1;
                    ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException ignored) {
            }

            // Runs whether the countdown finished or was interrupted, so every started thread ends
            // by setting the message to state 6. The DAO is chosen by the user id stored in
            // preferences, not by the chat partner.
            ChatMessageDao.getInstance(
                    SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
                    .updateState(requestId, 6);


            // The fire broadcast is sent only after the database update, so receivers that reload
            // from the DAO already see the burned state.
            Intent fireIntent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
            fireIntent.putExtra("msgId", this.requestId);
            ApplicationBase.instance.sendBroadcast(fireIntent);
            // Removing the entry last means fireThreadMap holds only countdowns that have not yet
            // finished. Starting a new thread for the same id after this point is therefore
            // possible.
            NewChatActivity.fireThreadMap.remove(requestId);
        }
    }
}
