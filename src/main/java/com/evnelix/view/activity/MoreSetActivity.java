/*
 * Builds the profile and settings hub screen: onCreate binds the header, counters and menu rows,
 * routes the row clicks through one shared listener, and in debug builds wires audio tuning
 * controls that write straight into MyAudioMng and the SIP helper. Data comes back through
 * onResult: id 1 carries a fresh UserInfo, which is copied to ApplicationBase.userInfo before
 * refreshUserInfo repaints the header and badges, and id 2 carries a visitor count that is added
 * to the stored total. onResume repaints from ApplicationBase.userInfo and starts a visitor count
 * request only when the last one is more than ten minutes old. A receiver registered in onCreate
 * and released in finish lets broadcasts rebuild the anchor entry or refetch the profile.
 */
package com.evnelix.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sip.SipManager;
import com.calmevik.dorrerel.sua.MyAudioMng;
import com.evnelix.R;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.AppHolder;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.more.entity.VipImage;
import com.evnelix.more.notify.RedDotStore;
import com.evnelix.more.view.CallChargeSetActivity;
import com.evnelix.more.view.ChargeSetActivity;
import com.evnelix.more.view.MoreSettingActivity;
import com.evnelix.more.view.MyPartnerActivity;
import com.evnelix.more.view.MyWatchActivity;
import com.evnelix.more.view.SetIpActivity;
import com.evnelix.more.view.VipActivity;
import com.evnelix.more.view.WatchActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.task.NearbyUserDetailTask;
import com.evnelix.nearby.task.VisitorCountTask;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;

import java.util.Map;

/**
 * 更多
 *
 */
public class MoreSetActivity extends BaseActivity implements TaskCallback {

	/**
	 * Replaced in onResume by ApplicationBase.userInfo and in onResult by the fetched profile;
	 * refreshUserInfo does nothing while it is null.
	 */
	UserInfo userInfo = new UserInfo();
	
	/**
	 * Badge state shared by refreshUserInfo and the click handler; the recharge click uses a
	 * separate new RedDotStore instance instead.
	 */
	private RedDotStore redDotStore = new RedDotStore();
	
	/**
	 * Read from the user_tips preference in onResume; it replaces the unfinished-profile prompt
	 * text only when it is not blank.
	 */
	private String userTips = "";
	
