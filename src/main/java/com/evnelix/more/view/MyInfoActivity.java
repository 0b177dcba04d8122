package com.evnelix.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milenex.audio.AudioStreamer;
import com.dorrerel.http.NetState;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftDetailActivity;
import com.evnelix.chat.asynctask.NearbyUserListTask;
import com.evnelix.chat.entity.Gift;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.view.StrokeTextView;
import com.evnelix.common.view.XScrollView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.util.SoundManager;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.dynamic.async.BlogListTask;
import com.evnelix.dynamic.db.TaskBlogDb;
import com.evnelix.dynamic.db.UserTaskDb;
import com.evnelix.dynamic.entity.BlogBaseEntity;
import com.evnelix.dynamic.entity.BlogImageEntity;
import com.evnelix.dynamic.entity.TaskEntity;
import com.evnelix.dynamic.view.BlogShareView;
import com.evnelix.dynamic.view.MyBlogActivity;
import com.evnelix.model.common.PhotoLauncher;
import com.evnelix.model.dao.AlbumDao;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.entity.UserAlbumInfo;
import com.evnelix.model.net.FileDownloader;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.entity.MedalEntity;
import com.evnelix.more.entity.MedalList;
import com.evnelix.more.entity.VipImage;
import com.evnelix.more.task.MedalListLoadTask;
import com.evnelix.nearby.adapter.GiftAdapter;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.MyGift;
import com.evnelix.nearby.task.NearbyUserDetailTask;
import com.evnelix.nearby.task.SimpleRequestTask;
import com.evnelix.nearby.view.LevelActivity;
import com.evnelix.nearby.view.layout.MedalListLayout;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;
import com.evnelix.user.model.UserPhotos;
import com.evnelix.view.ActivityRouter;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.UserIntentBuilder;
import com.evnelix.view.ViewEventTag;
import com.evnelix.view.activity.ApplyForAnchorActivity;
import com.evnelix.view.activity.GetMedalListActivity;
import com.evnelix.view.activity.SetYourPhotoActivity;
import com.evnelix.view.activity.UserBaseInfoActivity;
import com.evnelix.view.adapter.BlogGridAdapter;
import com.evnelix.view.adapter.UserAlbumAdapter;
import com.evnelix.view.custom.scrollview.BlogHorizontalScrollView;
import com.evnelix.view.custom.scrollview.MyHorizontalScrollView;
import com.evnelix.view.custom.scrollview.MyScrollViewForPath;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyInfoActivity extends BaseActivity implements OnClickListener,
		TaskCallback,MyScrollViewForPath.ScrollListener {

	public static MyInfoActivity instance = null;
	public static boolean isActive = true;
	private TextView titleView;
	private TextView addressText, signText,
			distanceText, onlineText, charmText, tuhaoText,
			pictureCountText, medalCountText, signSoundSeconds, usernameText,
			ageText, constellationText, genderText, jobText, hobbyText,assessText;
	private TextView watchNameText;
	private StrokeTextView charmLevelText;
	private StrokeTextView tuhaoLevelText;
	private TextView tuhaoNameText;
	private TextView blogNumText;
	private TextView charmNameText;
	private TextView followNumText;
	private TextView fansText;
	private ImageView levelIconTens;
	private ImageView levelIconOnes;
	private ImageView jobIcon;
	private TextView soundText,photoAuthText;
	private TextView calltimeText;
	private ImageView star1, star2, star3, star4, star5,starLine;
	private ImageView assessLine;
	private ImageView photoRecordIcon,yourselfPhotoPoint;
	private ImageView callTimeUnderLine;
	private LinearLayout recordLayout, playLayout, starImageLayout,giftTextLayout,guardListBox,guardContent,medalContent,medalListBox;
	private RelativeLayout signSoundLayout, calltimeLayout, vipLevelLayout,userLevelLayout,blogLayout,
			starLayout,pictureLayout,fansLayout,followLayout,honorLayout,medalTitleLayout;
	private RelativeLayout headLevelLayout,assessLayout;
	private RelativeLayout navBar;
	private MyHorizontalScrollView lookFriendAlbum;
	private UserAlbumAdapter albumAdapter;
	private ImageView vipLevelStar, vipLevelImage,signSoundIcon,signSoundAnim,signSoundLikeIcon;
	private MyScrollViewForPath scrollView;
	private ImageView contactHead;
	private TextView noStarText,giftCountText;
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_data_bg)
			.showImageOnFail(R.drawable.ms_data_bg).cacheInMemory(true)
			.cacheOnDisk(true).build();
	UserInfo userInfo = new UserInfo();
	UserFacade userDao = new UserFacade();
	boolean isPlaying = false;
	
	String userId;

	private AudioStreamer recorder = new AudioStreamer();
	private Drawable topBackground;

	private List<MyGift> gifts = new ArrayList<MyGift>();
	private GiftAdapter giftAdapter;
	private GridView giftGrid;
	private AnimationDrawable signAnimation = null;
	private TextView signSoundPraiseText;
	private Map<String, VipImage> vipImages = null;
	
	ArrayList<UserAlbumInfo> albumInfos=new ArrayList<UserAlbumInfo>();
	
	//日志
	private BlogHorizontalScrollView blogAlbum;
	private BlogGridAdapter blogAdapter;
	
	private ArrayList<BlogBaseEntity> blogs=new ArrayList<BlogBaseEntity>();
	private List<MedalEntity> medals = new ArrayList<MedalEntity>();

	private AudioStreamer.StreamListener recordCallback = new AudioStreamer.StreamListener() {
		@Override
		public void onStateChanged(int state) {
			// Only states -1 and 2 matter here. Each one sends message 25, which stops the
			// animation, stops playback and restores the play icon.
			if (state == -1
					|| state == 2) {
				Message msg = new Message();
				msg.what = 25;
				msg.arg1 = state;
				if (handler8 != null) {
					handler8.sendMessage(msg);
				}
			}
		}

		@Override
		public void onRecordVolume(long timeInMillis, float level) {

		}

		@Override
		public void onPlayVolume(long timeInMillis, float level) {

		}

		@Override
		public void onRecordFinished(AudioStreamer.AacRecorder r, boolean success) {

		}
	};

	private List<BlogBaseEntity> localBlogs=new ArrayList<BlogBaseEntity>();
	
	String blogCount="";
	boolean isLoadingMore=false;
	boolean isRequesting=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		instance = this;
		isActive = true;
		// On API 19 and above, the header is padded by the status bar height when the title bar is
		// enabled. Content is then drawn under the transparent status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			findViewById(R.id.rl_head).setPadding(0,
					getTitleBar().isStatusBarTintEnabled()? getStatusBarHeight(this): 0,0, 0);
			setContentFitsSystemWindows(false);
			getTitleBar().setStatusBarTintColor(0);
		}
		userId = this.getIntent().getStringExtra("userid");
		recorder.listener = recordCallback;
		
		 new ResponseParser();
		 vipImages = ResponseParser.parseVipImages();
		
		 navBar = (RelativeLayout) findViewById(R.id.navBar);
		 signSoundLayout = (RelativeLayout) findViewById(R.id.tv_signsound_layout);
		 signSoundLikeIcon=(ImageView) findViewById(R.id.tv_signsound_icon);
		 signSoundPraiseText=(TextView) findViewById(R.id.tv_signsound_zan_num);
		 headLevelLayout=(RelativeLayout) findViewById(R.id.user_head_leve_layout);
		 fansLayout=(RelativeLayout) findViewById(R.id.rl_fans);
		 followLayout=(RelativeLayout) findViewById(R.id.rl_follow);
		 
		 calltimeLayout = (RelativeLayout) findViewById(R.id.calltime_layout);
		 calltimeLayout.setOnClickListener(clickListener);
		 callTimeUnderLine=(ImageView) findViewById(R.id.calltime_layout_under_line);
		 
		 fansText=(TextView) findViewById(R.id.tv_fans);
		 followNumText=(TextView) findViewById(R.id.follow_num);
		 blogNumText=(TextView) findViewById(R.id.tv_blog_num);
		 photoAuthText=(TextView) findViewById(R.id.tv_photoAuth);
		 assessLayout=(RelativeLayout) findViewById(R.id.assess_layout);
		 assessLine=(ImageView) findViewById(R.id.line_assess);
		 assessText=(TextView) findViewById(R.id.tv_assess);
		 
		 yourselfPhotoPoint=(ImageView) findViewById(R.id.yourself_photo_point);
		 photoRecordIcon=(ImageView) findViewById(R.id.img_photo_record);
		 

		vipLevelLayout = (RelativeLayout) findViewById(R.id.vip_level_layout);
		vipLevelStar = (ImageView) findViewById(R.id.vip_level_star);
		vipLevelImage = (ImageView) findViewById(R.id.tv_vip_level_img);
	
		watchNameText = (TextView) findViewById(R.id.tv_watch_name);
		blogLayout=(RelativeLayout) findViewById(R.id.rl_blog);
		blogLayout.setOnClickListener(clickListener);
		honorLayout=(RelativeLayout) findViewById(R.id.user_honor_layout);
		
		titleView = (TextView) findViewById(R.id.titleTextView);
		
		jobIcon = (ImageView) findViewById(R.id.im_job);
		soundText = (TextView) findViewById(R.id.tv_sound);
		calltimeText = (TextView) findViewById(R.id.tv_calltime);
		tuhaoNameText = (TextView) findViewById(R.id.tv_tuhao_name);
		tuhaoLevelText = (StrokeTextView) findViewById(R.id.tv_tuhao_leve);
		charmNameText = (TextView) findViewById(R.id.tv_charms_name);
		charmLevelText = (StrokeTextView) findViewById(R.id.tv_charms_leve);
		
		giftTextLayout=(LinearLayout) findViewById(R.id.ll_gift_txt);
		noStarText = (TextView) findViewById(R.id.tv_no_star);
		starImageLayout = (LinearLayout) findViewById(R.id.ll_img_star);
		star1 = (ImageView) findViewById(R.id.iv_star1);
		star2 = (ImageView) findViewById(R.id.iv_star2);
		star3 = (ImageView) findViewById(R.id.iv_star3);
		star4 = (ImageView) findViewById(R.id.iv_star4);
		star5 = (ImageView) findViewById(R.id.iv_star5);
		recordLayout = (LinearLayout) findViewById(R.id.ll_record);
		giftCountText=(TextView) findViewById(R.id.tv_gift_count);
		giftGrid=(GridView) findViewById(R.id.gv_gift_list);
		
		playLayout = (LinearLayout) findViewById(R.id.ll_play);
		signSoundIcon=(ImageView) findViewById(R.id.iv_signsound);
		signSoundAnim=(ImageView) findViewById(R.id.iv_signsound_anim);
		
		
		distanceText = (TextView) findViewById(R.id.tv_distance);
		onlineText = (TextView) findViewById(R.id.tv_online);
		jobText = (TextView) findViewById(R.id.tv_job);
		hobbyText = (TextView) findViewById(R.id.tv_hobby1);
		starLayout = (RelativeLayout) findViewById(R.id.star_layout);
		starLine=(ImageView) findViewById(R.id.line_star);
		charmText = (TextView) findViewById(R.id.meili_num);
		tuhaoText = (TextView) findViewById(R.id.tuhao_num);
		pictureCountText = (TextView) findViewById(R.id.tv_picture_num);
		signSoundSeconds = (TextView) findViewById(R.id.tv_signsound_seconds);
		usernameText = (TextView) findViewById(R.id.tv_obdario_num);
		genderText = (TextView) findViewById(R.id.tv_sex);
		ageText = (TextView) findViewById(R.id.tv_age);
		constellationText = (TextView) findViewById(R.id.tv_constellation);
		addressText = (TextView) findViewById(R.id.tv_address);
		signText = (TextView) findViewById(R.id.tv_sign);
		levelIconTens = (ImageView) findViewById(R.id.iv_user_level1);
		levelIconOnes = (ImageView) findViewById(R.id.iv_user_level2);
		userLevelLayout=(RelativeLayout) findViewById(R.id.user_level);
		pictureLayout=(RelativeLayout) findViewById(R.id.rl_picture);
		
		
		guardListBox=(LinearLayout) findViewById(R.id.public_user_detail_guardlist_box);
		guardContent=(LinearLayout) findViewById(R.id.ll_guard_content);
		
		medalTitleLayout = (RelativeLayout) findViewById(R.id.ll_medal_title);
		medalContent=(LinearLayout) findViewById(R.id.ll_medal_content);
		medalListBox=(LinearLayout) findViewById(R.id.public_user_detail_medallist_box);
		medalCountText=(TextView) findViewById(R.id.tv_medal_num);
		medalTitleLayout.setOnClickListener(clickListener);
		medalTitleLayout.getParent().requestDisallowInterceptTouchEvent(true);
		
		giftAdapter = new GiftAdapter(this, gifts);
		giftGrid.setAdapter(giftAdapter);
		giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View fromView,
					int index, long id) {
				MyGift gift = (MyGift) adapterView.getItemAtPosition(index);
				Intent intent = new Intent(MyInfoActivity.this, GiftDetailActivity.class);
				intent.putExtra("type", 5);
				// The gift total defaults to 1 when the count cannot be parsed.
				Gift receiveGift = Gift.getGift(gift);
				intent.putExtra("gift", receiveGift);
				int totalGift = 1;
				try {
					totalGift = ConstellationUtils.safeParseInt(gift.getNum());
				} catch (Exception e) {
				}
				intent.putExtra("gift_total", totalGift);

				intent.putExtra("receiver_id", userId);
				startActivity(intent);
			}
		});
		scrollView = (MyScrollViewForPath) findViewById(R.id.sl_content);
		
		scrollView.init();
		
		contactHead = (ImageView) findViewById(R.id.public_contact_head);
		contactHead.setOnClickListener(clickListener);
		
		scrollView.setHeaderViews(findViewById(R.id.center_layout),contactHead,findViewById(R.id.mainView));
		
		scrollView.setOnScrollListener(this);
		topBackground = getResources().getDrawable(R.drawable.ms_data_top_bg);
		topBackground.setAlpha(0);
		
		scrollView.setScrollBottomListener(new XScrollView.ScrollBottomListener() {
			@Override
			public void onScrollBottom(boolean isBottom) {
				// Loads more gifts when the scroll view reaches the bottom and no request is in
				// flight. isLoadingMore is set here and is not cleared anywhere in this class, so
				// this extra load runs at most once per activity.
				if(isBottom && !isRequesting && !isLoadingMore){
					isLoadingMore=true;
					// The first page covers offsets 0–63 (see loadGifts("0","64") in onCreate).
					// This request starts at 64 with a length of 10000 to fetch the rest in one
					// call.
					loadGifts("64","10000");
				}
			}
		});

		findContentView();
		MedalListLoadTask task = new MedalListLoadTask(this, 3);
		task.start(new String[] { String.valueOf(userId)});
		
		loadGifts("0","64");
		
		// 透明状态栏时加高导航栏和头部
		if (Build.VERSION.SDK_INT >= 19){
			RelativeLayout navBar=(RelativeLayout) findViewById(R.id.navBar);
			ViewGroup.LayoutParams layoutParams=navBar.getLayoutParams();
			// The extra nav bar height depends on the screen: 30 below a screen height of 1080,
			// otherwise 60. The head area always gets 60 more and the avatar image 120 more.
			if(ApplicationBase.screenHeight  < 1080)
				layoutParams.height= layoutParams.height+30;
			else
				layoutParams.height= layoutParams.height+60;
			layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
			navBar.setLayoutParams(layoutParams);
			RelativeLayout head=(RelativeLayout) findViewById(R.id.rl_head);
			ViewGroup.LayoutParams headParams=head.getLayoutParams();
			headParams.height=headParams.height+60;
			headParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
			head.setLayoutParams(headParams);
			FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) ((ImageView) findViewById(R.id.public_contact_head)).getLayoutParams();
			params.height=params.height+120;
			params.width=ViewGroup.LayoutParams.MATCH_PARENT;
			findViewById(R.id.public_contact_head).setLayoutParams(params);
		}
		
		AppEventHub.getInstance().setConnectionCallback(new AppEventHub.ConnectionCallback() {
			@Override
			public void onConnected() {
				applySpeakerMode(false);
			}

			@Override
			public void onDisconnected() {
				// After a disconnect, sound goes back to the speaker only when no headset is
				// plugged in.
				if (!SoundManager.getInstance().isHeadsetPlugged()) {
					applySpeakerMode(true);
				}else{
					applySpeakerMode(false);
				}
			}
		});
		
		//获取本地日志
		loadLocalBlogs();
		
		releaseWakeLock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cached detail and album on every resume, so changes made on the edit or
		// photo screens show when returning.
		userInfo=UserFacade.getUserDetail(userId);
		bindUserInfo();
		loadAlbum();
		isActive = true;
	}
	
	
	/**
	 * Starts a gift page request for this user. isRequesting stays true until the task-12 result
	 * arrives in onResult, and the bottom-scroll listener will not start another load while it is
	 * set.
	 */
	private void loadGifts(String offset,String lenth){
		isRequesting=true;
		new NearbyUserListTask(this).execute(userId, offset, lenth);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		AppEventHub.getInstance().disconnect();
		AppEventHub.getInstance().setConnectionCallback(null);
		
		// Stops playback and speaker mode. The same call is made from finish(), so it can run
		// twice when the activity closes.
		initTitleBar();
	}

	@Override
	public void finish() {
		super.finish();
		initTitleBar();
	}

	/**
	 * Resets audio state: speaker off, playback stopped, event hub unregistered, and playback mode
	 * ended. It is called before leaving the page and when sign-sound playback stops.
	 */
	public void initTitleBar() {
		AudioStreamer.setSpeakerOn(false);
		recorder.stopPlayback();
		AppEventHub.getInstance().disconnect();
		unregisterHeadsetReceiver();
		stopHelper();
	}

	public void findContentView() {
		Double[] location = ApplicationBase.getLocation();
		// The location array is passed with index 1 first and index 0 second, after the user id.
		new NearbyUserDetailTask(this, 1).start(new String[] { userId,String.valueOf(location[1]),
				String.valueOf(location[0]) });
		
		new SimpleRequestTask(this).start(new String[] { userId });
		
	}

	@Override
	public void onClick(View view) {
		// Any click while the sign sound is playing stops it first, through the same message-25
		// path used when playback ends.
		if (isPlaying) {
			Message msg = new Message();
			msg.what = 25;
			handler8.sendMessage(msg);
			isPlaying = false;
		}
		switch (view.getId()) {
		case R.id.leftButton:
			finish();
			initTitleBar();
			break;
		case R.id.rightButton:
			rightBtnClick();
			break;
		case R.id.img_record:
			EventTracker.trackEvent(57);
			Intent intent1 = new Intent(this, UserBaseInfoActivity.class);
			intent1.putExtra("UserInfo", userInfo);
			startActivityWithAnim(intent1);

			break;
		case R.id.sound_layout:
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(this, null, "网络异常，请检查网络", 1);

				return;
			}
			ActivityLauncher.openSetHelp(this, "voice_value", null, null);

			break;
		case R.id.star_layout:// 明星
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(this, null, "网络异常，请检查网络", 1);
				return;
			}
			ActivityLauncher.openSetHelp(this, "star", null, null);
			break;
		case R.id.rl_charms:// 魅力
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(this, null, "网络异常，请检查网络", 1);
				return;
			}
			ActivityLauncher.openSetHelp(this, "charm", null, null);
			break;
		case R.id.rl_goods:// 土豪
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(this, null, "网络异常，请检查网络", 1);

				return;
			}
			ActivityLauncher.openSetHelp(this, "tuhao", null, null);

			break;

		case R.id.level_layout:// 等级
			EventTracker.trackEvent(58);

			Intent levelIntent = new Intent(this, LevelActivity.class);
			levelIntent.putExtra("userLevel", userInfo.getLevel());
			levelIntent.putExtra("experience", userInfo.getExperience());
			levelIntent.putExtra("nextexperience", userInfo.getNextexperience());
			startActivityWithAnim(levelIntent);
			break;

		case R.id.rl_fans:
			// 查看我的粉丝
			startActivityWithAnim(new Intent(this, FansListActivity.class));
			break;
		case R.id.rl_follow:
			// 查看我的关注
			startActivityWithAnim(new Intent(this, FocusListActivity.class));
			break;
		case R.id.iv_signsound:
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(this, null, "网络异常，请检查网络", 1);

				return;
			}
			isPlaying = true;
			signSoundAnim.setVisibility(View.VISIBLE);
			signSoundIcon.setVisibility(View.GONE);
			String filePath = userInfo.getSignsound();
				String fileName = MediaManager.getBaseName(filePath);
				String savePath = StoragePaths.audioDir + "/" + fileName;
				// Remote sound files are downloaded into the audio directory under their base
				// name, and the downloader reports back to handler8. A local path skips the
				// download and goes straight to message 2023.
				if (filePath.startsWith("http")) {
					FileDownloader downloader = new FileDownloader(filePath,
					handler8);
					downloader.setUrl(filePath);
					downloader.setSavePath(savePath);
					downloader.start();
				} else {
					Message message = Message.obtain();
					message.what = 2023;
					message.obj = filePath;
					handler8.sendMessage(message);
				}

		
			break;

		case R.id.iv_signsound_anim:
			if (recorder != null) {
				initTitleBar();
			}
			if (signAnimation != null) {
				signAnimation.stop();
			}
			signSoundAnim.setVisibility(View.GONE);
			signSoundIcon.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void rightBtnClick() {
		MenuDialog customizeMenu = new MenuDialog(this);

		List<DialogMenuItem> buttonDatas = new ArrayList<DialogMenuItem>();
		DialogMenuItem buttonOut = new DialogMenuItem(2, "分享");
		DialogMenuItem buttonAt = new DialogMenuItem(1, "编辑");
		buttonDatas.add(buttonOut);
		buttonDatas.add(buttonAt);
		customizeMenu.setItems(buttonDatas);
		customizeMenu.setItemListener(new MenuDialog.ItemSelectListener() {
			@Override
			public void onItemSelected(int dialogIndex,
					MenuDialog thisDiaLogs) {
				switch (dialogIndex) {
				case 1:
					EventTracker.trackEvent(55);

					initTitleBar();
					Intent intent1 = new Intent(MyInfoActivity.this,UserBaseInfoActivity.class);
					intent1.putExtra("UserInfo", userInfo);
					startActivityWithAnim(intent1);

					break;
				case 2:
					Intent i = new Intent(MyInfoActivity.this,BlogShareView.class);
					i.putExtra("userInfo", userInfo);
					startActivity(i);
					break;
				}
			}
		});
		customizeMenu.show();
	}

	/* TaskCallback */
	@Override
	public void onResult(int taskID, Map<String, Object> data) {
		if (taskID == 1) {
			final UserInfo userinfo = (UserInfo) data.get("userInfo");
			AppLogs.logWarnWithTag("dev_user", "请求自己的详情资料为"+userinfo);
			if (userinfo != null) {
				userInfo=userinfo;
				ApplicationBase.userInfo=userinfo;
				bindUserInfo();

			}
		}else if(taskID == 12 ) {
			List<MyGift> tempList=(List<MyGift>) data.get("result");
			if(tempList != null && tempList.size() >0){
				// New pages are appended, not replacing the list, so the first 64 gifts and the
				// later batch accumulate in gifts.
				gifts.addAll(tempList);
				giftTextLayout.setVisibility(ViewGroup.VISIBLE);
				giftGrid.setVisibility(ViewGroup.VISIBLE);
				
				giftAdapter.setGifts(gifts);
				giftAdapter.notifyDataSetChanged();
			}else if(gifts==null || gifts.size()==0){
				giftTextLayout.setVisibility(ViewGroup.GONE);
				giftGrid.setVisibility(ViewGroup.GONE);
			}
			isRequesting=false;
		}else if(taskID==10){
			loadAlbum();
		}else if(taskID == 3){
			// The list is delivered to handler8 as message 3, so the medal views are built on the
			// main thread.
			medals = (ArrayList<MedalEntity>) data.get("list");
			List<MedalEntity> medals = this.medals;
			Message msg = new Message();
			msg.what = 3;
			msg.obj = medals;
			handler8.sendMessage(msg);
		}else if(taskID==4){
			ArrayList<BlogBaseEntity> arrayList = (ArrayList<BlogBaseEntity>) data.get("list");
			blogs.addAll(arrayList);
			
			blogCount=(String)data.get("count");
			removeGiftView();
			// Subtracts the empty entry that loadLocalBlogs inserted at index 0. For example, 3
			// real blogs plus the placeholder make size 4, and the label shows 3.
			blogNumText.setText(""+(blogs.size()-1));
		}
	}

	private void bindUserInfo() {

		// Because && binds tighter than ||, this block runs in either of two cases: userInfo is
		// non-null and the stored gender is "2", or the logged-in gender is "2". In the second
		// case, userInfo is not checked for null.
		if (userInfo != null && SharedPrefsHelper.getString("mygender", "1").equals("2")
				|| (ApplicationBase.loginInfo != null && ApplicationBase.loginInfo
						.getGender().equals("2"))) {

			// Avatar_verify values handled here are "1", "0", "2" and "3". Any other value leaves
			// these views unchanged.
			if (userInfo.getAvatar_verify().equals("1")) {// 1表示认证成功
				calltimeLayout.setVisibility(ViewGroup.VISIBLE);
				callTimeUnderLine.setVisibility(ViewGroup.VISIBLE);
				photoRecordIcon.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
				calltimeText.setText("已认证");
				photoAuthText.setVisibility(View.GONE);
			} else if (userInfo.getAvatar_verify().equals("0")) {// 未认证
				calltimeLayout.setVisibility(ViewGroup.VISIBLE);
				callTimeUnderLine.setVisibility(ViewGroup.VISIBLE);
				photoRecordIcon.setBackgroundResource(R.drawable.ms_yourself_certificate_no);
				calltimeText.setText("未认证");
				photoAuthText.setVisibility(View.VISIBLE);
			} else if (userInfo.getAvatar_verify().equals("2")) {// 未通过
				calltimeLayout.setVisibility(ViewGroup.VISIBLE);
				callTimeUnderLine.setVisibility(ViewGroup.VISIBLE);
				calltimeText.setText("认证未通过");
				photoRecordIcon.setBackgroundResource(R.drawable.ms_yourself_certificate_no);
				photoAuthText.setVisibility(View.VISIBLE);
			} else if (userInfo.getAvatar_verify().equals("3")) {// 审核中
				calltimeLayout.setVisibility(ViewGroup.VISIBLE);
				callTimeUnderLine.setVisibility(ViewGroup.VISIBLE);
				photoRecordIcon.setBackgroundResource(R.drawable.ms_yourself_certificate_no);
				calltimeText.setText("认证审核中");
				photoAuthText.setVisibility(View.GONE);
			}
		}

		if (!ConstellationUtils.isBlank(userInfo.getVip_level())
				&& !userInfo.getVip_level().equals("0")) {// vip等级
			vipLevelLayout.setVisibility(ViewGroup.VISIBLE);
			vipLevelStar.setVisibility(ViewGroup.VISIBLE);
			if (vipImages != null && vipImages.size()>0) {
				ImageLoader.getInstance().displayImage(
						vipImages.get(userInfo.getVip_level())
								.getImg_info(), vipLevelImage,
						displayImageOptions);
			}
		}

		if (!ConstellationUtils.isBlank(userInfo.getStar_level())) {// 星级
			starLine.setVisibility(ViewGroup.VISIBLE);
			starLayout.setVisibility(ViewGroup.VISIBLE);
			Double starlevel = Double.parseDouble(userInfo.getStar_level());
			// Star icons are drawn only for exact whole values from 1 to 5. A value such as 2.5
			// falls into the else branch inside and shows the no-star text instead.
			if (starlevel >= 1 && starlevel <= 5) {
				starImageLayout.setVisibility(ViewGroup.VISIBLE);
				noStarText.setVisibility(ViewGroup.GONE);
				if (starlevel == 1) {
					star1.setVisibility(View.VISIBLE);
					star2.setVisibility(View.GONE);
					star3.setVisibility(View.GONE);
					star4.setVisibility(View.GONE);
					star5.setVisibility(View.GONE);
				} else if (starlevel == 2) {
					star1.setVisibility(View.VISIBLE);
					star2.setVisibility(View.VISIBLE);
					star3.setVisibility(View.GONE);
					star4.setVisibility(View.GONE);
					star5.setVisibility(View.GONE);
				} else if (starlevel == 3) {
					star1.setVisibility(View.VISIBLE);
					star2.setVisibility(View.VISIBLE);
					star3.setVisibility(View.VISIBLE);
					star4.setVisibility(View.GONE);
					star5.setVisibility(View.GONE);
				} else if (starlevel == 4) {
					star1.setVisibility(View.VISIBLE);
					star2.setVisibility(View.VISIBLE);
					star3.setVisibility(View.VISIBLE);
					star4.setVisibility(View.VISIBLE);
					star5.setVisibility(View.GONE);
				} else if (starlevel == 5) {
					star1.setVisibility(View.VISIBLE);
					star2.setVisibility(View.VISIBLE);
					star3.setVisibility(View.VISIBLE);
					star4.setVisibility(View.VISIBLE);
					star5.setVisibility(View.VISIBLE);
				} else {
					starImageLayout.setVisibility(ViewGroup.GONE);
					noStarText.setVisibility(ViewGroup.VISIBLE);
					star1.setVisibility(View.GONE);
					star2.setVisibility(View.GONE);
					star3.setVisibility(View.GONE);
					star4.setVisibility(View.GONE);
					star5.setVisibility(View.GONE);
				}
			} else {
				starImageLayout.setVisibility(ViewGroup.GONE);
				noStarText.setVisibility(ViewGroup.VISIBLE);
				star1.setVisibility(View.GONE);
				star2.setVisibility(View.GONE);
				star3.setVisibility(View.GONE);
				star4.setVisibility(View.GONE);
				star5.setVisibility(View.GONE);
			}
		} else {
			starLine.setVisibility(ViewGroup.GONE);
			starLayout.setVisibility(ViewGroup.GONE);
			starImageLayout.setVisibility(ViewGroup.GONE);
			noStarText.setVisibility(ViewGroup.VISIBLE);
		}
		
		if(!ConstellationUtils.isBlank(userInfo.getAssess()) && userInfo.getGender().equals("2")){
			assessLayout.setVisibility(View.VISIBLE);
			assessLine.setVisibility(View.VISIBLE);
			assessText.setText(userInfo.getAssess());
		}else{
			assessLayout.setVisibility(View.GONE);
			assessLine.setVisibility(View.GONE);
		}
		if (!ConstellationUtils.isBlank(userInfo.getNickname())) {
			titleView.setText(userInfo.getNickname());
		} else {
			titleView.setText("");
		}

		if (ConstellationUtils.isBlank(userInfo.getVoice_value())) {
			soundText.setText("无");
			soundText.setTextColor(Color.parseColor("#000000"));
		} else {
			// A value that parses to zero (for example "0" or "0.0") is shown as 无. Any other
			// value is shown with the 分 suffix.
			soundText
					.setText((Double.parseDouble(userInfo.getVoice_value()) == 0 ? "无"
							: userInfo.getVoice_value() + "分"));
			if (Double.parseDouble(userInfo.getVoice_value()) == 0.0) {
				soundText.setTextColor(Color.parseColor("#000000"));
			}
		}
		if (!ConstellationUtils.isBlank(userInfo.getAvatar_large())) {
			ImageLoader.getInstance().displayImage(
					userInfo.getAvatar_large(), contactHead,
					displayImageOptions);
		} else {
			contactHead.setBackgroundResource(R.drawable.ms_data_bg);
		}

		if (!ConstellationUtils.isBlank(userInfo.getSignsound())) {
			playLayout.setVisibility(ViewGroup.VISIBLE);
			recordLayout.setVisibility(ViewGroup.GONE);
			// A duration of 0 clears the seconds label. It also leaves the layout without the
			// praise click listener and without a forced-visible state.
			if (!ConstellationUtils.isBlank(userInfo.getSignsoundtime())) {
				if (ConstellationUtils.safeParseInt(userInfo
						.getSignsoundtime()) == 0) {
					signSoundSeconds.setText("");
				} else {
					signSoundLayout.setVisibility(ViewGroup.VISIBLE);
					signSoundSeconds
							.setText(userInfo.getSignsoundtime() + "''");
					if (ConstellationUtils.isBlank(userInfo
							.getSoundsignpraise())
							|| userInfo.getSoundsignpraise().equals("0")) {
						signSoundPraiseText.setText("");
					} else {
						signSoundPraiseText.setVisibility(ViewGroup.VISIBLE);
						signSoundPraiseText.setText("("+userInfo
								.getSoundsignpraise()+")");
					}

					signSoundLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// A praise request is sent only when the user has not already
									// praised, meaning the flag is blank or not "1".
									if (ConstellationUtils.isBlank(userInfo
											.getSoundsign_praised())
											|| !userInfo
													.getSoundsign_praised()
													.equals("1")) {
										// The network call runs off the main thread. The view
										// update is then posted to handler8 as message 26, so the
										// widgets are touched on the main thread.
										new Thread(new Runnable() {
											@Override
											public void run() {
												HttpHelper.HttpResult callBackInfo = ServerApi
												.praiseSoundSign(userId);
												if (callBackInfo.success && callBackInfo.statusCode == 200) {
													JSONObject obj = JsonUtils
															.parseJsonObject(callBackInfo.content);
													if (obj != null && obj.has("errno")) {
														try {
															if (obj.getInt("errno") == 0){
															userInfo.setSoundsign_praised("1");
															// Adds one to the local praise count. For example,
															// "4" becomes "5". The new count is stored through
															// userDao before the UI is told to refresh.
															userInfo.setSoundsignpraise(""+(ConstellationUtils.safeParseInt(userInfo.getSoundsignpraise())+1));
															userDao.updatePraise(userId,"1",userInfo.getSoundsignpraise());
															handler8.sendEmptyMessage(26);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												
												}
											}
										}).start();
									}
								}
							});

				}

			}

			if (!ConstellationUtils.isBlank(userInfo
					.getSoundsign_praised())
					&& userInfo.getSoundsign_praised().equals("1")) {
				signSoundLikeIcon.setBackgroundResource(R.drawable.ms_play_like_h_icon);
			}
		} else {
			recordLayout.setVisibility(ViewGroup.VISIBLE);
			playLayout.setVisibility(ViewGroup.GONE);
		}
		if (!ConstellationUtils.isBlank(userInfo.getAge())) {
			ageText.setText(userInfo.getAge());
		} else {
			ageText.setText("");
		}
		if (!ConstellationUtils.isBlank(userInfo.getOnline())) {
			if (userInfo.getOnline().equals("2")) {
				onlineText.setText("忙碌");
				onlineText.setTextColor(Color.parseColor("#fe7171"));
			} else if (userInfo.getOnline().equals("1")) {
				onlineText.setText("在线");
				onlineText.setTextColor(Color.parseColor("#4fff95"));
			}
			// 用户 8000 始终显示在线
			if(Long.parseLong(userId)==8000){
				onlineText.setText("在线");
				onlineText.setTextColor(Color.parseColor("#4fff95"));
			}
		} else {
			onlineText.setText("");
		}
		if (!ConstellationUtils.isBlank(userInfo.getDistance())) {
			distanceText.setText(userInfo.getDistance());
		} else {
			distanceText.setText("");
		}
		if (!ConstellationUtils.isBlank(userInfo.getGender())) {
			if (userInfo.getGender().equals("3")) {
				genderText.setText("");
				
			} else if (userInfo.getGender().equals("1")) {
				genderText.setText("男");
				
			} else if (userInfo.getGender().equals("2")) {
				genderText.setText("女");
				
			}
		}
		if (!ConstellationUtils.isBlank(userInfo.getConstellation())) {
			constellationText.setText(userInfo.getConstellation());
		} else {
			constellationText.setText("");
		}

		if (!ConstellationUtils.isBlank(userInfo.getCharm())) {// 魅力值
			charmText.setText(userInfo.getCharm());
		} else {
			charmText.setText("");
		}
		
		if (!ConstellationUtils.isBlank(userInfo.getTuhao_value())) {// 土豪值
			// The value is parsed as a double and truncated toward zero. For example, "12.9" is
			// shown as 12.
			int tuhaoLevel=(int) Double.parseDouble(userInfo
					.getTuhao_value());
			tuhaoText.setText(String.valueOf(tuhaoLevel));
		} else {
			tuhaoText.setText("");
		}

		if (!ConstellationUtils.isBlank(userInfo.getLevel())) {
			Long userlevel = ConstellationUtils.parseLongOrZero(userInfo.getLevel());
			int levelRes = 0;
			// Splits the level into two decimal digits. For example, level 37 gives tens 3 and
			// ones 7. Digits above the tens place are ignored, so 123 shows as 23.
			int levelIcon1 = (int) (userlevel % 10);
			int levelIcon2 = (int) ((userlevel / 10) % 10);
			// A level of 0, or a multiple of 100, hides the level badge entirely.
			if(levelIcon2==0 && levelIcon1==0){
				userLevelLayout.setVisibility(ViewGroup.GONE);
			}else{
				userLevelLayout.setVisibility(ViewGroup.VISIBLE);
				levelIconTens.setVisibility(View.VISIBLE);
				levelIconOnes.setVisibility(View.VISIBLE);
				
				switch (levelIcon2) {
				case 0:
					levelRes = R.drawable.ms_level_0;
					// For a one-digit level such as 5, the tens icon is hidden and only the ones
					// digit shows.
					levelIconTens.setVisibility(View.GONE);
					break;
				case 1:
					levelRes = R.drawable.ms_level_1;
					break;
				case 2:
					levelRes = R.drawable.ms_level_2;
					break;
				case 3:
					levelRes = R.drawable.ms_level_3;
					break;
				case 4:
					levelRes = R.drawable.ms_level_4;
					break;
				case 5:
					levelRes = R.drawable.ms_level_5;
					break;
				case 6:
					levelRes = R.drawable.ms_level_6;
					break;
				case 7:
					levelRes = R.drawable.ms_level_7;
					break;
				case 8:
					levelRes = R.drawable.ms_level_8;
					break;
				case 9:
					levelRes = R.drawable.ms_level_9;
					break;
				}
				levelIconTens.setBackgroundResource(levelRes);

				switch (levelIcon1) {
				case 0:
					levelRes = R.drawable.ms_level_0;
					break;
				case 1:
					levelRes = R.drawable.ms_level_1;
					break;
				case 2:
					levelRes = R.drawable.ms_level_2;
					break;
				case 3:
					levelRes = R.drawable.ms_level_3;
					break;
				case 4:
					levelRes = R.drawable.ms_level_4;
					break;
				case 5:
					levelRes = R.drawable.ms_level_5;
					break;
				case 6:
					levelRes = R.drawable.ms_level_6;
					break;
				case 7:
					levelRes = R.drawable.ms_level_7;
					break;
				case 8:
					levelRes = R.drawable.ms_level_8;
					break;
				case 9:
					levelRes = R.drawable.ms_level_9;
					break;
				}
				levelIconOnes.setBackgroundResource(levelRes);
			}

			// Picks the badge background by range: 1–7, 8–17 and 18–99. Levels outside these
			// ranges keep whatever background the layout already has.
			if(userlevel >=1 && userlevel < 8){
				userLevelLayout.setBackgroundResource(R.drawable.ms_level_icon1);
			}else if(userlevel >= 8 && userlevel< 18){
				userLevelLayout.setBackgroundResource(R.drawable.ms_level_icon2);
			}else if(userlevel >= 18 && userlevel <100){
				userLevelLayout.setBackgroundResource(R.drawable.ms_level_icon3);
			}
		} else {
			userLevelLayout.setVisibility(ViewGroup.GONE);
		}
		if (!ConstellationUtils.isBlank(userInfo.getUsername())) {// 魔声号
			usernameText.setText(userInfo.getUsername());
		} else {
			usernameText.setText("");
		}

		if (!ConstellationUtils.isBlank(userInfo.getJob())) {
			jobIcon.setVisibility(ViewGroup.VISIBLE);
			jobText.setText(userInfo.getJob());
			// The job icon is chosen by the first character of the job text. A first character not
			// listed below keeps the icon's previous background.
			if ("信".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_it);
			} else if ("金".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_jin);
			} else if ("商".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_shang);
			} else if ("工".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_gong);
			} else if ("交".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_jiao);
			} else if ("文".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_wen);
			} else if ("娱".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_yi);
			} else if ("公".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_zheng);
			} else if ("学".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_xue);
			} else if ("无".equals(userInfo.getJob().substring(0, 1))) {
				jobIcon.setBackgroundResource(R.drawable.ms_zhiye_wu);
			}
		} else {
			jobIcon.setVisibility(ViewGroup.GONE);
			jobText.setText("未设置");
		}

		if (!ConstellationUtils.isBlank(userInfo.getHobby())) {
			hobbyText.setText(userInfo.getHobby());
		} else {
			hobbyText.setText("未设置");
		}

		if(!ConstellationUtils.isBlank(userInfo.getGift_num()) && !userInfo.getGift_num().equals("0")){
			giftGrid.setVisibility(View.VISIBLE);
			giftTextLayout.setVisibility(View.VISIBLE);
			giftCountText.setText("收到的礼物 ("+userInfo.getGift_num()+")");
		}else{
			giftGrid.setVisibility(View.GONE);
			giftTextLayout.setVisibility(View.GONE);
		}
		if (!ConstellationUtils.isBlank(userInfo.getSigntext())) {
			signText.setText(userInfo.getSigntext());
		} else {
			signText.setText("未设置");
		}
		if (!ConstellationUtils.isBlank(userInfo.getProvince())
				&& !ConstellationUtils.isBlank(userInfo.getCity())) {
			addressText.setText(userInfo.getProvince() + " "
					+ userInfo.getCity());
		} else {
			addressText.setText("未设置");
		}

		//粉丝数量加上自己
		
		if(!ConstellationUtils.isBlank(userInfo.getFollowers())){
			// Example: followers "5" shows 6. A blank value shows 1.
			fansText.setText(""+(ConstellationUtils.safeParseInt(userInfo.getFollowers())+1));
		}else{
			fansText.setText("1");
		}
		if(!ConstellationUtils.isBlank(userInfo.getFollowing())){
			followNumText.setText(""+(ConstellationUtils.safeParseInt(userInfo.getFollowing())+1));
		}else{
			followNumText.setText("1");
		}
		
		
		// This statement reads the isguard preference, but the result is discarded and nothing is
		// changed.
		if(userInfo!=null && userInfo.getGender().equals("1")){
			SharedPrefsHelper.getString("isguard", "0").equals("0");
		}
	}
	
	private void loadAlbum(){
		//获取相册
		albumInfos = new ArrayList<UserAlbumInfo>(AlbumDao.listAlbums(ApplicationBase.loginInfo.getUserid()));
		if(albumInfos==null){
			albumInfos=new ArrayList<UserAlbumInfo>();
			pictureCountText.setText("(0)");
		}else{
			pictureLayout.setVisibility(View.VISIBLE);
			pictureCountText.setText("("+albumInfos.size()+")");
			
		}
		// Inserts an empty entry at index 0 after the count text is set, so "(n)" shows only real
		// photos. The index-0 slot is handled separately by the click listener.
		UserAlbumInfo object=new UserAlbumInfo();
		albumInfos.add(0, object);
		
		lookFriendAlbum = (MyHorizontalScrollView) findViewById(R.id.view_lookfriend_album);   
		albumAdapter=new UserAlbumAdapter(this, albumInfos);
		lookFriendAlbum.setPhotoClickListener(new MyHorizontalScrollView.PhotoClickListener() {
			@Override
			public void onClick(View fromView, int index) {
				// Index 0 is the placeholder slot and opens the photo page. Any other index refers
				// to a real photo.
				if(index==0){
					ActivityRouter.startPage(ViewEventTag.View_UserPhoto, MyInfoActivity.this,UserIntentBuilder.buildUserIntent(userInfo.getUserid(), true,userInfo.getNickname()));
				}else if(index < albumInfos.size()){
					if(albumInfos.get(index)!=null){
						UserPhotos photos=new UserPhotos();
						ArrayList<DragUserAlbumInfo> albumInfos2=new ArrayList<DragUserAlbumInfo>();
						// The copy starts at 1 to skip the placeholder. Adapter position index
						// therefore maps to index - 1 in the copied list, which is the value
						// passed to openPhotos below.
						for(int i=1; i<albumInfos.size(); i++){
							DragUserAlbumInfo album=new DragUserAlbumInfo();
							album.m_icoNetWorkUrl=albumInfos.get(i).m_icoNetWorkUrl;
							album.m_id=albumInfos.get(i).m_id;
							album.m_imageNetWorkUrl=albumInfos.get(i).m_imageNetWorkUrl;
							album.m_myPraiseCount=albumInfos.get(i).m_myPraiseCount;
							album.m_myTreadCount=albumInfos.get(i).m_myTreadCount;
							album.m_ord=albumInfos.get(i).m_ord;
							album.m_praiseCount=albumInfos.get(i).m_praiseCount;
							album.status=albumInfos.get(i).status;
							album.price=albumInfos.get(i).price;
							album.is_praise=albumInfos.get(i).is_praise;
							album.unlock_times=albumInfos.get(i).unlock_times;
							albumInfos2.add(album);
						}
						photos.setAlbumInfos(albumInfos2);
						PhotoLauncher.openPhotos(userInfo.getUserid(), photos, index-1,true,userInfo.getNickname(),false);
					}
				}
			}
		});
		lookFriendAlbum.setAdapter(albumAdapter);
	}

	Handler handler8 = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 2024:
				ToastUtil.getInstance().updateText(
						"下载失败,请确保网络连接正常");
				break;
			case 25:
				if (signAnimation!=null && signAnimation.isRunning())
					signAnimation.stop();
				if(recorder!=null)
					initTitleBar();
				isPlaying = false;
				signSoundAnim.setVisibility(ViewGroup.GONE);
				signSoundIcon.setVisibility(ViewGroup.VISIBLE);
				break;
			case 26:
				signSoundLikeIcon.setBackgroundResource(R.drawable.ms_play_like_h_icon);
				signSoundPraiseText.setText("("+userInfo.getSoundsignpraise()+")");
				break;
			case 2023:
				String filePath = (String) msg.obj;
				// Stores the resolved path, so the next play passes the local path instead of the
				// URL.
				userInfo.setSignsound(filePath);
				if (!ConstellationUtils.isBlank(filePath)) {
					playSignSound(filePath);

					if (signSoundAnim != null) {
						// The AnimationDrawable is taken from the view background once and then
						// reused for later plays.
						if (signAnimation == null) {
							signAnimation = (AnimationDrawable) signSoundAnim
									.getBackground();
						}
						signAnimation.start();
					}
				
				}
				break;
			case 3:
				ArrayList<MedalEntity> medals = (ArrayList<MedalEntity>) msg.obj;
				if (medals != null && medals.size() > 0) {

				
					medalTitleLayout.setVisibility(View.VISIBLE);
					medalContent.setVisibility(View.VISIBLE);
					int count=0;
					for(int i=0; i<medals.size(); i++){
						// Counts the medals marked as owned ("1"). The label reads owned/total,
						// for example 勋章(2/7).
						if(medals.get(i).getIs_own().equals("1")){
							count++;
						}
					}
					medalCountText.setText("勋章("+count+"/"+medals.size()+")");
					MedalListLayout medalListLayout = new MedalListLayout(
							MyInfoActivity.this);
					medalListLayout.getView();
					medalListLayout.setMedals(medals);
					medalListLayout.setNickName(userInfo.getNickname());
					// Adds a new MedalListLayout each time message 3 is handled. Only one handler
					// call is started from onCreate.
					medalListBox.addView(medalListLayout.getView(),
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {

					medalTitleLayout.setVisibility(View.GONE);
					medalContent.setVisibility(View.GONE);
				}
				break;
				
			case 4:
				removeGiftView();
				// Same count as in onResult: the list size minus the index-0 placeholder.
				blogNumText.setText(""+(blogs.size()-1));
				break;
			}
		}
	};

	public void playSignSound(String filePath) {
		// Turns on the speaker and registers for connection events before playback. The
		// onConnected and onDisconnected callbacks set in onCreate then switch the speaker on or
		// off.
		AudioStreamer.setSpeakerOn(true);
		recorder.startPlayback(filePath);
		AppEventHub.getInstance().connect();
		registerHeadsetReceiver();
		showFirstPlayTip();
		onPageSelectedHelper();
	}

	// 随滚动距离渐显导航栏背景
	@Override
	public void onScroll(int y) {
		int height = navBar.getHeight();
		// Fades the nav bar background in over its own height. y is clamped to the range 0 to
		// height, then mapped to an alpha of 0–255. For example, with height 200 and y 50: 50 /
		// 200 * 255 = 63.75, cast to 63. Any y of 200 or more gives 255, and any negative y gives
		// 0.
		int alpha = (int) ((float) Math.min(Math.max(y, 0), height) / height * 255);
		topBackground.setAlpha(alpha);
		navBar.setBackgroundDrawable(topBackground);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.calltime_layout:
				// Tapping this row does nothing when verification has already succeeded ("1").
				// Values "0" and "2" open the application screen, "3" only shows a toast, and any
				// other value opens the photo setup screen.
				if (userInfo != null && !userInfo.getAvatar_verify().equals("1")) {// 1表示认证成功
					if (userInfo.getAvatar_verify().equals("0")
							|| userInfo.getAvatar_verify().equals("2")) {
						startActivityWithAnim(new Intent(MyInfoActivity.this,
								ApplyForAnchorActivity.class));
					} else if (userInfo.getAvatar_verify().equals("3")) {
						ToastUtil.getInstance().show("你已经提交认证，请等待系统审核");
					}else{
						startActivityWithAnim(new Intent(MyInfoActivity.this,
								SetYourPhotoActivity.class));
					}
				}
				break;
			case R.id.ll_medal_title:
				MedalList medList = new MedalList();
				medList.setName(userInfo.getNickname());
				medList.setMedalList(medals);
				Intent intent = new Intent(MyInfoActivity.this,
						GetMedalListActivity.class);
				intent.putExtra("medalList", medList);
				startActivity(intent);
				break;
				
			case R.id.public_contact_head:
				if(userInfo!=null && !ConstellationUtils.isBlank(userInfo.getAvatar_large())){
					if(albumInfos!=null && albumInfos.size()>0){
						
						UserPhotos photos=new UserPhotos();
						ArrayList<DragUserAlbumInfo> albumInfos2=new ArrayList<DragUserAlbumInfo>();
						DragUserAlbumInfo album=new DragUserAlbumInfo();
						album.m_icoNetWorkUrl=userInfo.getAvatar();
						album.m_imageNetWorkUrl=userInfo.getAvatar_large();
						// Long.parseLong throws on a blank or non-numeric pictures count or user
						// id, so both values must be numeric here.
						album.m_myPraiseCount=Long.parseLong(userInfo.getPictrues());
						album.m_id=Long.parseLong(userInfo.getUserid());
						album.status="1";
						albumInfos2.add(album);
						for(int i=0; i<albumInfos.size(); i++){
							DragUserAlbumInfo album1=new DragUserAlbumInfo();
							// Only entries with an image URL are copied, which leaves out the
							// empty placeholder at index 0. The avatar added above stays at
							// position 0 of the viewer list.
							if(albumInfos.get(i).m_imageNetWorkUrl!=null){
								album1.m_icoNetWorkUrl=albumInfos.get(i).m_icoNetWorkUrl;
								album1.m_id=albumInfos.get(i).m_id;
								album1.m_imageNetWorkUrl=albumInfos.get(i).m_imageNetWorkUrl;
								album1.m_myPraiseCount=albumInfos.get(i).m_myPraiseCount;
								album1.m_myTreadCount=albumInfos.get(i).m_myTreadCount;
								album1.m_ord=albumInfos.get(i).m_ord;
								album1.m_praiseCount=albumInfos.get(i).m_praiseCount;
								album1.status=albumInfos.get(i).status;
								album1.price=albumInfos.get(i).price;
								album1.is_praise=albumInfos.get(i).is_praise;
								album1.unlock_times=albumInfos.get(i).unlock_times;
								
								albumInfos2.add(album1);
							}
						}
						photos.setAlbumInfos(albumInfos2);
						PhotoLauncher.openPhotos(userInfo.getUserid(), photos, 0, true, userInfo.getNickname(),false);
					}else{
						UserPhotos photos=new UserPhotos();
						ArrayList<DragUserAlbumInfo> albumInfos2=new ArrayList<DragUserAlbumInfo>();
						DragUserAlbumInfo album=new DragUserAlbumInfo();
						album.m_icoNetWorkUrl=userInfo.getAvatar();
						album.m_imageNetWorkUrl=userInfo.getAvatar_large();
						album.m_myPraiseCount=Long.parseLong(userInfo.getPictrues());
						album.m_id=Long.parseLong(userInfo.getUserid());
						album.status="1";
						album.m_myTreadCount=0;
						album.m_ord=-1;
						album.m_praiseCount=0;
						
						albumInfos2.add(album);
						photos.setAlbumInfos(albumInfos2);
						PhotoLauncher.openPhotos(userInfo.getUserid(), photos, 0, true, userInfo.getNickname(),false);
					}
				}
				
				break;
			case R.id.rl_blog:
				Intent dynamicIntent=new Intent(MyInfoActivity.this, MyBlogActivity.class);
				dynamicIntent.putExtra("userid", userInfo.getUserid());
				dynamicIntent.putExtra("userName", userInfo.getNickname());
				dynamicIntent.putExtra("isFromDetail", true);
				startActivity(dynamicIntent);
				break;
			case R.id.rl_picture:
				ActivityRouter.startPage(ViewEventTag.View_UserPhoto, MyInfoActivity.this,UserIntentBuilder.buildUserIntent(userInfo.getUserid(), false,userInfo.getNickname()));
				break;
			}
		}
	};
	
	// 显示日志列表
	public void removeGiftView(){
		
		if(blogs.size()>0){
			blogLayout.setVisibility(View.VISIBLE);
			blogAlbum=(BlogHorizontalScrollView) findViewById(R.id.view_blog_album);   
			blogAdapter=new BlogGridAdapter(this, blogs, true);
			blogAlbum.setBlogClickListener(new BlogHorizontalScrollView.BlogClickListener() {
				@Override
				public void onClick(View fromView, int index) {
					Intent dynamicIntent=new Intent(MyInfoActivity.this, MyBlogActivity.class);
					dynamicIntent.putExtra("userid", userInfo.getUserid());
					dynamicIntent.putExtra("userName", userInfo.getNickname());
					dynamicIntent.putExtra("isFromDetail", true);
					startActivity(dynamicIntent);
				}
			});
			blogAlbum.setAdapter(blogAdapter);
		}else
			blogLayout.setVisibility(View.GONE);
	}
	
	
	/**
	 * Requests the blog list (task 4) only when the stored or logged-in gender is "2". Otherwise
	 * the blog section is hidden.
	 */
	public void releaseWakeLock(){
		//获取日志
		if(SharedPrefsHelper.getString("mygender", "1").equals("2") || (ApplicationBase.loginInfo!=null &&  ApplicationBase.loginInfo.getGender().equals("2"))){
			BlogListTask task=new BlogListTask(this, 4);
			task.execute(String.valueOf(userId));
		}else{
			blogLayout.setVisibility(View.GONE);
		}
			
	}
	
	
	//获取本地日志
	public void loadLocalBlogs(){
		// Both lists are cleared first, so the server results from task 4 add onto a fresh set of
		// local entries plus the placeholder.
		localBlogs.clear();
		blogs.clear();
		
		String userIds = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		TaskBlogDb taskBlogDb = TaskBlogDb.getInstance(userIds);
		final UserTaskDb userTaskDb = UserTaskDb.getInstance(userIds);
		List<String> blogEntitys = taskBlogDb.listTaskBlogIds();
		if (blogEntitys.size() > 0) {
			for (int i = 0; i < blogEntitys.size(); i++) {
				// Creates one blog entry per task-blog id that has at least one task. Its picture
				// comes from a task flagged as the first blog, and the last such task in the list
				// wins.
				List<TaskEntity> taskEntities = userTaskDb.listTasksByType(blogEntitys.get(i));
				if (taskEntities.size() > 0) {
					BlogBaseEntity blog = new BlogBaseEntity();
					for (int j = 0; j < taskEntities.size(); j++) {
						TaskEntity taskEntity = taskEntities.get(j);
						if (taskEntity.getIsFirstBlog() == 1) {
							BlogImageEntity image = new BlogImageEntity(
									"", taskEntity.getTaskUploadPath());
							blog.setPicture(image.getLarge());
							blog.setIsUploadSuccess(1);
						}
					}
					localBlogs.add(blog);
				}
			}
		}
		
		if(localBlogs!=null)
			blogs.addAll(localBlogs);
		// Puts an empty entry at index 0 ahead of the local and server blogs. Places that show the
		// blog count use blogs.size() - 1 so this entry is not counted.
		BlogBaseEntity blogs1=new BlogBaseEntity();
		blogs.add(0, blogs1);
	}
}
