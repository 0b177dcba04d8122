/*
 * Hosts the main five-tab screen, where each tab runs its own activity inside a TabHost and a
 * custom radio group switches between them. onCreate builds the tabs and registers one broadcast
 * receiver through which other screens switch tabs, refresh badges, show ads or log out. It also
 * schedules delayed work: the incoming-call listener after three seconds, screen-wake flags after
 * five seconds, and an optional gift lookup after half a second. Results from background tasks
 * come back through onResult, keyed by task ID. onDestroy undoes the listener, receiver and wake
 * lock, and the static instance field exposes the live activity to other code while it exists.
 */
package com.evnelix.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdario.pushlib.PushClient;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.dorrerel.contants.Constants;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.ad.dao.AdInfoDao;
import com.evnelix.ad.entity.AdInfo;
import com.evnelix.ad.task.AdUpdateTask;
import com.evnelix.anchors.view.activity.AnchorsFragmentAcivity;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chat.activity.RecentChatActivity;
import com.evnelix.chat.activity.VideoChatActivity;
import com.evnelix.chat.asynctask.CallCdrUploadTask;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.dao.TXCallCdrLogDao;
import com.evnelix.chat.entity.TXCallCdrLog;
import com.evnelix.common.activity.GetRegisterGiftDialogActivity;
import com.evnelix.common.activity.PictureDialogActivity;
import com.evnelix.common.database.DbManager;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.view.DeviceUtils;
import com.evnelix.common.view.StatusBarTintManager;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.FeatureTask;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.common.AppConstants;
import com.evnelix.more.entity.Upgrade;
import com.evnelix.more.notify.RedDotStore;
import com.evnelix.nearby.task.StringFetchTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.privatevideos.activity.PrivatevideosActivity;
import com.evnelix.user.api.UserLoginService;
import com.evnelix.user.model.RegisterGift;
import com.evnelix.view.BaseTabActivity;
import com.evnelix.view.custom.radiogroup.MyRadioGroup;
import com.evnelix.view.task.FetchRegisterGiftTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainTabActivity extends BaseTabActivity implements TaskCallback{
	/**
	 * Set only at the end of onCreate and cleared first in onDestroy, so other code sees null once
	 * the activity is being torn down.
	 */
	public static MainTabActivity instance = null;
	public TabHost tabHost;								// 定义TabHost对象
	RadioButton homeTabButton;							//首页
	RadioButton manTabButton;							//男性
	RadioButton rankTabButton;							//排行榜
	RadioButton msgTabButton;							//消息
	RadioButton moreTabButton;							//更多
	/**
	 * Static and created lazily in onResult, so one WebView is reused for every web ad, even
	 * across activity instances.
	 */
	public static WebView adWebView;
	private PowerManager powerManager;
	
	private Intent homeIntent;
	private Intent manIntent;
	private Intent rankIntent;
	private Intent msgIntent;
	private Intent moreIntent;
	
	private TextView friendNewBadge;					// 消息角标
	private TextView moreRedBadge;						// 更多
	private	RecentMessageDao chatMessageDao;
	private View contentView;
	private StatusBarTintManager statusBarTinter;
	/**
	 * Only read and reset inside onResume; it mirrors the "newMessage" extra of the current
	 * intent.
	 */
	private boolean hasNewMessage = false;

	/**
	 * Kept so onDestroy can remove the same listener object that was registered; stays null if the
	 * activity dies before the timer fires.
	 */
	private ILVIncomingListener incomingListener;

	// 延时注册来电监听
	private CountDownTimer incomingCallTimer = new CountDownTimer(3000L, 1000L) {
		@Override
		public void onTick(long millisUntilFinished) {}

		// With a 3000 ms total and 1000 ms ticks, this runs once, about three seconds after
		// start() in onCreate; the ticks do nothing.
		@Override
		public void onFinish() {
			ILVCallManager.getInstance().addIncomingListener(incomingListener = new ILVIncomingListener() {
				@Override
				public void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification) {
					try {
						// Calls are handled only when no chat screen is open or that screen has no
						// chat partner set, so a call never opens over an active conversation.
						if (NewChatActivity.instance == null || ConstellationUtils.isBlank(NewChatActivity.instance.chatUserId)) {
							JSONObject userInfo = new JSONObject(notification.getUserInfo());
							long timeStamp = notification.getTimeStamp();
							// 只处理32秒内的来电
							if (System.currentTimeMillis() / 1000L - timeStamp <= 32L) {
								Intent intentIncomecall = new Intent(MainTabActivity.this, VideoChatActivity.class);
								// startType 2, together with both the string callId from the
								// payload and the numeric callId2 from the call manager, is what
								// VideoChatActivity receives for an incoming call.
								intentIncomecall.putExtra("startType", 2);
								intentIncomecall.putExtra("callType", userInfo.getString("callType"));
								intentIncomecall.putExtra("nickname", userInfo.getString("nickname"));
								intentIncomecall.putExtra("otherUserid", notification.getSender());
								intentIncomecall.putExtra("avatar", userInfo.getString("avatar"));
								intentIncomecall.putExtra("calltime", userInfo.getString("calltime"));
								intentIncomecall.putExtra("callId", userInfo.getString("callId"));
								intentIncomecall.putExtra("callId2", callId);
								startActivity(intentIncomecall);
							}
						}
					} catch (Exception e) {}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The translucent-status flag must be set before setContentView below so the layout is
		// drawn under the status bar.
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
		}
		//设置完整的个人资料
		if(ApplicationBase.defaultPrefs.getInt("isblank", 0) == 1){
			Intent intent = new Intent(this, UserDetailActivity.class);
			startActivity(intent);
			ToastUtil.getInstance();
			ToastUtil.updateText("需要完善资料");
		}
		new StringFetchTask().executeTask(new String[]{PushClient.pushToken});
		
		setContentView(R.layout.maintabs);
		
		// The first child of the content frame is the root of the inflated maintabs layout.
		contentView = ((ViewGroup) this.getWindow().findViewById(android.R.id.content)).getChildAt(0);
		statusBarTinter = new StatusBarTintManager(this);
		statusBarTinter.setStatusBarTintEnabled(true);
		statusBarTinter.setStatusBarTintResource(R.color.title_state_bg);
		// 对fitsSystemWindows=true的view, 通过setFitsSystemWindows设置成false, 让状态栏显示状态栏后不会再往下移
		if (DeviceUtils.shouldDisableFitsSystemWindows())
			contentView.setFitsSystemWindows(false);
		
		statusBarTinter.setStatusBarTintResource(0);
		
		// Starts a service nested in AppStartViewPager each time the main screen is created.
		Intent get = new Intent(this,AppStartViewPager.GetGKIntentService.class);
		startService(get);
		
		friendNewBadge = (TextView) findViewById(R.id.main_friend_new);
		moreRedBadge = (TextView) findViewById(R.id.more_red_new);
		homeTabButton = (RadioButton) findViewById(R.id.radio_button0);
		manTabButton = (RadioButton) findViewById(R.id.radio_button1);
		
		/* 
		 * for oppo remove man tab
		 */
		if( !TextUtils.isEmpty(AppConstants.placeholderId) && ("oppo".equals(AppConstants.placeholderId))) {
			manTabButton.setVisibility(View.GONE);
		} else {
			manTabButton.setVisibility(View.VISIBLE);
		}
		rankTabButton = (RadioButton) findViewById(R.id.radio_button_rank);
		msgTabButton = (RadioButton) findViewById(R.id.radio_button2);
		moreTabButton = (RadioButton) findViewById(R.id.radio_button3);
		homeIntent = new Intent(this, AnchorsFragmentAcivity.class);
		manIntent = new Intent(this, PrivatevideosActivity.class);
		rankIntent = new Intent(this, RankingActivity.class);
		msgIntent = new Intent(this, RecentChatActivity.class);
		moreIntent = new Intent(this, MoreSetActivity.class);
		MyRadioGroup radioGroup = (MyRadioGroup) findViewById(R.id.main_radio);
		// The listener must be attached before setChecked on the home button, so that the initial
		// check selects tab A and colours the buttons.
		radioGroup.setOnGroupCheckedListener(tabCheckListener);
		
		tabHost = getTabHost();
		// Tags added here are the ones tabCheckListener switches to; renaming a tag means changing
		// both places.
		tabHost.addTab(createTabSpec("A_TAB", R.string.main_home, R.drawable.icon_1_n, homeIntent));
		tabHost.addTab(createTabSpec("B_TAB", R.string.main_man, R.drawable.icon_1_n, manIntent));
		tabHost.addTab(createTabSpec("B2_TAB", R.string.ranking_list, R.drawable.icon_1_n, rankIntent));
		tabHost.addTab(createTabSpec("C_TAB", R.string.main_msg, R.drawable.icon_3_n, msgIntent));
		tabHost.addTab(createTabSpec("D_TAB", R.string.more, R.drawable.icon_4_n, moreIntent));
		
		homeTabButton.setChecked(true);
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction("com.evnelix.close.maintab");
		intfilter.addAction("com.evnelix.perfect.information");
		intfilter.addAction("com.evnelix.show.main.tab0");
		intfilter.addAction("com.evnelix.show.main.tab1");
		intfilter.addAction("com.evnelix.show.main.tab2");
		intfilter.addAction("com.evnelix.show.main.tab3");
		intfilter.addAction("com.evnelix.show.main.tab4");
		intfilter.addAction("com.evnelix.show.more.point");
		intfilter.addAction("com.evnelix.msg.refresh.chatmessage.count");
		intfilter.addAction("com.evnelix.view.main.action_main_tab_show_ad.action");
		intfilter.addAction("com.evnelix.platform_token_get_action");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(tabActionReceiver, intfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(tabActionReceiver, intfilter);
		}
		
		String loginId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		if (!ConstellationUtils.isBlank(loginId)) {
			// The unread count is shown only when a user ID is stored and its DAO exists;
			// otherwise the badge keeps its layout state.
			chatMessageDao = RecentMessageDao.getInstance(loginId);
			if (chatMessageDao != null) {
				int newCount = chatMessageDao.getTotalNewNum();
				if (newCount > 0) {
					setChatBadge(true, newCount);
				}
			}
		}
		
		// 读取本地缓存，设置红点状态
		RedDotStore store = new RedDotStore();
		
		// 更多
		boolean showRedDot = store.hasAnyNew();
		if(showRedDot) {
			moreRedBadge.setVisibility(View.VISIBLE);
		} else {
			moreRedBadge.setVisibility(View.GONE);
		}
		
		// Only when the Upgrade.update flag equals 1 is an event with tag 8 broadcast app-wide.
		if(Upgrade.update == 1) {
			Intent intentn = new Intent("com.evnelix.IICallService.nofince");
			intentn.putExtra("event_tag", 8);
			ApplicationBase.instance.sendBroadcast(intentn);
		}
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);  
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");  
		// Not reference-counted, so the repeated acquire calls from keepScreenOn are all undone by
		// the single release in onDestroy.
		wakeLock.setReferenceCounted(false);
		ApplicationBase.defaultPrefs.getBoolean("isNewbie", false);
		// Forces an RTP list push at startup, ignoring the ten-minute schedule that onResume
		// honours.
		updateRtpList(true);
        instance = this;
        // Started after instance is set; the listener it registers later uses this activity to
        // launch the call screen.
        incomingCallTimer.start();
        keepScreenOn();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The missing permissions are asked for in one request: a request made while another
			// is pending is cancelled.
			List<String> missing = new ArrayList<String>();
			if (checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				missing.add(Manifest.permission.CAMERA);
			}
			if (checkSelfPermission(
					Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if (checkSelfPermission(
					Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				missing.add(Manifest.permission.RECORD_AUDIO);
			}
			if (checkSelfPermission(
					Manifest.permission.VIBRATE)
					!= PackageManager.PERMISSION_GRANTED) {
				missing.add(Manifest.permission.VIBRATE);
			}
			if (!missing.isEmpty()) {
				// Request code 1 marks this batch; nothing is requested when every permission is
				// already granted.
				requestPermissions(missing.toArray(new String[0]), 1);
			}
		}

		// 女性用户只显示一次引导页
		if (SharedPrefsHelper.getString("mygender", "1").equals("2") ||
				(ApplicationBase.loginInfo != null && ApplicationBase.loginInfo.getGender().equals("2"))) {
			if (!SharedPrefsHelper.getBoolean("showedWomenGuard", false)) {
				Intent intent = new Intent(this, PictureDialogActivity.class);
				intent.putExtra("from", "MainTabActivity");
				startActivity(intent);
				SharedPrefsHelper.saveBoolean("showedWomenGuard", true);
			}
		}

		FeatureTask.getInstance();
		boolean isFeatureOpen = FeatureTask.isOpen(this);
		if (!isFeatureOpen) {
			FeatureTask.close(this);
		}

		// Delayed by 500 ms; the launching intent's "sendgift" extra decides whether
		// FetchRegisterGiftTask runs, and its result arrives in onResult.
		homeTabButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getIntent().getBooleanExtra("sendgift", false)) {
					new FetchRegisterGiftTask(MainTabActivity.this).executeTask(new Void[0]);
				}
			}
		},500);
	}
	
	private void keepScreenOn() {
		// Posted with a 5000 ms delay on a view; the destroyed check stops it from touching the
		// window or wake lock after onDestroy.
		friendNewBadge.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				// These window flags keep the screen on and let the activity show over the lock
				// screen; the wake lock then keeps the screen bright.
				MainTabActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				wakeLock.acquire();
			}
		}, 5000);
	}
	
	BroadcastReceiver tabActionReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			
			// The numbered actions do not follow button order: tab1 checks the ranking button and
			// tab2 the man button. Checking a button goes through tabCheckListener, which switches
			// the visible tab.
			if(action.equals("com.evnelix.show.main.tab1")) {		
				rankTabButton.setChecked(true);
			} else if(action.equals("com.evnelix.show.main.tab0")) {		
				homeTabButton.setChecked(true);
			} else if(action.equals("com.evnelix.show.main.tab2")) {		
				manTabButton.setChecked(true);
			} else if(action.equals("com.evnelix.show.main.tab3")) {		
				msgTabButton.setChecked(true);
				// Showing the message tab also clears the pending message notification.
				SipMessageHandler.getInstance();
				SipMessageHandler.cancelNotification();
			} else if (action.equals("com.evnelix.show.main.tab4")) {		
				moreTabButton.setChecked(true);
			} else if (action.equals("com.evnelix.perfect.information")) {
				Intent informationIntent = new Intent(MainTabActivity.this,
						UserDetailActivity.class);
				startActivity(informationIntent);
				// Opening the profile screen finishes the tab screen, so the user leaves it
				// entirely.
				finish();
			} else if (action.equals("com.evnelix.show.more.point")) {
				moreRedBadge.setVisibility(new RedDotStore().hasAnyNew() ? View.VISIBLE : View.GONE);
			} else if(action.equals("com.evnelix.view.main.action_main_tab_show_ad.action")){
				showAd();
			} else if (action.equals("com.evnelix.close.maintab")) {
				// Logging out clears the stored token, password and online flag whether or not the
				// user was kicked off.
				DorrerelInterface.loginOut();
				SharePreferenceHelp.getInstance(MainTabActivity.this).setStringValue("token", "");
				UserLoginService userLoginService = new UserLoginService();
				userLoginService.updatePassword("");
				SharePreferenceHelp.getInstance(MainTabActivity.this).setBooleanValue("online",false);
				boolean isKickOff = intent.getBooleanExtra("isKickOff", false);
				// When kicked off, the activity stays open and no login screen is started here;
				// otherwise the login screen opens, carrying any non-empty "erronContact" text,
				// and this activity finishes.
				if (!isKickOff) {
					Context loginContext = MainTabActivity.this;
					String errorContact = intent.getStringExtra("erronContact");
					Intent loginIntent = new Intent(loginContext, LoginActivity.class);
					if (errorContact != null && errorContact.length() > 0) {
						loginIntent.putExtra("erronContact", errorContact);
					}
					loginContext.startActivity(loginIntent);
					finish();
				}
			} else if (action.equals("com.evnelix.msg.refresh.chatmessage.count")){
				String loginId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
				if (!ConstellationUtils.isBlank(loginId)) {
					chatMessageDao = RecentMessageDao.getInstance(loginId);
					// Re-reads the total for the current user and sets the badge both ways, hiding
					// it when the count is zero or no user is logged in.
					int newCount = chatMessageDao.getTotalNewNum();
					System.out.println("newCount="+newCount);
					if (newCount > 0) {
						setChatBadge(true, newCount);
					} else {
						setChatBadge(false, 0);
					}
				} else {
					setChatBadge(false, 0);
				}
			} else if(action.equals("com.evnelix.platform_token_get_action")) {	//请求三方平台的apptoken
				// The token from the broadcast goes to the same fetch task that onCreate starts
				// with the push token.
				String apptoken = intent.getStringExtra("token");
				StringFetchTask nplTask= new StringFetchTask();
				nplTask.executeTask(new String[]{apptoken});
			}
		}
	};
	
	@SuppressLint("ResourceAsColor")
	MyRadioGroup.OnGroupCheckedListener tabCheckListener = new MyRadioGroup.OnGroupCheckedListener() {
		
		@Override
		public void onCheckedChanged(int group) {
			// Each case selects one tab by tag and repaints all five buttons, giving the selected
			// one the accent colour and the rest grey.
			switch (group) {
			case R.id.radio_button0: {
				tabHost.setCurrentTabByTag("A_TAB");
				
				homeTabButton.setTextColor(Color.parseColor("#ff6418"));
				manTabButton.setTextColor(Color.parseColor("#929292"));
				rankTabButton.setTextColor(Color.parseColor("#929292"));
				moreTabButton.setTextColor(Color.parseColor("#929292"));
				msgTabButton.setTextColor(Color.parseColor("#929292"));
				break;
			}
			case R.id.radio_button1: {
				tabHost.setCurrentTabByTag("B_TAB");
				
				homeTabButton.setTextColor(Color.parseColor("#929292"));
				manTabButton.setTextColor(Color.parseColor("#ff6418"));
				rankTabButton.setTextColor(Color.parseColor("#929292"));
				msgTabButton.setTextColor(Color.parseColor("#929292"));
				moreTabButton.setTextColor(Color.parseColor("#929292"));
				break;
			}
			case R.id.radio_button_rank: {// 排行榜
				tabHost.setCurrentTabByTag("B2_TAB");
				
				homeTabButton.setTextColor(Color.parseColor("#929292"));
				manTabButton.setTextColor(Color.parseColor("#929292"));
				rankTabButton.setTextColor(Color.parseColor("#ff6418"));
				msgTabButton.setTextColor(Color.parseColor("#929292"));
				moreTabButton.setTextColor(Color.parseColor("#929292"));
				break;
			}
			case R.id.radio_button2:{// 消息
				tabHost.setCurrentTabByTag("C_TAB");
				
				homeTabButton.setTextColor(Color.parseColor("#929292"));
				manTabButton.setTextColor(Color.parseColor("#929292"));
				rankTabButton.setTextColor(Color.parseColor("#929292"));
				msgTabButton.setTextColor(Color.parseColor("#ff6418"));
				moreTabButton.setTextColor(Color.parseColor("#929292"));
				break;
			}
			case R.id.radio_button3:{
				tabHost.setCurrentTabByTag("D_TAB");
				
				homeTabButton.setTextColor(Color.parseColor("#929292"));
				manTabButton.setTextColor(Color.parseColor("#929292"));
				rankTabButton.setTextColor(Color.parseColor("#929292"));
				msgTabButton.setTextColor(Color.parseColor("#929292"));
				moreTabButton.setTextColor(Color.parseColor("#ff6418"));
				break;
			}
			}
			
		}
	};
	
	/**
	 * Lazily builds the ad DAO on the logged-in user's database, so ApplicationBase.loginInfo must
	 * be set before an ad is shown.
	 */
	public final void showAd(){
		if(adInfoDao == null){
			adInfoDao = new AdInfoDao(DbManager.getInstance().getDatabase(ApplicationBase.loginInfo.getUserid()), ApplicationBase.instance);
		}
		// Ads whose failtime has reached 3 are purged before the latest ad is picked.
		adInfoDao.delete("adinfo", "failtime = 3", null);
		final AdInfo adInfo = adInfoDao.queryLatestAd();
		if(adInfo != null){
			AppLogs.logWarnWithTag("zhaopei","sdk广告id"+adInfo.getId());
			AdUpdateTask task = new AdUpdateTask(this);
			// AdUpdateTask gets this activity, and its result is delivered to onResult under
			// adTaskId.
			task.executeTask(new String[]{adInfo.getId()});
		}
	}
	
	/**
	 * Counts 1 to 9 use the small red background, and larger counts use the wide one with the text
	 * capped at "99+": 7 shows "7", 150 shows "99+". With visible true and a count of 0 or less,
	 * the background is left as it was and the text reads the count.
	 */
	public final void setChatBadge(boolean visible, int count) {
		if (visible == true) {
			if (friendNewBadge != null) {
				friendNewBadge.setVisibility(View.VISIBLE);
				if(count > 0 && count <= 9){
					friendNewBadge.setBackgroundResource(R.drawable.ms_red_bg1);
				} else if (count >= 10 && count <= 99) {
					friendNewBadge.setBackgroundResource(R.drawable.ms_red_bg);
					
				} else if (count > 99) {
					friendNewBadge.setBackgroundResource(R.drawable.ms_red_bg);
				}
				friendNewBadge.setText(count > 99 ? "99+" : String.valueOf(count));
			}
		} else {
			if (friendNewBadge != null) {
				friendNewBadge.setVisibility(View.GONE);
			}
		}
	}
	
	public final void selectManTab() {
		manTabButton.setChecked(true);
	}
	
	/**
	 * getResources().getDrawable(int) is the older, theme-less overload of the resource lookup.
	 */
	private TabHost.TabSpec createTabSpec(String tag, int label, int icon, Intent content) {
		return tabHost.newTabSpec(tag)
				.setIndicator(getString(label), getResources().getDrawable(icon))
				.setContent(content);
	}
	
	/**
	 * Task ID that onResult uses to tell ad results from the gift result (ID 88).
	 */
	public static int adTaskId = 1;
	private PowerManager.WakeLock wakeLock;
	private boolean destroyed = false;
	private AdInfoDao adInfoDao;

	/**
	 * Set from the last ad result; adId is used to delete that ad's row when the server returns
	 * 401.
	 */
	private String adId = "";
	private String adType = "";
	private String adDuration = "";
	
	@Override
	public final void onResult(int taskID, Map<String, Object> map) {
		if(taskID == adTaskId){
            // resultCode arrives as an Integer and is turned into a string, so 0 becomes "0" and
            // 401 becomes "401".
            String resultCode = ""+ (Integer)map.get("resultCode");
            String imgUrl = (String) map.get("url");
            adDuration = (String) map.get("duration");
            adId = (String) map.get("id");
            adType = (String) map.get("type");
            
            if(resultCode.equals("0")){
            	// Only ad type "1" is shown: its URL loads in the shared WebView before the dialog
            	// starts. Other types are ignored.
            	if(adType.equals("1")){
					if (adWebView == null) {
						adWebView = new WebView(this);
					}
					adWebView.loadUrl(imgUrl);
					// The full-screen ad dialog shows the loaded page and its close button after adDuration seconds.
					startActivity(new Intent(this, com.evnelix.ad.activity.WebAdDialogActivity.class).putExtra("duration", adDuration));
				}
            }else if(resultCode.equals("401")){
            	adInfoDao.delete("adinfo", "id = ?", new String[]{adId});
            }
		} else if (taskID == 88) {
			RegisterGift registerGift = (RegisterGift) map.get("registerGift");
			if (registerGift != null) {
				// A gift from the result opens the gift dialog; with no gift, the recommendation
				// broadcast is sent instead.
				Intent intent = new Intent(this, GetRegisterGiftDialogActivity.class);
				intent.putExtra("registerGift", registerGift);
				startActivity(intent);
			} else {
				sendNewCommendBroadcast();
			}
		}
		
	}
	
	public static void sendNewCommendBroadcast(){
		// A missing "is_show_find" value defaults to "0", so no broadcast is sent until that
		// setting is stored with another value.
		if(!SharedPrefsHelper.getString("is_show_find", "0").equals("0")){
			Intent get = new Intent("com.evnelix.get.newcommend.action");
			ApplicationBase.instance.sendBroadcast(get);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets onResume and the delayed "sendgift" check read the extras of
		// the newest launch rather than the first.
		setIntent(intent);
		keepScreenOn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A "newMessage" extra clears the message notification each time the activity resumes.
		hasNewMessage = getIntent().getBooleanExtra("newMessage", false);
		if (hasNewMessage) {
			SipMessageHandler.getInstance();
			SipMessageHandler.cancelNotification();
			hasNewMessage = false;
		}
		// Not forced, so the RTP list is pushed at most once per ten-minute window.
		updateRtpList(false);
		//上传日志
		if (ApplicationBase.loginInfo != null) {
			TXCallCdrLogDao cdrDao = new TXCallCdrLogDao(DbManager.getInstance().getDatabase(ApplicationBase.loginInfo.getUserid()), ApplicationBase.instance);
			// Every stored call log found for the logged-in user starts its own upload task on
			// each resume.
			for (TXCallCdrLog TXCallCdrLog : cdrDao.getCallCdrLogs()) {
				new CallCdrUploadTask().execute(TXCallCdrLog);
			}
		}
	}

	private static void updateRtpList(boolean updateNow) {
		// Example: after an update at time T, the next run is due at T + 600000 ms (ten minutes);
		// a call before that returns unless updateNow is true.
		if (updateNow || System.currentTimeMillis() > ApplicationBase.defaultPrefs.getLong("next_time_to_update_rtp", 0)) {
			String rtpList = ApplicationBase.defaultPrefs.getString("rtp_list", "");
			// An empty stored list skips both the update and the schedule write, so the next call
			// checks again.
			if(!TextUtils.isEmpty(rtpList)) {
				String[] arr = rtpList.split(",");
				ArrayList<String> list = new ArrayList<String>();
				Collections.addAll(list, arr);
				AppLogs.logWarnWithTag("updateRtp", list.toString());
				// 10分钟更新一次
				Constants.m_pjSipHelper.rtppUpdate(list);
				// commit() writes the next due time synchronously before the method returns.
				ApplicationBase.defaultPrefs.edit().putLong("next_time_to_update_rtp", System.currentTimeMillis() + 600000).commit();
			}
		}
	}

	@Override
	protected void onDestroy() {
        instance = null;
		// Set before anything is released, so the delayed keepScreenOn runnable sees it and never
		// acquires the wake lock afterwards.
		destroyed = true;
		// Cancelling the timer before removing the listener keeps a late onFinish from registering
		// a listener that would outlive the activity.
		incomingCallTimer.cancel();
		if (incomingListener != null) {
			ILVCallManager.getInstance().removeIncomingListener(incomingListener);
		}
		super.onDestroy();
		unregisterReceiver(tabActionReceiver);
		// The lock is acquired only by the delayed runnable, so it may not be held yet; the check
		// avoids releasing a lock that was never taken.
		if(wakeLock.isHeld()){
			wakeLock.release();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AppLogs.logWarnWithTag("zhaopei", "主页按下键值:event.getKeyCode()");
		// Back on key-down sends the whole task to the background, leaving this activity alive;
		// other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			moveTaskToBack(true);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

}