	//隐藏视频和语音接听的设置
	private RelativeLayout chargeSetLayout;
	//隐藏积分商店的入口
	private RelativeLayout scoresStoreLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more_set);
		// Publishes this screen through the static instance field.
		instance = this;

		ResponseParser parser = new ResponseParser();

		// VIP badge images keyed by VIP level string; refreshUserInfo looks them up by the user's
		// current level.
		vipImages = parser.parseVipImages();
		
		avatarLayout = (RelativeLayout) findViewById(R.id.more_set_icon_rel);
		rechargeLayout = (RelativeLayout) findViewById(R.id.rl_recharge_coins);
		scoresStoreLayout = (RelativeLayout) findViewById(R.id.rl_scores_store);
		setLayout = (RelativeLayout) findViewById(R.id.tableRow_set);
		visitorRecordLayout = (RelativeLayout) findViewById(R.id.rl_visitor_record);
		partnerLayout = (RelativeLayout) findViewById(R.id.rl_my_chatpartner);
		dailySignLayout = (RelativeLayout) findViewById(R.id.daily_sign_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.tableRow_liaoba_fankuei);
		
		vipNewIcon = (ImageView)findViewById(R.id.img_vip_new);
		avatarImage = (ImageView) findViewById(R.id.more_set_icon_image);
		vipIcon = (ImageView) findViewById(R.id.more_set_vip_ico);
		nameText = (TextView) findViewById(R.id.more_set_name);
		fansLayout = (RelativeLayout) findViewById(R.id.more_fans);
		focusLayout = (RelativeLayout) findViewById(R.id.more_focus);
		upgradeVipLayout = (RelativeLayout) findViewById(R.id.upgrade_vip_layout);
		obdarioNumText = (TextView) findViewById(R.id.tv_obdario_num);

		fourCountText = (TextView) findViewById(R.id.tv_fours_count);
		fansCountText = (TextView) findViewById(R.id.tv_fans_count);
		fillInfoText = (TextView) findViewById(R.id.fill_userinfo_tv);
		recommendText = (TextView) findViewById(R.id.txt_recommend);
		recommendText2 = (TextView) findViewById(R.id.txt2_recommend);
		rechargeNewText = (TextView)findViewById(R.id.recharge_coins_new);
		visitorNewText = (TextView)findViewById(R.id.visitor_record_new);
		walletNewIcon = (ImageView)findViewById(R.id.img_walle_new);
		unfinishedInfoLayout = (RelativeLayout)findViewById(R.id.more_not_finish_info);
		recommendLayout = (RelativeLayout)findViewById(R.id.recommend_layout);
		chargeSetLayout = (RelativeLayout)findViewById(R.id.chargeSeting);
		recommendNewIcon = (ImageView)findViewById(R.id.img_recommend_new);
		
		//隐藏积分商店的入口
		scoresStoreLayout.setVisibility(View.GONE);
		//隐藏视频和语音接听的设置
		chargeSetLayout.setVisibility(View.GONE);
		
		// The wallet row is wired without keeping a field; every row here shares clickListener,
		// which dispatches on the view id.
		findViewById(R.id.rl_my_wallet).setOnClickListener(clickListener);

		setLayout.setOnClickListener(clickListener);
		rechargeLayout.setOnClickListener(clickListener);
		scoresStoreLayout.setOnClickListener(clickListener);
		feedbackLayout.setOnClickListener(clickListener);
		avatarLayout.setOnClickListener(clickListener);
		fansLayout.setOnClickListener(clickListener);
		dailySignLayout.setOnClickListener(clickListener);
		unfinishedInfoLayout.setOnClickListener(clickListener);
		focusLayout.setOnClickListener(clickListener);
		recommendLayout.setOnClickListener(clickListener);
		chargeSetLayout.setOnClickListener(clickListener);
		upgradeVipLayout.setOnClickListener(clickListener);
		visitorRecordLayout.setOnClickListener(clickListener);
		partnerLayout.setOnClickListener(clickListener);
		
		// 是否有被关注功能
        if (SharedPrefsHelper.getString("watchme_enable", "0").equals("0")) {
            // The fans and following block stays visible for any stored value other than "0"; a
            // missing preference defaults to "0" and hides it.
            findViewById(R.id.more_focus_fans).setVisibility(View.GONE);
        } 

        // Both measure specs are unspecified, because a spec of 0 is UNSPECIFIED with size 0, so
        // the header reports the natural height of its content.
        avatarLayout.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int height3 = avatarLayout.getMeasuredHeight();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) avatarLayout.getLayoutParams();
        // The header grows by the status bar height because fitsSystemWindows is turned off below
        // and the header draws behind the bar; e.g. a measured 200 px with a 50 px bar gives 250
        // px, and with no available status bar it stays 200 px.
        lp.height = height3 + (getTitleBar().isStatusBarAvailable() ? getStatusBarHeight(this) : 0);

        avatarLayout.setLayoutParams(lp);

        getContentView().setFitsSystemWindows(false);
        getTitleBar().setStatusBarTintEnabled(false);
        // Starts the profile fetch whose result returns to onResult with task id 1.
        requestLocationInfo();

        //IP地址设置
        ipLayout = (RelativeLayout)findViewById(R.id.layout_chage_ip);
        fecLayout = (RelativeLayout)findViewById(R.id.layout_chage_openFec);
        pkgNumLayout = (RelativeLayout)findViewById(R.id.layout_chage_pkgNum);
    	g729PkgNumLayout = (RelativeLayout)findViewById(R.id.layout_chage_g729pkgNum);
    	ailiaoLayout = (RelativeLayout)findViewById(R.id.layout_chage_ailiao);
    	// Only debug builds get these test controls; the IP row is shown and the other tuning rows
    	// are hidden, yet their checkboxes and edit fields still get listeners that write straight
    	// into the audio settings.
    	if (AppHolder.debugEnabled) {
            ipLayout.setVisibility(View.VISIBLE);
            fecLayout.setVisibility(View.GONE);
            pkgNumLayout.setVisibility(View.GONE);
            g729PkgNumLayout.setVisibility(View.GONE);
            ailiaoLayout.setVisibility(View.GONE);
            ipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   Intent intent = new Intent(MoreSetActivity.this,SetIpActivity.class);
                   MoreSetActivity.this.startActivity(intent);
                }
            });
            
            fecCheck = (CheckBox)findViewById(R.id.check_openFec);
            fecCheck.setChecked(MyAudioMng.test_openFec);
            fecCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Updates the static flag first so the checkbox reads it back the next time
					// the screen is created, then pushes the same value to the SIP layer.
					MyAudioMng.test_openFec = isChecked;
					SipManager.getInstance().getPjSipHelper().setG729Fec(isChecked);
				}
			});
            
            ailiaoCheck = (CheckBox)findViewById(R.id.check_ailiao);
            ailiaoCheck.setChecked(MyAudioMng.IsAiliaoModel);
            ailiaoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					MyAudioMng.IsAiliaoModel = isChecked;
				}
			});
            
            pkgNumEdit = (EditText)findViewById(R.id.edt_pkgNum);
            pkgNumEdit.setText(""+MyAudioMng.test_pkgnum);
            pkgNumEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Clearing the field leaves the last applied value in place. Non-blank text
					// goes through ConstellationUtils.safeParseInt before it is applied.
					if(!pkgNumEdit.getText().toString().trim().equals("")) {
						MyAudioMng.test_pkgnum = ConstellationUtils.safeParseInt(pkgNumEdit.getText().toString().trim());
						// The SIP helper receives half the entered value with integer division, so
						// 4 gives 2 frames and 5 also gives 2; the unhalved number stays in
						// MyAudioMng.test_pkgnum for redisplay.
						SipManager.getInstance().getPjSipHelper().setFrmsPerPacket(MyAudioMng.test_pkgnum/2);
					}
				}
			});
            
            	
            g729PkgNumEdit = (EditText)findViewById(R.id.edt_g729pkgNum);
            g729PkgNumEdit.setText(""+MyAudioMng.test_g729pkgnum);
            g729PkgNumEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Same blank check as the packet field above, but here the G729 count is
					// passed to the helper without halving.
					if(!g729PkgNumEdit.getText().toString().trim().equals("")) {
						MyAudioMng.test_g729pkgnum = ConstellationUtils.safeParseInt(g729PkgNumEdit.getText().toString().trim());
						SipManager.getInstance().getPjSipHelper().setG729FrmsPerPacket(MyAudioMng.test_g729pkgnum);
					}
				}
			});
        } 
    	// Registered here and released in finish; updateReceiver acts on the anchor-entry and
    	// refetch actions.
    	IntentFilter intfilter = new IntentFilter();
		intfilter.addAction("UPDATE_MORE_SET_ANCHOR_ENTER");
		intfilter.addAction("UPDATE_MORE_SET_ANCHOR_RADER");
		intfilter.addAction("RE_FETCH_MYINFO");
		registerReceiver(updateReceiver, intfilter);
		
		enterWorkLayout = (RelativeLayout)findViewById(R.id.rl_enter_work);
		leftEnterWorkIcon = (ImageView)findViewById(R.id.img_left_enter_work);
		enterWorkText = (TextView)findViewById(R.id.txt_enter_work);
		enterWorkIcon = (ImageView)findViewById(R.id.img_enter_work);
		priceSetLine = (ImageView)findViewById(R.id.rl_price_set_line);
		priceSetLayout = (RelativeLayout)findViewById(R.id.rl_price_set);
		
		if (ApplicationBase.userInfo != null) {
			// Caches the verification state so updateWorkEntry, which reads only the avatar_verify
			// preference, can see it.
			SharedPrefsHelper.saveString("avatar_verify", ApplicationBase.userInfo.getAvatar_verify());
		}
		// Gender code "2" from either the stored preference or loginInfo shows the price-setting
		// row and its divider. Otherwise code "1" sets the other reward text; because the
		// preference defaults to "1", a missing preference with no loginInfo lands in that second
		// branch, and the price row keeps its layout visibility.
		if (SharedPrefsHelper.getString("mygender", "1").equals("2")
				|| (ApplicationBase.loginInfo != null && ApplicationBase.loginInfo.getGender().equals("2")) ) {
			priceSetLine.setVisibility(View.VISIBLE);
			priceSetLayout.setVisibility(View.VISIBLE);
			priceSetLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent iten1 = new Intent(MoreSetActivity.this,ChargeSetActivity.class);
	    			MoreSetActivity.this.startActivity(iten1);
				}
			});
			recommendText2.setText("可获得11%提成");
		} else if (SharedPrefsHelper.getString("mygender", "1").equals("1")
				|| (ApplicationBase.loginInfo != null && ApplicationBase.loginInfo.getGender().equals("1")) ) {
			recommendText2.setText("可挣20金币");
		}
	}

	/**
	 * 主播入口
	 */
	private void updateWorkEntry () {
		// The entry appears only for gender code "2" with an avatar_verify other than "1": "0" or
		// "2" opens the application screen, while "3" hides the arrow and shows a waiting toast.
		// Any other value, such as an empty preference, matches neither inner branch and leaves
		// the row as it was; any other gender, or verify "1", hides the row and its top line.
		if ((SharedPrefsHelper.getString("mygender", "1").equals("2") || (ApplicationBase.loginInfo != null && ApplicationBase.loginInfo.getGender().equals("2"))) && (!SharedPrefsHelper.getString("avatar_verify", "").equals("1"))) {
			if (SharedPrefsHelper.getString("avatar_verify", "").equals("0") || SharedPrefsHelper.getString("avatar_verify", "").equals("2")) {
				leftEnterWorkIcon.setImageResource(R.drawable.ms_my_wallet_yourself_icon);
				enterWorkText.setText("真人认证");
				enterWorkIcon.setVisibility(View.VISIBLE);
				enterWorkLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.rl_enter_work_topline).setVisibility(View.VISIBLE);
				enterWorkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityLauncher.openApplyForAnchor(MoreSetActivity.this);
					}
				});
			} else if (SharedPrefsHelper.getString("avatar_verify", "").equals("3")) {
				leftEnterWorkIcon.setImageResource(R.drawable.lb_my_started_tosingle_icon);
				enterWorkText.setText("真人认证审核中");
				enterWorkIcon.setVisibility(View.GONE);
				enterWorkLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.rl_enter_work_topline).setVisibility(View.VISIBLE);
				enterWorkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The duration 1 is the value of Toast.LENGTH_LONG.
						Toast.makeText(MoreSetActivity.this, "你已经提交资料申请，请等待审核", 1).show();
					}
				});
			}
		} else {
			findViewById(R.id.rl_enter_work_topline).setVisibility(View.GONE);
			enterWorkLayout.setVisibility(View.GONE);
		}
	}
	
	private ImageView avatarImage;
	private TextView nameText;
	private TextView rechargeNewText;
	private TextView visitorNewText;
	private ImageView walletNewIcon;
	private RelativeLayout avatarLayout;
	private RelativeLayout rechargeLayout;
	private ImageView recommendNewIcon;
	private RelativeLayout partnerLayout;
	
	private RelativeLayout setLayout;
	private RelativeLayout visitorRecordLayout;
	private RelativeLayout dailySignLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout fansLayout;
	private RelativeLayout focusLayout;
	private ImageView vipNewIcon;
	private ImageView vipIcon;
	private RelativeLayout upgradeVipLayout;
	private RelativeLayout unfinishedInfoLayout;
	private RelativeLayout recommendLayout;
	private TextView recommendText;
	private TextView recommendText2;
	private ImageView leftEnterWorkIcon;
	private TextView enterWorkText;
	private ImageView enterWorkIcon;
	private RelativeLayout enterWorkLayout;

	private TextView obdarioNumText;
	private TextView fourCountText;
	private TextView fansCountText;

	/**
	 * Static handle to the most recently created screen, set in onCreate.
	 */
	public static MoreSetActivity instance = null;

	/**
	 * Per-user fans and following counts are read from this helper in refreshUserInfo.
	 */
	private SharePreferenceHelp prefHelper = SharePreferenceHelp
			.getInstance(this);

	/**
	 * Avatars load through ImageDisplayer; both option sets show the default header drawable while
	 * loading and on failure, and cache in memory and on disc.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true).cacheOnDisc(true).displayer(new ImageDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY).build();

	private DisplayImageOptions vipImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	private Map<String, VipImage> vipImages = null;
	private TextView fillInfoText;

	/**
	 * Holds the last visitor count received, or the "0" written by the visitor row click.
	 */
	String visitorNum = "";

	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only two actions are handled here: the anchor action rebuilds the work entry from
			// stored preferences, and the refetch action starts a new profile request.
			if (intent.getAction().equals("UPDATE_MORE_SET_ANCHOR_ENTER")) {
				updateWorkEntry();
			} else if (intent.getAction().equals("RE_FETCH_MYINFO")) {
				requestLocationInfo();
			}
		}
	};

	@Override
	public void finish () {
		// Releases the receiver registered in onCreate before the normal finish runs.
		unregisterReceiver(updateReceiver);
		super.finish();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tableRow_set:
				startActivityWithAnim(new Intent(MoreSetActivity.this, MoreSettingActivity.class));
				break;
			case R.id.tableRow_liaoba_fankuei:
				EventTracker.trackEvent(49);
				startActivityWithAnim(new Intent(MoreSetActivity.this,SetFanngkActivity.class));
				break;
			case R.id.rl_recharge_coins:
				EventTracker.trackEvent(71);
                ActivityLauncher.openRechargeCoins(MoreSetActivity.this);
                // Stores an empty pay note; refreshUserInfo shows the recharge badge only while
                // getNewPayInfo is not blank.
                new RedDotStore().setNewPayInfo("");
				break;
			case R.id.chargeSeting:
				startActivityWithAnim(new Intent(MoreSetActivity.this,CallChargeSetActivity.class));
				break;
			case R.id.rl_scores_store:
				ActivityLauncher.openSetHelp(MoreSetActivity.this, "PointsMall", null, null);
				break;
			case R.id.rl_visitor_record:
				startActivityWithAnim(new Intent(MoreSetActivity.this, VisitorRecordActivity.class));
				// Resets both the stored and the in-memory visitor count, so the next id 2 result
				// starts adding from zero, and blanks the badge text.
				visitorNum = "0";
				SharedPrefsHelper.saveString("visitorNum", visitorNum);
				visitorNewText.setText("");
				break;
			case R.id.daily_sign_layout:
				ActivityLauncher.openSetHelp(MoreSetActivity.this, "daily_task", getString(R.string.daily_task_text), null);
				break;
			case R.id.more_set_icon_rel:
				EventTracker.trackEvent(41);
				// The profile opens only when logged in; otherwise the click does nothing beyond
				// the tracked event.
				if (ApplicationBase.loginInfo!=null) {
					ActivityLauncher.openUserProfile(MoreSetActivity.this, ApplicationBase.loginInfo.getUserid());
				}
				break;
			case R.id.more_not_finish_info:
				Intent iten1 = new Intent(MoreSetActivity.this,UserBaseInfoActivity.class);
				// Passes the current global profile object as the UserInfo extra.
				iten1.putExtra("UserInfo", ApplicationBase.userInfo);
				startActivity(iten1);
				break;
			case R.id.more_fans:
				EventTracker.trackEvent(39);
				startActivityWithAnim(new Intent(MoreSetActivity.this,WatchActivity.class));
				break;
			case R.id.more_focus:
				EventTracker.trackEvent(40);
				startActivityWithAnim(new Intent(MoreSetActivity.this,MyWatchActivity.class).putExtra("isFrom", 1));
				break;
			case R.id.upgrade_vip_layout:
				redDotStore.markVipNew();
				EventTracker.trackEvent(70);
				startActivityWithAnim(new Intent(MoreSetActivity.this, VipActivity.class));
				break;
			case R.id.rl_my_wallet:
				ActivityLauncher.openMyWallet(MoreSetActivity.this);
				break;
			case R.id.recommend_layout:
				// 赚钱模块
				if (recommendNewIcon.getVisibility() == View.VISIBLE) {
					// The click time is saved only when the badge was visible, so repeat clicks
					// keep the first dismissal time; the badge is hidden either way.
					SharedPrefsHelper.saveString("lastClickEarnMoneyTime",System.currentTimeMillis() + "");
				}
                recommendNewIcon.setVisibility(View.GONE);
				EventTracker.trackEvent(42);
				startActivityWithAnim(new Intent(MoreSetActivity.this,InvitePriceActivity.class));
				break;
			case R.id.rl_my_chatpartner:
            	startActivity(new Intent(MoreSetActivity.this, MyPartnerActivity.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Reloads the profile from the global copy each time the screen returns, so changes stored
		// there appear without a new request.
		userInfo = ApplicationBase.userInfo;
		userTips = SharedPrefsHelper.getString("user_tips", "");
		refreshUserInfo();
		
		long requestLastTime = SharePreferenceHelp.getInstance(this).getLongValue("requestVisitorNumTime");
		// 1000*60*10 is 600000 ms, or ten minutes; e.g. a request 9 minutes ago is skipped, while
		// one 11 minutes ago runs again and stamps the current time.
		if(System.currentTimeMillis() - requestLastTime > 1000*60*10){
			new VisitorCountTask(this).execute("");
			SharePreferenceHelp.getInstance(this).setLongValue("requestVisitorNumTime", System.currentTimeMillis());
		}
		
		// Sends the close-audio broadcast before the superclass resume.
		ApplicationBase.instance.sendBroadcast(new Intent("ranking.fragment.close.audio.acaion"));
		super.onResume();
	}

	/**
	 * 获取地理位置
	 */
	private void requestLocationInfo () {
		// Read before the login and network check; after the user id, element 1 is sent before
		// element 0. Nothing is requested when logged out or offline.
		Double[] location = ApplicationBase.getLocation();
		if (ApplicationBase.loginInfo != null
				&& NetworkUtils.isNetworkAvailable()) {
			String userid = ApplicationBase.loginInfo.getUserid();
			new NearbyUserDetailTask(this,1)
					.execute(new String[] { userid, String.valueOf(location[1]),
							String.valueOf(location[0]) });
		}
	}

	/**
	 * Repaints the header, counters and badges from userInfo; a blank nickname or number clears
	 * its text, and a blank avatar sets the default header as background.
	 */
	private void refreshUserInfo() {
		if (userInfo != null) {
			if (!ConstellationUtils.isBlank(userInfo.getNickname())) {
				nameText.setText(userInfo.getNickname());
			} else {
				nameText.setText("");
			}

			if (!ConstellationUtils.isBlank(userInfo.getUsername())) {
				obdarioNumText.setText("聊吧号:" + userInfo.getUsername());
			} else {
				obdarioNumText.setText("");
			}
			
			if(!ConstellationUtils.isBlank(userInfo.getAvatar())){
				ImageLoader
						.getInstance()
						.displayImage(userInfo.getAvatar(), avatarImage,
								avatarOptions);
			}else{
				avatarImage.setBackgroundResource(R.drawable.ms_common_def_header);
			}

			// The VIP icon is made visible for any non-blank level other than "0"; it is not
			// hidden again here when the level is "0".
			if (!ConstellationUtils.isBlank(userInfo.getVip_level())
					&& !userInfo.getVip_level().equals("0")) {
				vipIcon.setVisibility(View.VISIBLE);
				// This looks up the entry for the current VIP level. If the map has no entry
				// for this level, no image is loaded.
				if (vipImages != null && vipImages.size() > 0
						&& vipImages.get(userInfo.getVip_level()) != null)
					ImageLoader
							.getInstance()
							.displayImage(
									vipImages.get(userInfo.getVip_level())
											.getImg_list(), vipIcon,
									vipImageOptions);
			}

			// Counts are stored under keys suffixed with the user id, so each account keeps its
			// own totals; these lines read loginInfo.
			int watchmeNum = prefHelper
					.getIntValue("watchmeNum" + ApplicationBase.loginInfo.getUserid());
			int MywatchNum = prefHelper.getIntValue("MywatchNum"+ ApplicationBase.loginInfo.getUserid());
			fansCountText.setText(String.valueOf(watchmeNum));
			fourCountText.setText(String.valueOf(MywatchNum));

			// A missing city or signature marks the profile unfinished: the prompt row and the
			// profile red dot turn on, and the stored tip replaces the prompt text when present.
			if (ConstellationUtils.isBlank(userInfo.getCity())
					|| ConstellationUtils.isBlank(userInfo.getSigntext())) {
				unfinishedInfoLayout.setVisibility(View.VISIBLE);
				redDotStore.setUserInfoNew(true);
				if (!ConstellationUtils.isBlank(userTips)) {
					fillInfoText.setText(userTips);
				} 
			} else {
				redDotStore.setUserInfoNew(false);
				unfinishedInfoLayout.setVisibility(View.GONE);
			}

			// The VIP new icon shows while isVipNew returns false; the VIP row click calls
			// markVipNew.
			if (!redDotStore.isVipNew())
				vipNewIcon.setVisibility(View.VISIBLE);
			else 
				vipNewIcon.setVisibility(View.GONE);

			// 赚钱模块的new标识
			if (RedDotStore.isEarnMoneyTipDue()) {
                recommendNewIcon.setVisibility(View.VISIBLE);
            } else {
            	recommendNewIcon.setVisibility(View.GONE);
            }

			// One wallet badge covers both the daily task and the newbie task flags.
			if (redDotStore.isDailyTaskNew() || redDotStore.isNewbieTaskNew())
				walletNewIcon.setVisibility(View.VISIBLE);
			else 
				walletNewIcon.setVisibility(View.GONE);

			if(!ConstellationUtils.isBlank(redDotStore.getNewPayInfo())){
				rechargeNewText.setVisibility(View.VISIBLE);
				rechargeNewText.setText(redDotStore.getNewPayInfo());
			} else {
				rechargeNewText.setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// 返回键回到桌面
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			// Back does not close this screen: it launches the home screen in a new task and
			// returns true, so the default back handling never runs.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(KeyCode, event);
		}
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		// Task id 1 is the NearbyUserDetailTask started in requestLocationInfo; a null profile
		// leaves all state unchanged.
		if(taskID ==  1) {
			userInfo = (UserInfo) data.get("userInfo");
			if (userInfo != null) {
				ApplicationBase.userInfo = userInfo;
				if (ApplicationBase.userInfo != null) {
					// Saves the new verification state before updateWorkEntry, which reads only
					// that preference.
					SharedPrefsHelper.saveString("avatar_verify", ApplicationBase.userInfo.getAvatar_verify());
					updateWorkEntry();
					
					if (ConstellationUtils.isBlank(ApplicationBase.userInfo.getCity())
							|| ConstellationUtils.isBlank(ApplicationBase.userInfo.getSigntext())) {
						unfinishedInfoLayout.setVisibility(View.VISIBLE);
					} else {
						unfinishedInfoLayout.setVisibility(View.GONE);
					}
				}
				refreshUserInfo();
			}
		} 
		if (taskID == 2) {
            visitorNum = (String) data.get("visitorNum");
            if (!ConstellationUtils.isBlank(visitorNum) && !visitorNum.equals("0")) {
                // New visits add to the stored total rather than replace it; e.g. stored "3" plus
                // received "2" saves "5" and shows "+5". A blank or "0" result hides the badge but
                // keeps the stored total.
                int num = ConstellationUtils.safeParseInt(SharedPrefsHelper.getString("visitorNum", "0")) + ConstellationUtils.safeParseInt(visitorNum);
                SharedPrefsHelper.saveString("visitorNum", "" + num);
                visitorNewText.setVisibility(View.VISIBLE);
                visitorNewText.setText("+" + num);
            } else {
                visitorNewText.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * Debug-only fields, assigned only when AppHolder.debugEnabled is set.
	 */
	EditText pkgNumEdit;
	EditText g729PkgNumEdit;
	private CheckBox fecCheck,ailiaoCheck;
	private RelativeLayout ipLayout,fecLayout,pkgNumLayout,g729PkgNumLayout,ailiaoLayout;

	/**
	 * The price-setting row and its divider are shown only for gender code "2".
	 */
	private RelativeLayout priceSetLayout;

	private ImageView priceSetLine;
}
