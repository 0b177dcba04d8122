/*
 * Shows another user's profile screen and runs the actions offered on it. onCreate fills the views
 * from a cached UserInfo, or from a fallback built from the UserBaseInfo extra. It then starts
 * background tasks whose results come back through onResult, told apart by a case number; onResult
 * updates the user, redraws sections and handles follow, block, report, call and chat checks. A
 * Handler moves medal, blog, playback and voice-download events onto the UI thread.
 * Voice-signature playback runs through removeGiftView, handler message 2023, startSignsound and
 * stopSignsound, which share isPlayingVoice and skipPauseStop with onPause and the event-hub
 * callbacks.
 */
package com.evnelix.nearby.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.milenex.audio.AudioStreamer;
import com.dorrerel.http.NetState;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.ad.entity.ButtonBean;
import com.evnelix.ad.entity.UserAuthorityInfoResponse;
import com.evnelix.ad.entity.UserTipsBean;
import com.evnelix.chat.activity.ChatActivity;
import com.evnelix.chat.activity.GiftDetailActivity;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.chat.asynctask.NearbyUserListTask;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.Gift;
import com.evnelix.chat.launch.ChatLauncher;
import com.evnelix.common.activity.GuardDialogActivity;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.dialog.CustomizeDialog;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.dialog.UserTipsDialog;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.view.XScrollView;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.util.SoundManager;
import com.evnelix.dynamic.async.BlogListTask;
import com.evnelix.dynamic.entity.BlogBaseEntity;
import com.evnelix.dynamic.view.MyBlogActivity;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.common.AppConstants;
import com.evnelix.model.common.PhotoLauncher;
import com.evnelix.model.dao.AlbumDao;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.entity.UserAlbumInfo;
import com.evnelix.model.net.FileDownloader;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.entity.MedalEntity;
import com.evnelix.more.entity.MedalList;
import com.evnelix.more.entity.MyPartner;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.more.entity.VipImage;
import com.evnelix.more.notify.ShareManager;
import com.evnelix.more.task.GuardListLoadTask;
import com.evnelix.more.task.MedalListLoadTask;
import com.evnelix.more.task.PartnerListLoadTask;
import com.evnelix.more.task.RemoveBlackListTask;
import com.evnelix.more.view.FreeEarnCoinActivity;
import com.evnelix.more.view.layout.PartnerRankItemView;
import com.evnelix.nearby.adapter.GiftAdapter;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.MyGift;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.task.BlacklistAddTask;
import com.evnelix.nearby.task.FollowStatusTask;
import com.evnelix.nearby.task.NearbyUserDetailTask;
import com.evnelix.nearby.task.SimpleRequestTask;
import com.evnelix.nearby.task.UserCheckTask;
import com.evnelix.nearby.view.layout.MedalListLayout;
import com.evnelix.nearby.view.layout.NoScrollGridView;
import com.evnelix.nearby.view.layout.UserDetailLayout;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.dao.FriendDao;
import com.evnelix.user.dao.UserGuardDao;
import com.evnelix.user.model.UserGuardInfo;
import com.evnelix.user.model.UserInfo;
import com.evnelix.user.model.UserPhotos;
import com.evnelix.view.ActivityRouter;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.UserIntentBuilder;
import com.evnelix.view.ViewEventTag;
import com.evnelix.view.activity.GetMedalListActivity;
import com.evnelix.view.activity.GuardListActivity;
import com.evnelix.view.activity.ReportPhotosDescAcivity;
import com.evnelix.view.adapter.BlogGridAdapter;
import com.evnelix.view.adapter.UserAlbumAdapter;
import com.evnelix.view.custom.scrollview.BlogHorizontalScrollView;
import com.evnelix.view.custom.scrollview.MyHorizontalScrollView;
import com.evnelix.view.custom.scrollview.MyScrollViewForPath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the nav-bar back and menu buttons, while body views use
 * clickListener. As TaskCallback it receives the task results in onResult, and as the scroll
 * listener it fades the nav-bar background in onScroll.
 */
public class UserInfoDetailActivity extends BaseActivity implements
		View.OnClickListener, TaskCallback, MyScrollViewForPath.ScrollListener {
	private ImageView signsoundAnimView;
	private ImageView starLineView;
	private ImageView levelLineView;
	private ImageView assessLineView;
	private ImageView photoRecordView;
	private ImageView callVideoIconView;
	private ImageView callIconView;
	private TextView titleView;
	private TextView distanceView;
	private TextView onlineView;
	private TextView giftCountView;
	private TextView soundView;
	private TextView calltimeView;
	private TextView callVideoTextView;
	private TextView callTextView;
	private TextView assessTextView;
	private TextView pictureNumView;
	private ImageView starView5;
	private NoScrollGridView giftGridView;
	private RelativeLayout vipLevelLayout;
	private RelativeLayout guardHeadBox;
	private ImageView vipLevelStar;
	private ImageView vipLevelImage;
	private ImageView loadingUnderlineView;
	private ImageView giftTopLineView;
	private TextView videoPriceView;
	private TextView audioPriceView;
	private RelativeLayout switchInfoButton;
	private RelativeLayout switchPartnerButton;
	private TextView switchPartnerTextView;
	private TextView switchInfoTextView;
	private TextView switchPartnerUnderlineView;
	private TextView switchInfoUnderlineView;
	private TextView signsoundSecondsView;
	private TextView mosNumView;
	private TextView ageView;
	private TextView constellationView;
	private TextView sexView;
	private TextView noStarView;
	private ImageView userLevel1View;
	private ImageView userLevel2View;
	private TextView leftCharmView1;
	private TextView leftCharmView2;
	private TextView rightCharmView1;
	private TextView rightCharmView2;
	private LinearLayout detailListBox;
	private LinearLayout starImgLayout;
	private LinearLayout loadingLayout;
	private ImageView starView1;
	private ImageView starView2;
	private ImageView starView3;
	private ImageView starView4;
	private MyHorizontalScrollView albumScrollView;
	private UserAlbumAdapter albumAdapter;
	private BlogHorizontalScrollView blogScrollView;
	private BlogGridAdapter blogAdapter;
	private RelativeLayout blogLayout;
	private TextView blogNumView;
	private MyScrollViewForPath scrollView;
	private ImageView headView;
	private ImageView guardHeadView;
	private LinearLayout partnerListBox;
	private LinearLayout medalListBox;
	private LinearLayout medalContentLayout;
	private TextView medalNumView;
	private RelativeLayout medalTitleLayout;
	private RelativeLayout signsoundLayout;
	private ImageView signsoundIconView;
	private TextView signsoundPraiseView;
	private TextView guardLevelView;
	private ImageView guardBgView;
	private LinearLayout sayFocusLayout;
	private LinearLayout chatPriceAudioLayout;
	private LinearLayout chatPriceVideoLayout;
	private ImageView rightButtonView;
	private GiftAdapter giftAdapter;
	private RelativeLayout navBarLayout;
	private RelativeLayout userLevelLayout;
	private RelativeLayout pictureLayout;
	private RelativeLayout starLayout;
	private RelativeLayout calltimeLayout;
	private RelativeLayout levelLayout;
	private RelativeLayout assessLayout;
	private Drawable headerBackground;
	private LinearLayout signsoundContainer;
	private LinearLayout removeBlackLayout;
	private LinearLayout giftTextLayout;
	private LinearLayout callVideoLayout;
	private LinearLayout callLayout;
	private LinearLayout infoBox;
	private LinearLayout focusLayout;
	private LinearLayout sayLayout;
	private WaitDialog loadingDialog7;
	private ImageView signsoundView;
	/**
	 * Profile owner's id from the "userid" extra. It is the argument passed to the follow, block,
	 * gift, medal, guard, blog and album requests and lookups.
	 */
	String userId = "";
	/**
	 * Starts as an empty object. loadUserInfo replaces it from the local cache, and case 2 of
	 * onResult replaces it with the server detail. loadUserInfo leaves it null when neither the
	 * cache nor the UserBaseInfo extra has the user, so several handlers test it before use.
	 */
	UserInfo userInfo = new UserInfo();
	/**
	 * Decides which menu the right nav button opens. refreshUserView sets it true for isfollowed
	 * codes "1" and "2" and false for "3" and "0"; the follow and unfollow results in onResult
	 * also set it.
	 */
	private Boolean isFollowed = false;
	UserFacade userInfoDao = new UserFacade();
	/**
	 * Formats the creation times stored with friend, follow and blacklist records.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Block state from the "isBlackList" extra, where 0 means not blocked. It only chooses the bar
	 * shown in onCreate; a non-blank is_black in refreshUserView overrides it.
	 */
	private int blackListState = 0;
	/**
	 * Replaced in onCreate by the "distance" extra, which is null when the extra is absent, and
	 * later by the server's distance. It is passed on to the chat screens.
	 */
	private String distance = "0.01km";
	/**
	 * Cached from signsoundAnimView's background the first time the animation starts, so that
	 * background must be an AnimationDrawable.
	 */
	private AnimationDrawable signsoundAnimation = null;
	/**
	 * Shared with giftAdapter. Each gift page from case 12 is appended here, so pages build up in
	 * load order.
	 */
	private List<MyGift> giftList = new ArrayList<MyGift>();
	private AudioStreamer audioStreamer = new AudioStreamer();
	/**
	 * Set when playback is requested in removeGiftView or reported as state 1, and cleared by each
	 * stop path. onPause, the medal click and the nav buttons read it to decide whether to post
	 * stop message 25.
	 */
	boolean isPlayingVoice = false;
	/**
	 * Image option sets. This one caches and shows a placeholder on failure, and is used for the
	 * head image and VIP badge. The plain set only caches and is used for the guard background.
	 * The avatar set also shows the default head while loading and on failure, and scales exactly.
	 */
	private DisplayImageOptions displayOptionsFail = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.ms_data_bg).cacheInMemory(true)
			.cacheOnDisk(true).build();
	private DisplayImageOptions displayOptionsPlain = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private DisplayImageOptions displayOptionsAvatar = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new ImageDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY).build();
	/**
	 * Serializable "userInfo" extra. It supplies the fallback profile in loadUserInfo and the
	 * backup head image in refreshUserView.
	 */
	private UserBaseInfo userBaseInfo = null;
	/**
	 * Map from VIP level to badge image. It is read in onCreate after the first refreshUserView,
	 * so the badge can only appear from the second redraw on.
	 */
	private Map<String, VipImage> vipImageMap = null;
	/**
	 * Set by finish(). It keeps a voice file that becomes ready later (message 2023), or an
	 * auto-play triggered by a late detail result, from starting playback after the screen closes.
	 */
	private boolean finished = false;
	private MedalListLayout medalView = null;
	/**
	 * Set the first time the scroll reaches the bottom while no gift request is running, so the
	 * follow-up gift request is sent at most once.
	 */
	boolean vipLoaded = false;
	/**
	 * True while a gift request is in flight; loadGifts sets it and case 12 of onResult clears it.
	 */
	boolean chatLoading = false;
	/**
	 * First guard from the latest non-empty guard list. It is passed to GuardDialogActivity and
	 * left unchanged when a later list is empty.
	 */
	private UserGuardInfo guardInfo = null;
	private UserGuardDao guardDao = null;
	private RelativeLayout guardLayout = null;
	/**
	 * Medal list from case 11 of onResult. The medal title click wraps it in a MedalList together
	 * with the nickname.
	 */
	private List<MedalEntity> medalList = new ArrayList<MedalEntity>();
	private boolean partnerLoaded = false;
	/**
	 * Counts resetHeight calls; its parity decides whether the head image grows or shrinks by one
	 * pixel.
	 */
	int resizeCount = 0;
	/**
	 * Makes onResume load the album only the first time. Later reloads come from the unlock
	 * broadcast or case 10 of onResult.
	 */
	private boolean firstResume = false;
	/**
	 * Registered in onCreate for these four actions and unregistered in onDestroy. Each action
	 * reloads one section: the album after a photo unlock, guards after a gift, blogs after a
	 * video unlock, and the one-pixel height nudge for "resetheight2".
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals(
					"com.evnelix.update_user_info_detail_after_unlock")) {
				loadAlbum();
			} else if (arg1.getAction().equals(
					"com.evnelix.update_user_info_detail_after_send_gift")) {
				new GuardListLoadTask(UserInfoDetailActivity.this).start(new String[]{userId});
			} else if (arg1.getAction().equals("resetheight2")) {
				resetHeight();
			} else if (arg1
					.getAction()
					.equals("com.evnelix.update_user_info_detail_after_unlock_video")) {
				loadBlogs();
			}
		}
	};
	/**
	 * Attached to audioStreamer by startSignsound and detached by stopSignsound. Only state
	 * changes are used; the record and volume callbacks are empty.
	 */
	private AudioStreamer.StreamListener recordListener = new AudioStreamer.StreamListener() {
		@Override
		public void onRecordFinished(AudioStreamer.AacRecorder recorder, boolean success) {
		}

		@Override
		public void onRecordVolume(long second, float v) {
		}

		@Override
		public void onStateChanged(int state) {
			// -1 和 2 表示播放结束
			if (state != -1 && state != 2) {
				// State 1 marks the voice as playing; states other than 1, -1 and 2 are ignored.
				if (state == 1) {
					isPlayingVoice = true;
				}
			} else {
				// Ends the event-hub connection opened in startSignsound and clears the playing
				// flag. It then posts message 25 so the animation and icon are restored on the
				// handler's thread; arg1 carries the state, but case 25 does not read it.
				AppEventHub.getInstance().disconnect();
				resetPlayState();
				Message msg = new Message();
				msg.what = 25;
				msg.arg1 = state;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onPlayVolume(long second, float v) {
		}
	};
	/**
	 * Created with the activity on the main thread, so its messages run there. Codes: 3 is the
	 * medal list, 4 blogs, 25 stops the voice, 26 marks a praise as done, 2023 means the voice
	 * file is ready with its path in obj, and 2024 shows the network toast. removeGiftView also
	 * passes this handler to its FileDownloader.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3: {
				ArrayList<MedalEntity> medalEntities = (ArrayList<MedalEntity>) msg.obj;
				if (medalEntities != null && medalEntities.size() > 0) {
					medalTitleLayout.setVisibility(View.VISIBLE);
					medalContentLayout.setVisibility(View.VISIBLE);
					// Counts medals whose is_own is "1"; with 5 medals of which 2 are owned, the
					// title reads 勋章(2/5). getIs_own must not return null here.
					int medalShow = 0;
					for (int i = 0; i < medalEntities.size(); i++) {
						if (medalEntities.get(i).getIs_own().equals("1")) {
							medalShow++;
						}
					}
					medalNumView.setText("勋章(" + medalShow + "/"
							+ medalEntities.size() + ")");
					medalView = new MedalListLayout(UserInfoDetailActivity.this);
					medalView.getView();
					medalView.setMedals(medalEntities);
					medalListBox.addView(medalView.getView(),
							new LinearLayout.LayoutParams(-1, -2));
					medalListBox.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}
				// A null or empty list hides both the medal title and the medal content.
				medalTitleLayout.setVisibility(View.GONE);
				medalContentLayout.setVisibility(View.GONE);
				break;
			}
			case 4:
				// Redraws the blog strip and its count from blogList and blogCount, just as case
				// 13 of onResult does.
				refreshBlogs();
				blogNumView.setText(blogCount);
				break;
			case 25:
				// Stops both the animation and the player, then swaps the animated icon back for
				// the static one.
				stopSignsoundAnimation();
				signsoundAnimView.setVisibility(View.GONE);
				signsoundView.setVisibility(View.VISIBLE);
				break;
			case 26:
				// Sent by praiseSignsound's worker thread after a successful praise. It shows the
				// liked icon and the count that thread has already raised.
				signsoundIconView.setBackgroundResource(R.drawable.ms_play_like_h_icon);
				signsoundPraiseView.setText("(" + userInfo.getSoundsignpraise() + ")");
				break;
			case 2023: {
				// The path is written back into userInfo, so a later tap finds an address not
				// starting with "http" and plays the same local file without downloading. Nothing
				// starts for a blank path or after finish() has run.
				String path = (String) msg.obj;
				userInfo.setSignsound(path);
				if (!ConstellationUtils.isBlank(path) && !finished) {
					startSignsound(path);
					startSignsoundAnimation();
				}
				break;
			}
			case 2024:
				DialogUtil.showToast(UserInfoDetailActivity.this, null,
						"网络异常，请检查网络", 1);
				break;
			default:
				break;
			}
		}
	};
	int reportType = 0;
	ArrayList<UserAlbumInfo> albumInfos = new ArrayList<UserAlbumInfo>();
	boolean skipPauseStop = false;
	/**
	 * Handles the body views. Most branches check the network first and, when offline, only show a
	 * toast.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.guard_rl:
				startActivity(new Intent(UserInfoDetailActivity.this, GuardListActivity.class).putExtra("UserInfo", userInfo));
				break;
			case R.id.guard_head_box:
				Intent intent = new Intent(UserInfoDetailActivity.this,
						GuardDialogActivity.class);
				intent.putExtra("userinfo", userInfo);
				intent.putExtra("guardInfo", guardInfo);
				startActivity(intent);
				break;
			case R.id.iv_signsound:
				// Starts voice playback and stores playUserVoice as true. Case 2 of onResult reads
				// that flag to auto-play on later detail loads, until a tap on the animated icon
				// turns it off.
				EventTracker.trackEvent(25);
				removeGiftView();
				SharePreferenceHelp.getInstance(ApplicationBase.instance)
						.setBooleanValue("playUserVoice", true);
				break;
			case R.id.iv_signsound_anim:
				findContentView();
				break;
			case R.id.level_layout:
				// Opens the help page keyed "express". The charm, wealth, voice and star rows do
				// the same with their own keys.
				EventTracker.trackEvent(24);
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				ActivityLauncher.openSetHelp(UserInfoDetailActivity.this,
						"express", null, null);
				break;
			case R.id.ll_call:
				EventTracker.trackEvent(17);
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				// A check value of "1" means allowed and starts a voice call at once. Any other
				// value was parsed into a UserTipsBean and stored as the view's tag by
				// refreshContactButtons; with no tag, the tap does nothing.
				if (userInfo != null
						&& "1".equals(userInfo.getCheck_voice())) {
					ChatLauncher.startCallChat(userInfo, false);
					return;
				}
				UserTipsBean tips = null;
				if (v.getTag() != null) {
					tips = (UserTipsBean) v.getTag();
				}
				if (tips != null) {
					showTipsDialog(tips);
				}
				break;
			case R.id.ll_call_v:
				EventTracker.trackEvent(17);
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				// Same rule as the voice button, but it reads check_video and starts a video call.
				if (userInfo != null
						&& "1".equals(userInfo.getCheck_video())) {
					ChatLauncher.startCallChat(userInfo, true);
					return;
				}
				UserTipsBean tips2 = null;
				if (v.getTag() != null) {
					tips2 = (UserTipsBean) v.getTag();
				}
				if (tips2 != null) {
					showTipsDialog(tips2);
				}
				break;
			case R.id.ll_focus:
				EventTracker.trackEvent(21);
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				// The wait dialog opened here is closed by the first line of onResult.
				showLoading();
				new FollowStatusTask(UserInfoDetailActivity.this)
						.start(new String[] { userId });
				break;
			case R.id.ll_medal_title:
				MedalList medals = new MedalList();
				medals.setName(userInfo.getNickname());
				medals.setMedalList(medalList);
				Intent intent2 = new Intent(UserInfoDetailActivity.this,
						GetMedalListActivity.class);
				intent2.putExtra("medalList", medals);
				startActivity(intent2);
				// Leaving for the medal list stops an active voice and ends the event-hub
				// connection.
				if (isPlayingVoice) {
					sendStopMessage();
					isPlayingVoice = false;
					AppEventHub.getInstance().disconnect();
				}
				break;
			case R.id.ll_remove_black:
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				new RemoveBlackListTask(UserInfoDetailActivity.this)
						.start(new String[] { userId });
				break;
			case R.id.ll_say:
				EventTracker.trackEvent(13);
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				// Ids in the secretary list open ChatActivity directly with the distance,
				// bypassing the check_message rule.
				if (userId != null
						&& UserConstants.secretaryID.contains(userId)) {
					Intent intent4 = new Intent(UserInfoDetailActivity.this,
							ChatActivity.class);
					intent4.putExtra("userid", userId);
					intent4.putExtra("distance", distance);
					startActivity(intent4);
					return;
				}
				if (userInfo != null
						&& "1".equals(userInfo.getCheck_message())) {
					openChat();
					return;
				}
				UserTipsBean tips3 = null;
				if (v.getTag() != null) {
					tips3 = (UserTipsBean) v.getTag();
				}
				if (tips3 != null) {
					showTipsDialog(tips3);
				}
				break;
			case R.id.ll_send_gift:
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				Intent intent3 = new Intent(UserInfoDetailActivity.this, GiftShopActivity.class);
				intent3.putExtra("userId", userId);
				startActivity(intent3);
				break;
			case R.id.public_contact_head:
				// skipPauseStop keeps onPause from stopping the voice when the photos open. The
				// list starts with the head image as a synthetic entry (id -1, ord -1, status
				// "1"), followed by copies of the album entries, and opens at index 0. Nothing
				// opens when avatar_large is blank.
				skipPauseStop = true;
				if (userInfo != null
						&& !ConstellationUtils.isBlank(userInfo.getAvatar_large())) {
					if (albumInfos != null && albumInfos.size() > 0) {
						UserPhotos userPhotos = new UserPhotos();
						ArrayList<DragUserAlbumInfo> albums = new ArrayList<DragUserAlbumInfo>();
						DragUserAlbumInfo iphoto = new DragUserAlbumInfo();
						iphoto.m_icoNetWorkUrl = userInfo.getAvatar();
						iphoto.m_imageNetWorkUrl = userInfo.getAvatar_large();
						// The pictures field is parsed as a long; empty or not a number gives 0.
						iphoto.m_praiseCount = ConstellationUtils.parseLongOrZero(userInfo.getPictrues());
						iphoto.m_id = -1L;
						iphoto.m_myTreadCount = 0L;
						iphoto.m_ord = -1;
						iphoto.m_myPraiseCount = 0L;
						iphoto.status = "1";
						albums.add(iphoto);
						// Each album entry is copied field by field into a DragUserAlbumInfo,
						// keeping its price, praise and unlock counts.
						for (int i = 0; i < albumInfos.size(); i++) {
							DragUserAlbumInfo tempPhoto = new DragUserAlbumInfo();
							tempPhoto.m_icoNetWorkUrl = albumInfos.get(i).m_icoNetWorkUrl;
							tempPhoto.m_id = albumInfos.get(i).m_id;
							tempPhoto.m_imageNetWorkUrl = albumInfos.get(i).m_imageNetWorkUrl;
							tempPhoto.m_myPraiseCount = albumInfos.get(i).m_myPraiseCount;
							tempPhoto.m_myTreadCount = albumInfos.get(i).m_myTreadCount;
							tempPhoto.m_ord = albumInfos.get(i).m_ord;
							tempPhoto.m_praiseCount = albumInfos.get(i).m_praiseCount;
							tempPhoto.status = albumInfos.get(i).status;
							tempPhoto.price = albumInfos.get(i).price;
							tempPhoto.is_praise = albumInfos.get(i).is_praise;
							tempPhoto.unlock_times = albumInfos.get(i).unlock_times;
							albums.add(tempPhoto);
						}
						userPhotos.setAlbumInfos(albums);
						PhotoLauncher
								.openPhotos(userInfo.getUserid(), userPhotos, 0,
										true, userInfo.getNickname(), false);
					} else {
						// With no album entries, the list holds only the head entry.
						UserPhotos userPhotos = new UserPhotos();
						ArrayList<DragUserAlbumInfo> albums = new ArrayList<DragUserAlbumInfo>();
						DragUserAlbumInfo iphoto = new DragUserAlbumInfo();
						iphoto.m_icoNetWorkUrl = userInfo.getAvatar();
						iphoto.m_imageNetWorkUrl = userInfo.getAvatar_large();
						iphoto.m_praiseCount = ConstellationUtils.parseLongOrZero(userInfo.getPictrues());
						iphoto.m_id = -1L;
						iphoto.m_myTreadCount = 0L;
						iphoto.m_ord = -1;
						iphoto.m_myPraiseCount = 0L;
						iphoto.status = "1";
						albums.add(iphoto);
						userPhotos.setAlbumInfos(albums);
						PhotoLauncher
								.openPhotos(userInfo.getUserid(), userPhotos, 0,
										true, userInfo.getNickname(), false);
					}
				}
				break;
			case R.id.rl_blog:
				Intent dintent = new Intent(UserInfoDetailActivity.this,
						MyBlogActivity.class);
				dintent.putExtra("userid", userId);
				dintent.putExtra("userName", userInfo.getNickname());
				dintent.putExtra("isFromDetail", true);
				startActivity(dintent);
				break;
			case R.id.rl_charms:
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				ActivityLauncher.openSetHelp(UserInfoDetailActivity.this,
						"charm", null, null);
				break;
			case R.id.rl_goods:
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				ActivityLauncher.openSetHelp(UserInfoDetailActivity.this,
						"tuhao", null, null);
				break;
			case R.id.rl_picture:
				// As with the head tap, this keeps a playing voice from being stopped when the
				// screen pauses for the user photo page.
				skipPauseStop = true;
				ActivityRouter.startPage(ViewEventTag.View_UserPhoto,
						UserInfoDetailActivity.this,
						UserIntentBuilder.buildUserIntent(
						userInfo.getUserid(), false, userInfo.getNickname()));
				break;
			case R.id.sound_layout:
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				ActivityLauncher.openSetHelp(UserInfoDetailActivity.this,
						"voice_value", null, null);
				break;
			case R.id.star_layout:
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this, null,
							"网络异常，请检查网络", 1);
					return;
				}
				ActivityLauncher.openSetHelp(UserInfoDetailActivity.this,
						"star", null, null);
				break;
			default:
				break;
			}
		}
	};
	private boolean toastShown = false;
	private ArrayList<BlogBaseEntity> blogList = new ArrayList<BlogBaseEntity>();
	String blogCount = "";

	/**
	 * The cast requires signsoundAnimView's background to be an AnimationDrawable; later starts
	 * reuse the cached drawable.
	 */
	private void startSignsoundAnimation() {
		if (signsoundAnimView != null) {
			if (signsoundAnimation == null) {
				signsoundAnimation = (AnimationDrawable) signsoundAnimView.getBackground();
			}
			signsoundAnimation.start();
		}
	}

	private void stopSignsoundAnimation() {
		// Stops the animation only while it runs, then stops the player through stopSignsound,
		// which also clears the player's listener.
		if (signsoundAnimation != null && signsoundAnimation.isRunning()) {
			signsoundAnimation.stop();
		}
		if (audioStreamer != null) {
			stopSignsound();
		}
	}

	private void showLoading() {
		// Each call builds a new dialog; dismissLoading2 only closes the one currently held in
		// loadingDialog7.
		loadingDialog7 = new WaitDialog(this);
		loadingDialog7.shrinkToSquare();
		loadingDialog7.show();
	}

	private void praiseSignsound() {
		// Runs the network call on a new thread. Success needs the result flag, HTTP 200 and errno
		// 0. The count is then raised locally, so "3" becomes "4", saved through
		// UserFacade.updatePraise, and message 26 updates the views on the UI thread. Other
		// outcomes change nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpHelper.HttpResult result = ServerApi.praiseSoundSign(userId);
				if (!result.success || result.statusCode != 200) {
					return;
				}
				JSONObject json = JsonUtils.parseJsonObject(result.content);
				if (json != null && json.has("errno")) {
					try {
						if (json.getInt("errno") == 0) {
							userInfo.setSoundsign_praised("1");
							userInfo.setSoundsignpraise(ConstellationUtils.safeParseInt(userInfo.getSoundsignpraise()) + 1 + "");
							UserFacade.updatePraise(userId, "1", userInfo.getSoundsignpraise());
							handler.sendEmptyMessage(26);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: extras are read before any view setup, views are bound before
		// refreshUserView, and the gift request starts only after the adapter it feeds exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_detail);
		getTitleBar().setStatusBarTintEnabled(false);
		// Pads the head down by the status-bar height when the title bar reports the status bar as
		// available.
		findViewById(R.id.rl_head).setPadding(
				0,
				getTitleBar().isStatusBarAvailable() ? getStatusBarHeight(this)
						: 0, 0, 0);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userid");
		distance = intent.getStringExtra("distance");
		userBaseInfo = (UserBaseInfo) intent.getSerializableExtra("userInfo");
		blackListState = intent.getIntExtra("isBlackList", 0);
		dismissLoading2();
		// On API 19 and above, the nav bar grows by 40 px on screens under 1080 px tall and by 75
		// px otherwise (a 1920 px screen gets +75). The head container and the head image each
		// grow by 120 px.
		if (Build.VERSION.SDK_INT >= 19) {
			RelativeLayout view = (RelativeLayout) findViewById(R.id.navBar);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (ApplicationBase.screenHeight < 1080) {
				params.height += 40;
			} else {
				params.height += 75;
			}
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			view.setLayoutParams(params);
			RelativeLayout view2 = (RelativeLayout) findViewById(R.id.rl_head);
			ViewGroup.LayoutParams params2 = view2.getLayoutParams();
			params2.height += 120;
			params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
			view2.setLayoutParams(params2);
			ViewGroup.LayoutParams params3 = findViewById(
					R.id.public_contact_head).getLayoutParams();
			params3.height += 120;
			params3.width = ViewGroup.LayoutParams.MATCH_PARENT;
			findViewById(R.id.public_contact_head).setLayoutParams(params3);
		}

		// setViews gives the scroll view the center layout, the head image and the main view;
		// scroll offsets come back to onScroll.
		scrollView = (MyScrollViewForPath) findViewById(R.id.sl_content);
		scrollView.init();
		headView = (ImageView) findViewById(R.id.public_contact_head);
		headView.setOnClickListener(clickListener);
		scrollView.setViews(findViewById(R.id.center_layout),
				headView, findViewById(R.id.mainView));
		scrollView.setOnScrollListener(this);
		scrollView.setScrollBottomListener(new XScrollView.ScrollBottomListener() {

			@Override
			public void onScrollBottom(boolean isBottom) {
				// Loads the rest of the gifts once on reaching the bottom, while no gift load is
				// running.
				if (!isBottom || chatLoading || vipLoaded) {
					return;
				}
				vipLoaded = true;
				loadGifts("64", "10000");
			}
		});
		headerBackground = getResources().getDrawable(
				R.drawable.ms_data_top_bg);
		// Starts fully transparent; onScroll raises the alpha in step with the scroll offset.
		headerBackground.setAlpha(0);
		scrollView.setCanScrollChecker(new MyScrollViewForPath.CanScrollChecker() {

			@Override
			public boolean isScrollEnabled(MotionEvent ev) {
				return false;
			}
		});

		chatPriceAudioLayout = (LinearLayout) findViewById(R.id.ll_chat_price_audio);
		chatPriceVideoLayout = (LinearLayout) findViewById(R.id.ll_chat_price_video);
		guardHeadView = (ImageView) findViewById(R.id.guard_head);
		videoPriceView = (TextView) findViewById(R.id.video_price);
		audioPriceView = (TextView) findViewById(R.id.audio_price);
		switchInfoButton = (RelativeLayout) findViewById(R.id.btn_switch_info);
		switchPartnerButton = (RelativeLayout) findViewById(R.id.btn_switch_partner);
		switchPartnerTextView = (TextView) findViewById(R.id.btn_switch_partner_text);
		guardLevelView = (TextView) findViewById(R.id.guard_head_level);
		guardBgView = (ImageView) findViewById(R.id.guard_head_bg);
		guardLayout = (RelativeLayout) findViewById(R.id.guard_rl);
		guardLayout.setOnClickListener(clickListener);
		switchInfoTextView = (TextView) findViewById(R.id.btn_switch_info_text);
		partnerListBox = (LinearLayout) findViewById(R.id.partner_list_box);
		switchPartnerUnderlineView = (TextView) findViewById(R.id.btn_switch_partner_underline);
		switchInfoUnderlineView = (TextView) findViewById(R.id.btn_switch_info_underline);
		callIconView = (ImageView) findViewById(R.id.iv_call);
		callVideoIconView = (ImageView) findViewById(R.id.iv_call_v);
		callVideoLayout = (LinearLayout) findViewById(R.id.ll_call_v);
		callVideoTextView = (TextView) findViewById(R.id.tv_call_v);
		callTextView = (TextView) findViewById(R.id.tv_call);
		assessTextView = (TextView) findViewById(R.id.tv_assess);
		callLayout = (LinearLayout) findViewById(R.id.ll_call);
		infoBox = (LinearLayout) findViewById(R.id.info_box);
		focusLayout = (LinearLayout) findViewById(R.id.ll_focus);
		levelLayout = (RelativeLayout) findViewById(R.id.level_layout);
		guardHeadBox = (RelativeLayout) findViewById(R.id.guard_head_box);
		vipLevelLayout = (RelativeLayout) findViewById(R.id.vip_level_layout);
		vipLevelStar = (ImageView) findViewById(R.id.vip_level_star);
		vipLevelImage = (ImageView) findViewById(R.id.tv_vip_level_img);
		loadingUnderlineView = (ImageView) findViewById(R.id.ll_loading_underline);
		giftTopLineView = (ImageView) findViewById(R.id.gv_gift_list_topline);
		photoRecordView = (ImageView) findViewById(R.id.img_photo_record);
		blogNumView = (TextView) findViewById(R.id.tv_blog_num);
		blogLayout = (RelativeLayout) findViewById(R.id.rl_blog);
		blogLayout.setOnClickListener(clickListener);
		findViewById(R.id.rl_charms).setOnClickListener(clickListener);
		findViewById(R.id.rl_goods).setOnClickListener(clickListener);
		RelativeLayout soundLayout = (RelativeLayout) findViewById(R.id.sound_layout);
		calltimeLayout = (RelativeLayout) findViewById(R.id.calltime_layout);
		ImageView address = (ImageView) findViewById(R.id.iv_location);
		TextView txt_distance = (TextView) findViewById(R.id.tv_distance_line);
		ImageView view1 = (ImageView) findViewById(R.id.calltime_layout_line);
		ImageView view2 = (ImageView) findViewById(R.id.sound_layout_line);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		giftTextLayout = (LinearLayout) findViewById(R.id.ll_gift_txt);
		giftGridView = (NoScrollGridView) findViewById(R.id.gv_gift_list);
		giftCountView = (TextView) findViewById(R.id.tv_gift_count);
		LinearLayout sendGiftLayout = (LinearLayout) findViewById(R.id.ll_send_gift);
		Button leftButton = (Button) findViewById(R.id.leftButton);
		rightButtonView = (ImageView) findViewById(R.id.rightButton);
		navBarLayout = (RelativeLayout) findViewById(R.id.navBar);
		leftButton.setOnClickListener(this);
		rightButtonView.setOnClickListener(this);
		noStarView = (TextView) findViewById(R.id.tv_no_star);
		sayFocusLayout = (LinearLayout) findViewById(R.id.ll_say_focus);
		removeBlackLayout = (LinearLayout) findViewById(R.id.ll_remove_black);
		signsoundView = (ImageView) findViewById(R.id.iv_signsound);
		signsoundAnimView = (ImageView) findViewById(R.id.iv_signsound_anim);
		soundLayout.setOnClickListener(clickListener);
		signsoundAnimView.setOnClickListener(clickListener);
		signsoundView.setOnClickListener(clickListener);
		removeBlackLayout.setOnClickListener(clickListener);
		sendGiftLayout.setOnClickListener(clickListener);
		levelLayout.setOnClickListener(clickListener);
		starImgLayout = (LinearLayout) findViewById(R.id.ll_img_star);
		starView1 = (ImageView) findViewById(R.id.iv_star1);
		starView2 = (ImageView) findViewById(R.id.iv_star2);
		starView3 = (ImageView) findViewById(R.id.iv_star3);
		starView4 = (ImageView) findViewById(R.id.iv_star4);
		starView5 = (ImageView) findViewById(R.id.iv_star5);
		soundView = (TextView) findViewById(R.id.tv_sound);
		calltimeView = (TextView) findViewById(R.id.tv_calltime);
		starLayout = (RelativeLayout) findViewById(R.id.star_layout);
		starLineView = (ImageView) findViewById(R.id.line_star);
		assessLayout = (RelativeLayout) findViewById(R.id.assess_layout);
		assessLineView = (ImageView) findViewById(R.id.line_assess);
		levelLineView = (ImageView) findViewById(R.id.level_line1);
		sayLayout = (LinearLayout) findViewById(R.id.ll_say);
		starLayout.setOnClickListener(clickListener);
		sayLayout.setOnClickListener(clickListener);
		callLayout.setOnClickListener(clickListener);
		callVideoLayout.setOnClickListener(clickListener);
		focusLayout.setOnClickListener(clickListener);
		((ImageView) findViewById(R.id.public_contact_head))
				.setOnClickListener(clickListener);
		detailListBox = (LinearLayout) findViewById(R.id.public_user_detail_otherlist_box);
		titleView = (TextView) findViewById(R.id.titleTextView);
		distanceView = (TextView) findViewById(R.id.tv_distance);
		onlineView = (TextView) findViewById(R.id.tv_online);
		pictureNumView = (TextView) findViewById(R.id.tv_picture_num);
		signsoundSecondsView = (TextView) findViewById(R.id.tv_signsound_seconds);
		mosNumView = (TextView) findViewById(R.id.tv_obdario_num);
		sexView = (TextView) findViewById(R.id.tv_sex);
		ageView = (TextView) findViewById(R.id.tv_age);
		constellationView = (TextView) findViewById(R.id.tv_constellation);
		onlineView = (TextView) findViewById(R.id.tv_online);
		userLevel1View = (ImageView) findViewById(R.id.iv_user_level1);
		userLevel2View = (ImageView) findViewById(R.id.iv_user_level2);
		userLevelLayout = (RelativeLayout) findViewById(R.id.user_level);
		pictureLayout = (RelativeLayout) findViewById(R.id.rl_picture);
		pictureLayout.setOnClickListener(clickListener);
		signsoundContainer = (LinearLayout) findViewById(R.id.ll_signsound);
		signsoundLayout = (RelativeLayout) findViewById(R.id.tv_signsound_layout);
		signsoundIconView = (ImageView) findViewById(R.id.tv_signsound_icon);
		signsoundPraiseView = (TextView) findViewById(R.id.tv_signsound_zan_num);
		medalTitleLayout = (RelativeLayout) findViewById(R.id.ll_medal_title);
		medalContentLayout = (LinearLayout) findViewById(R.id.ll_medal_content);
		medalListBox = (LinearLayout) findViewById(R.id.public_user_detail_medallist_box);
		medalNumView = (TextView) findViewById(R.id.tv_medal_num);
		leftCharmView1 = (TextView) findViewById(R.id.left_charmValue_tx1);
		leftCharmView2 = (TextView) findViewById(R.id.left_charmValue_tx2);
		rightCharmView1 = (TextView) findViewById(R.id.right_charmValue_tx1);
		rightCharmView2 = (TextView) findViewById(R.id.right_charmValue_tx2);
		medalTitleLayout.setOnClickListener(clickListener);
		/* 黑名单状态 */
		if (blackListState == 0) {
			sayFocusLayout.setVisibility(View.VISIBLE);
			removeBlackLayout.setVisibility(View.GONE);
			rightButtonView.setVisibility(View.VISIBLE);
		} else {
			sayFocusLayout.setVisibility(View.GONE);
			removeBlackLayout.setVisibility(View.VISIBLE);
			rightButtonView.setVisibility(View.GONE);
		}
		// Secretary accounts keep only the chat button. Pictures, calls, follow, star, voice,
		// certification rows and distance are hidden, and the chat-and-follow bar is shown again
		// after being hidden above.
		if (UserConstants.secretaryID.contains(userId)) {
			sayFocusLayout.setVisibility(View.GONE);
			removeBlackLayout.setVisibility(View.GONE);
			rightButtonView.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			pictureLayout.setVisibility(View.GONE);
			callLayout.setVisibility(View.GONE);
			callVideoLayout.setVisibility(View.GONE);
			focusLayout.setVisibility(View.GONE);
			sayFocusLayout.setVisibility(View.VISIBLE);
			sayLayout.setVisibility(View.VISIBLE);
			starLineView.setVisibility(View.GONE);
			starLayout.setVisibility(View.GONE);
			soundLayout.setVisibility(View.GONE);
			calltimeLayout.setVisibility(View.GONE);
			address.setVisibility(View.GONE);
			txt_distance.setVisibility(View.GONE);
		}

		// Hides the follow button when isfollowed parses to 1 or 2. refreshUserView repeats this
		// check after each redraw.
		if (!ConstellationUtils.isBlank(userInfo.getIsfollowed())
				&& (ConstellationUtils.parseIntegerOrMinusOne(userInfo.getIsfollowed()).intValue() == 2
				|| ConstellationUtils.parseIntegerOrMinusOne(userInfo.getIsfollowed()).intValue() == 1)) {
			focusLayout.setVisibility(View.GONE);
		}

		refreshUserView();
		// giftAdapter shares giftList. Tapping a gift opens its detail with type 4, the receiver
		// id and the count parsed from getNum.
		giftAdapter = new GiftAdapter(this, giftList);
		giftGridView.setAdapter(giftAdapter);
		giftGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						MyGift myGift = (MyGift) arg0.getItemAtPosition(arg2);
						Intent intent = new Intent(
								UserInfoDetailActivity.this,
								GiftDetailActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("receiver_id", userId);
						intent.putExtra("gift", Gift.getGift(myGift));
						intent.putExtra("gift_total", ConstellationUtils.safeParseInt(myGift.getNum()));
						startActivity(intent);
					}
				});
		// Replaces the default UserInfo with the cached or fallback profile and redraws while the
		// info tab is shown.
		loadUserInfo();

		// The location's second element is sent before the first. The detail comes back as case 2
		// of onResult.
		Double[] location = ApplicationBase.getLocation();
		new NearbyUserDetailTask(this, 2).start(new String[] { String.valueOf(userId),
				String.valueOf(location[1]), String.valueOf(location[0]) });
		new SimpleRequestTask(this).start(new String[] { userId });
		// Medal results come back as case 11 of onResult.
		new MedalListLoadTask(this, 11)
				.start(new String[] { String.valueOf(userId) });

		// First gift page: offset "0", limit "64". The bottom-scroll listener later asks for
		// offset "64", limit "10000".
		loadGifts("0", "64");
		// 加载博客列表
		loadBlogs();
		// 加载VIP图标
		new ResponseParser();
		vipImageMap = ResponseParser.parseVipImages();

		// onConnected calls applySpeakerMode(false) and sets skipPauseStop so that pausing the
		// screen keeps the voice. onDisconnected calls applySpeakerMode with the opposite of the
		// current speakerphone state and clears skipPauseStop.
		AppEventHub.getInstance().setConnectionCallback(
				new AppEventHub.ConnectionCallback() {

					@Override
					public void onConnected() {
						applySpeakerMode(false);
						skipPauseStop = true;
					}

					@Override
					public void onDisconnected() {
						if (!SoundManager.getInstance().getAudioManager().isSpeakerphoneOn()) {
							applySpeakerMode(true);
						} else {
							applySpeakerMode(false);
						}
						skipPauseStop = false;
					}

				});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evnelix.update_user_info_detail_after_send_gift");
		filter.addAction("com.evnelix.update_user_info_detail_after_unlock");
		filter.addAction("com.evnelix.update_user_info_detail_after_unlock_video");
		filter.addAction("resetheight2");
		// Unregistered in onDestroy.
		registerReceiver(actionReceiver, filter);
		refreshContactButtons();
		refreshPriceView();
		// The guard store is keyed by the logged-in user's id from preferences. Cached guards are
		// shown only when the isguard setting is "1". The GuardListLoadTask below refreshes them
		// through case 15 in either case, without changing guardLayout's visibility.
		guardDao = UserGuardDao.getInstance(SharePreferenceHelp
				.getInstance(ApplicationBase.instance)
				.getStringValue("userid"));
		if (SharedPrefsHelper.getString("isguard", "0").equals("1")) {
			ArrayList<UserGuardInfo> guardInfos = guardDao.getGuards(userId);
			showGuardInfo(guardInfos);
			guardLayout.setVisibility(View.VISIBLE);
		} else {
			guardLayout.setVisibility(View.GONE);
		}
		new GuardListLoadTask(this).start(new String[] { userId });

		AppLogs.logWarnWithTag("ChannelLog", "渠道ID:" + AppConstants.channelId);
	}

	/**
	 * 获得守护信息
	 */
	private void showGuardInfo(ArrayList<UserGuardInfo> guardInfos) {
		// Only the first guard is shown. Its head loads straight into the view. The badge image
		// loads separately and becomes guardBgView's background, which is cleared while loading
		// and stays cleared if loading fails or is cancelled.
		if (guardInfos != null && guardInfos.size() > 0) {
			guardInfo = guardInfos.get(0);
			if (guardInfo != null) {
				ImageLoader.getInstance().displayImage(guardInfo.getAvatar(),
						guardHeadView, displayOptionsAvatar);
				guardHeadBox.setOnClickListener(clickListener);
				guardLevelView.setText(guardInfo.getWatch_honor());
				ImageLoader.getInstance().loadImage(guardInfo.getWatch_img(),
						displayOptionsPlain, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								guardBgView.setBackgroundResource(0);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								BitmapDrawable db = new BitmapDrawable(
										loadedImage);
								guardBgView.setBackgroundDrawable(db);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				showDefaultGuard();
			}
		} else {
			showDefaultGuard();
		}
	}

	/**
	 * 展示默认的守护头像
	 */
	private void showDefaultGuard() {
		// The box stays clickable and opens GuardDialogActivity with whatever guardInfo holds,
		// possibly null.
		guardHeadView.setImageResource(R.drawable.ms_details_angel_bj);
		guardBgView.setBackgroundResource(R.drawable.ms_details_angel_label);
		guardHeadBox.setOnClickListener(clickListener);
	}

	/**
	 * 刷新联络按钮
	 */
	private void refreshContactButtons() {

		// Resets both call buttons to their normal look and listeners. A check field that is
		// neither blank nor "1" is parsed into a UserTipsBean and stored as that button's tag for
		// clickListener. A tag set earlier is not removed here, but clickListener tests for "1"
		// before it reads the tag.
		if (userInfo != null) {
			callVideoIconView
					.setBackgroundResource(R.drawable.ms_data_call_v_normal);
			callVideoTextView.setTextColor(Color.parseColor("#ff6418"));
			callVideoLayout.setOnClickListener(clickListener);
			if (!ConstellationUtils.isBlank(userInfo
					.getCheck_video())
					&& !"1".equals(userInfo.getCheck_video())) {
				UserTipsBean mUCheckEntity = parseUserTips(userInfo
						.getCheck_video());
				callVideoLayout.setTag(mUCheckEntity);
			}

			callIconView.setBackgroundResource(R.drawable.ms_data_call_normal);
			callLayout.setOnClickListener(clickListener);
			callTextView.setTextColor(Color.parseColor("#ff6418"));
			if (!ConstellationUtils.isBlank(userInfo
					.getCheck_voice())
					&& !"1".equals(userInfo.getCheck_voice())) {
				UserTipsBean mUCheckEntity = parseUserTips(userInfo
						.getCheck_voice());
				callLayout.setTag(mUCheckEntity);
			}

			if (!ConstellationUtils.isBlank(userInfo.getCheck_message())
					&& !"1".equals(userInfo
							.getCheck_message())) {
				UserTipsBean mUCheckEntity = parseUserTips(userInfo
						.getCheck_message());
				sayLayout.setTag(mUCheckEntity);
			}

		}
	}

	/**
	 * 解析数据
	 * 
	 * @param src
	 * @return
	 */
	private static UserTipsBean parseUserTips(String src) {
		// Returns null when Gson throws on malformed text; Gson also returns null for null input.
		UserTipsBean mUCheckEntity = null;
		try {
			Gson gson = new Gson();
			mUCheckEntity = gson.fromJson(src, UserTipsBean.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mUCheckEntity;
	}

	public final void resetHeight() {
		// Changes the head image height by one pixel so it is laid out again. The first call
		// (count 1, odd) shrinks it and the second (count 2) grows it back, so after an odd number
		// of calls it is one pixel shorter than set.
		resizeCount++;

		if (resizeCount % 2 == 0) {
			ViewGroup.LayoutParams params = findViewById(
					R.id.public_contact_head).getLayoutParams();
			params.height += 1;

			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			findViewById(R.id.public_contact_head).setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = findViewById(
					R.id.public_contact_head).getLayoutParams();
			params.height -= 1;

			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			findViewById(R.id.public_contact_head).setLayoutParams(params);
		}
	}

	@Override
	protected void onResume() {
		// Each resume closes a leftover wait dialog, reloads the cached profile and nudges the
		// head height; the album loads only on the first resume.
		super.onResume();
		dismissLoading2();
		loadUserInfo();
		resetHeight();
		if(!firstResume)
		{
			firstResume = true;
			loadAlbum();
		}
	}

	private void loadUserInfo() {
		// A null userId becomes the text "null". The fallback copies only age, avatar, gender,
		// nickname, sign sound, sign text and id from the extra. The view is redrawn only while
		// the info tab's underline is visible, so an open partner tab is left untouched.
		userInfo = UserFacade.getUserDetail("" + userId);
		if (userInfo == null && userBaseInfo != null) {
			userInfo = new UserInfo();
			userInfo.setAge(userBaseInfo.getAge());
			userInfo.setAvatar(userBaseInfo.getAvatar());
			userInfo.setGender(userBaseInfo.getGender());
			userInfo.setNickname(userBaseInfo.getNickname());
			userInfo.setSignsound(userBaseInfo.getSignsound());
			userInfo.setSigntext(userBaseInfo.getSigntext());
			userInfo.setUserid(userBaseInfo.getUserid());
		}
		if (switchInfoUnderlineView.getVisibility() == View.VISIBLE) {
			refreshUserView();
		}
	}

	private void loadGifts(String offset, String limit) {
		// The result arrives as case 12 of onResult, which clears chatLoading.
		chatLoading = true;
		new NearbyUserListTask(this).execute(new String[] { userId, offset,
				limit });
	}

	private void refreshUserView() {
		if (userInfo != null) {
			// getAvatar_verify must not return null here. A value of "1" shows the certified row
			// with its badge; anything else hides the row.
			if (userInfo.getAvatar_verify().equals("1")) {
				calltimeLayout.setVisibility(View.VISIBLE);
				photoRecordView
						.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
				calltimeView.setText("已认证");
			} else {
				calltimeLayout.setVisibility(View.GONE);
			}
			// A blank or "0" VIP level changes nothing. Otherwise the badge views appear, and the
			// image loads only if the map has an entry for that level.
			if (!ConstellationUtils.isBlank(userInfo.getVip_level())
					&& !userInfo.getVip_level().equals("0")) {
				vipLevelLayout.setVisibility(View.VISIBLE);
				vipLevelStar.setVisibility(View.VISIBLE);
				if (vipImageMap != null && vipImageMap.get(userInfo.getVip_level()) != null) {
					ImageLoader.getInstance().displayImage(
							vipImageMap.get(userInfo.getVip_level())
									.getImg_info(), vipLevelImage,
							displayOptionsFail);
				}

			}

			// star_level must be numeric for parseDouble. Whole values 1 to 5 show that many
			// stars. Out-of-range or fractional values, such as 2.5, show the no-star text. A
			// blank level keeps the divider but hides the stars.
			if (!ConstellationUtils.isBlank(userInfo.getStar_level())) {
				starLineView.setVisibility(View.VISIBLE);
				Double starLevel = Double.parseDouble(userInfo.getStar_level());
				if (starLevel >= 1.0 && starLevel <= 5.0) {
					starImgLayout.setVisibility(View.VISIBLE);
					noStarView.setVisibility(View.GONE);
					if (starLevel == 1.0D) {
						starView1.setVisibility(View.VISIBLE);
						starView2.setVisibility(View.GONE);
						starView3.setVisibility(View.GONE);
						starView4.setVisibility(View.GONE);
						starView5.setVisibility(View.GONE);
					} else if (starLevel == 2.0D) {
						starView1.setVisibility(View.VISIBLE);
						starView2.setVisibility(View.VISIBLE);
						starView3.setVisibility(View.GONE);
						starView4.setVisibility(View.GONE);
						starView5.setVisibility(View.GONE);
					} else if (starLevel == 3.0D) {
						starView1.setVisibility(View.VISIBLE);
						starView2.setVisibility(View.VISIBLE);
						starView3.setVisibility(View.VISIBLE);
						starView4.setVisibility(View.GONE);
						starView5.setVisibility(View.GONE);
					} else if (starLevel == 4.0D) {
						starView1.setVisibility(View.VISIBLE);
						starView2.setVisibility(View.VISIBLE);
						starView3.setVisibility(View.VISIBLE);
						starView4.setVisibility(View.VISIBLE);
						starView5.setVisibility(View.GONE);
					} else if (starLevel == 5.0D) {
						starView1.setVisibility(View.VISIBLE);
						starView2.setVisibility(View.VISIBLE);
						starView3.setVisibility(View.VISIBLE);
						starView4.setVisibility(View.VISIBLE);
						starView5.setVisibility(View.VISIBLE);
					} else {
						noStarView.setVisibility(View.VISIBLE);
						starImgLayout.setVisibility(View.GONE);
						starView1.setVisibility(View.GONE);
						starView2.setVisibility(View.GONE);
						starView3.setVisibility(View.GONE);
						starView4.setVisibility(View.GONE);
						starView5.setVisibility(View.GONE);
					}
				} else {
					noStarView.setVisibility(View.VISIBLE);
					starImgLayout.setVisibility(View.GONE);
					starView1.setVisibility(View.GONE);
					starView2.setVisibility(View.GONE);
					starView3.setVisibility(View.GONE);
					starView4.setVisibility(View.GONE);
					starView5.setVisibility(View.GONE);
				}
			} else {
				starLineView.setVisibility(View.VISIBLE);
				starImgLayout.setVisibility(View.GONE);
			}

			// The assess row and its divider are hidden here whatever the data says.
			assessLayout.setVisibility(View.GONE);
			assessLineView.setVisibility(View.GONE);

			if (ConstellationUtils.isBlank(userInfo.getNickname())) {
				titleView.setText("");
			} else {
				titleView.setText(userInfo.getNickname());
			}

			// voice_value must be numeric when not blank: "0" or "0.0" shows 无, and "7.5" shows
			// 7.5分.
			if (ConstellationUtils.isBlank(userInfo.getVoice_value())) {
				soundView.setText("无");
				soundView.setTextColor(Color.parseColor("#000000"));
			} else {
				soundView.setText(Double.parseDouble(userInfo.getVoice_value()) == 0.0D
						? "无" : userInfo.getVoice_value() + "分");
			}
			// The gift section shows only when gift_num parses to a non-zero number, and the title
			// then carries that count.
			if (ConstellationUtils.isBlank(userInfo.getGift_num())) {
				giftGridView.setVisibility(View.GONE);
				giftTextLayout.setVisibility(View.GONE);
			} else {
				if (ConstellationUtils.safeParseInt(userInfo.getGift_num()) == 0) {
					giftGridView.setVisibility(View.GONE);
					giftTextLayout.setVisibility(View.GONE);
				} else {
					giftTextLayout.setVisibility(View.VISIBLE);
					giftGridView.setVisibility(View.VISIBLE);
					giftCountView.setText("收到的礼物 (" + userInfo.getGift_num()
							+ ")");
				}
			}
			// The large avatar is used first and the extra's avatar is the backup; with neither,
			// the head keeps its current image.
			if (!ConstellationUtils.isBlank(userInfo.getAvatar_large())) {
				ImageLoader.getInstance().displayImage(
						userInfo.getAvatar_large(), headView,
						displayOptionsFail);
			} else if (userBaseInfo != null
					&& !ConstellationUtils.isBlank(userBaseInfo
							.getAvatar())) {
				ImageLoader.getInstance().displayImage(
						userBaseInfo.getAvatar(), headView,
						displayOptionsFail);
			}
			if (!ConstellationUtils.isBlank(userInfo.getAge())) {
				ageView.setText(userInfo.getAge());
			} else {
				ageView.setText("");
			}
			if (!ConstellationUtils.isBlank(userInfo.getGender())) {
				// "3" clears the sex text, while "1" and "2" show male and female. Other values
				// leave the text unchanged.
				if (userInfo.getGender().equals("3")) {
					sexView.setText("");
				} else if (userInfo.getGender().equals("1")) {
					sexView.setText("男");
				} else if (userInfo.getGender().equals("2")) {
					sexView.setText("女");
				}
			}
			if (!ConstellationUtils.isBlank(userInfo.getConstellation())) {
				constellationView.setText(userInfo.getConstellation());
			} else {
				constellationView.setText("");
			}
			if (!ConstellationUtils.isBlank(userInfo.getDistance())) {
				distanceView.setText(userInfo.getDistance());
			} else {
				distanceView.setText("");
			}
			// "2" shows busy in red and "1" shows online in green; other non-blank values keep the
			// old text. Secretary accounts show online whenever the field is non-blank.
			if (!ConstellationUtils.isBlank(userInfo.getOnline())) {
				if (userInfo.getOnline().equals("2")) {
					onlineView.setText("忙碌");
					onlineView.setTextColor(Color.parseColor("#fe7171"));
				} else if (userInfo.getOnline().equals("1")) {
					onlineView.setText("在线");
					onlineView.setTextColor(Color.parseColor("#4fff95"));
				}
				if (UserConstants.secretaryID.contains(userId)) {
					onlineView.setText("在线");
					onlineView.setTextColor(Color.parseColor("#4fff95"));
				}
			} else {
				onlineView.setText("");
			}
			if (!ConstellationUtils.isBlank(userInfo.getIsfollowed())) {
				if (userInfo.getIsfollowed().equals("1")
						|| userInfo.getIsfollowed().equals("2")) {
					isFollowed = true;
				} else if (userInfo.getIsfollowed().equals("3")
						|| userInfo.getIsfollowed().equals("0")) {
					isFollowed = false;
				}
			}
			if (!ConstellationUtils.isBlank(userInfo.getLevel())) {
				// Only the last two digits are drawn as images. Level 37 gives tens 3 and ones 7.
				// Level 5 hides the tens image and shows 5. Level 123 shows 2 and 3. Level 0 or
				// 100 hides the badge entirely.
				Long levelNum = ConstellationUtils.parseLongOrZero(userInfo.getLevel());
				int resid = 0;
				int numOnes = (int) (levelNum % 10L);
				int numTens = (int) (levelNum / 10L % 10L);
				if (numTens == 0 && numOnes == 0) {
					userLevelLayout.setVisibility(View.GONE);
				} else {
					userLevelLayout.setVisibility(View.VISIBLE);
					userLevel1View.setVisibility(View.VISIBLE);
					userLevel2View.setVisibility(View.VISIBLE);
					switch (numTens) {
					case 0:
						resid = R.drawable.ms_level_0;
						userLevel1View.setVisibility(View.GONE);
						break;

					case 1:
						resid = R.drawable.ms_level_1;
						break;
					case 2:
						resid = R.drawable.ms_level_2;
						break;
					case 3:
						resid = R.drawable.ms_level_3;
						break;
					case 4:
						resid = R.drawable.ms_level_4;
						break;
					case 5:
						resid = R.drawable.ms_level_5;
						break;
					case 6:
						resid = R.drawable.ms_level_6;
						break;
					case 7:
						resid = R.drawable.ms_level_7;
						break;
					case 8:
						resid = R.drawable.ms_level_8;
						break;
					case 9:
						resid = R.drawable.ms_level_9;
						break;
					}
					userLevel1View.setBackgroundResource(resid);

					switch (numOnes) {
					case 0:
						resid = R.drawable.ms_level_0;
						break;
					case 1:
						resid = R.drawable.ms_level_1;
						break;
					case 2:
						resid = R.drawable.ms_level_2;
						break;
					case 3:
						resid = R.drawable.ms_level_3;
						break;
					case 4:
						resid = R.drawable.ms_level_4;
						break;
					case 5:
						resid = R.drawable.ms_level_5;
						break;
					case 6:
						resid = R.drawable.ms_level_6;
						break;
					case 7:
						resid = R.drawable.ms_level_7;
						break;
					case 8:
						resid = R.drawable.ms_level_8;
						break;
					case 9:
						resid = R.drawable.ms_level_9;
						break;
					}
					userLevel2View.setBackgroundResource(resid);
				}

				// Badge background: levels 1 to 3 use icon1, 4 to 9 use icon2, and 10 to 99 use
				// icon3. Level 0 and levels of 100 or more keep the previous background.
				if (levelNum < 1 || levelNum >= 4) {
					if (levelNum >= 4 && levelNum < 10) {
						userLevelLayout
								.setBackgroundResource(R.drawable.ms_level_icon2);
					} else if (levelNum >= 10 && levelNum < 100) {
						userLevelLayout
								.setBackgroundResource(R.drawable.ms_level_icon3);
					}
				} else {
					userLevelLayout
							.setBackgroundResource(R.drawable.ms_level_icon1);
				}
			} else {
				userLevelLayout.setVisibility(View.GONE);
			}
			if (!ConstellationUtils.isBlank(userInfo.getUsername())) {
				mosNumView.setText(userInfo.getUsername());
			} else {
				mosNumView.setText("");
			}

			// Rows are rebuilt on each redraw in the order location, job, signature, hobby. Each
			// row's blank checks on the earlier fields make the first row added the one whose
			// divider is hidden. The location row shows the city after a space.
			detailListBox.removeAllViews();
			if (ConstellationUtils.isBlank(userInfo.getProvince())
					&& ConstellationUtils.isBlank(userInfo.getJob())
					&& ConstellationUtils.isBlank(userInfo.getHobby())
					&& ConstellationUtils.isBlank(userInfo
							.getSigntext())) {
				loadingLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.VISIBLE);

				if (!ConstellationUtils.isBlank(userInfo.getProvince())) {
					UserDetailLayout userDetailItemLayout = new UserDetailLayout(
							this);
					userDetailItemLayout.getView().setTag(userDetailItemLayout);
					userDetailItemLayout.setKeyAndContent("所在地",
							userInfo
									.getProvince()
									+ " "
									+ userInfo.getCity());
					userDetailItemLayout.setJobVisible(false);
					userDetailItemLayout.setDividerVisible(false);
					detailListBox.addView(userDetailItemLayout.getView(),
							new LinearLayout.LayoutParams(-1, -2));
				}

				if (!ConstellationUtils.isBlank(userInfo.getJob())) {
					UserDetailLayout userDetailItemLayout = new UserDetailLayout(
							this);
					userDetailItemLayout.getView().setTag(userDetailItemLayout);
					userDetailItemLayout.setKeyAndContent("职业", userInfo.getJob());
					userDetailItemLayout.setJobVisible(true);
					userDetailItemLayout
							.setJobIcon(userInfo.getJob());
					if (ConstellationUtils.isBlank(userInfo.getProvince())) {
						userDetailItemLayout.setDividerVisible(false);
					}
					detailListBox.addView(userDetailItemLayout.getView(),
							new LinearLayout.LayoutParams(-1, -2));
				}

				if (!ConstellationUtils.isBlank(userInfo
						.getSigntext())) {
					UserDetailLayout userDetailItemLayout = new UserDetailLayout(
							this);
					userDetailItemLayout.getView().setTag(userDetailItemLayout);
					userDetailItemLayout.setKeyAndContent("签名", userInfo
							.getSigntext());
					userDetailItemLayout.setJobVisible(false);
					if (ConstellationUtils.isBlank(userInfo.getJob())
							&& ConstellationUtils.isBlank(userInfo.getProvince())) {
						userDetailItemLayout.setDividerVisible(false);
					}
					detailListBox.addView(userDetailItemLayout.getView(),
							new LinearLayout.LayoutParams(-1, -2));
				}

				if (!ConstellationUtils.isBlank(userInfo.getHobby())) {
					UserDetailLayout userDetailItemLayout = new UserDetailLayout(
							this);
					userDetailItemLayout.getView().setTag(userDetailItemLayout);
					userDetailItemLayout.setKeyAndContent("兴趣爱好", userInfo
							.getHobby());
					userDetailItemLayout.setJobVisible(false);
					if (ConstellationUtils.isBlank(userInfo.getJob())
							&& ConstellationUtils.isBlank(userInfo.getProvince())
							&& ConstellationUtils.isBlank(userInfo
									.getSigntext())) {
						userDetailItemLayout.setDividerVisible(false);
					}
					detailListBox.addView(userDetailItemLayout.getView(),
							new LinearLayout.LayoutParams(-1, -2));
				}
			}
			// A zero length clears the seconds text, and then neither shows the praise count nor
			// attaches the praise click; a value of 12 shows 12''. A blank length skips that part
			// as well. The praise tap calls praiseSignsound only while the voice is not yet
			// praised.
			if (!ConstellationUtils.isBlank(userInfo.getSignsound())) {
				signsoundContainer.setVisibility(View.VISIBLE);
				if (!ConstellationUtils.isBlank(userInfo
						.getSignsoundtime())) {
					if (ConstellationUtils.safeParseInt(userInfo.getSignsoundtime()) == 0) {
						signsoundSecondsView.setText("");
					} else {
						signsoundLayout.setVisibility(View.VISIBLE);
						signsoundSecondsView.setText(userInfo
								.getSignsoundtime() + "''");
						if (!ConstellationUtils.isBlank(userInfo
								.getSoundsignpraise())
								&& !userInfo.getSoundsignpraise().equals("0")) {
							signsoundPraiseView.setVisibility(View.VISIBLE);
							signsoundPraiseView.setText("("+userInfo.getSoundsignpraise()+")");

						} else {
							signsoundPraiseView.setText("");
						}
						signsoundLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (ConstellationUtils.isBlank(userInfo
										.getSoundsign_praised())
										|| !userInfo
												.getSoundsign_praised().equals(
														"1")) {
									praiseSignsound();
								}
							}
						});
					}
				}
				if (!ConstellationUtils.isBlank(userInfo
						.getSoundsign_praised())
						&& userInfo.getSoundsign_praised().equals("1")) {
					signsoundIconView
							.setBackgroundResource(R.drawable.ms_play_like_h_icon);
				}

			} else {
				signsoundContainer.setVisibility(View.GONE);
			}

			if (!ConstellationUtils.isBlank(userInfo.getIsfollowed())
					&& (ConstellationUtils.parseIntegerOrMinusOne(userInfo.getIsfollowed()).intValue() == 2
					|| ConstellationUtils.parseIntegerOrMinusOne(userInfo.getIsfollowed()).intValue() == 1)) {
				focusLayout.setVisibility(View.GONE);
			}

			/* 黑名单状态 */
			if (!ConstellationUtils.isBlank(userInfo.getIs_black())) {
				// A non-blank is_black overrides the extra: "0" shows chat and follow, and
				// anything else shows the remove-block bar.
				if (userInfo.getIs_black().equals("0")) {
					sayFocusLayout.setVisibility(View.VISIBLE);
					removeBlackLayout.setVisibility(View.GONE);
					rightButtonView.setVisibility(View.VISIBLE);
				} else {
					sayFocusLayout.setVisibility(View.GONE);
					removeBlackLayout.setVisibility(View.VISIBLE);
					rightButtonView.setVisibility(View.GONE);
				}
			}

			// getGender must not return null here. Gender "1" shows the wealth and male values and
			// clears the star icon. Other values show the goddess value and the assess rate with a
			// star icon, whose bounds are set first because setCompoundDrawables draws with the
			// drawable's own bounds.
			if (userInfo.getGender().equals("1")) {
				leftCharmView1.setText(userInfo.getTuhao_value());
				leftCharmView2.setText("富豪值");
				rightCharmView1.setCompoundDrawables(null, null, null, null);
				rightCharmView1.setText(userInfo.getCharm());
				rightCharmView2.setText("男神值");
			} else {
				leftCharmView1.setText(userInfo.getGoddess());
				leftCharmView2.setText("女神值");
				Drawable nav_up = getResources().getDrawable(
						R.drawable.ms_star_iocn);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				rightCharmView1.setCompoundDrawables(nav_up, null, null, null);
				rightCharmView1.setText(userInfo.getAssess());
				rightCharmView2.setText("评价率");
			}
		}
	}

	private void refreshPriceView() {
		// Shows per-minute coin prices; a goldcoin of "10" reads 10金币/分钟. When is_show_ta is "1",
		// the tab buttons appear and their listeners are installed. Otherwise the buttons are
		// hidden and the info box is shown.
		if (userInfo != null) {
			audioPriceView.setText(userInfo.getGoldcoin() + "金币/分钟");
			videoPriceView.setText(userInfo.getVideocoin() + "金币/分钟");
			if(userInfo.getIs_show_ta() != null && userInfo.getIs_show_ta().equals("1"))
			{
				levelLineView.setVisibility(View.VISIBLE);
				switchInfoButton.setVisibility(View.VISIBLE);
				switchPartnerButton.setVisibility(View.VISIBLE);

				// The partner tab hides the album, blog, info, detail, medal and gift sections and
				// requests the partner list, which arrives as case 14 of onResult.
				switchPartnerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switchPartnerTextView.setTextColor(Color.parseColor("#ff6418"));
						switchInfoTextView.setTextColor(Color.parseColor("#0f0f0f"));

						partnerListBox.setVisibility(View.VISIBLE);
						switchPartnerUnderlineView.setVisibility(View.VISIBLE);
						switchInfoUnderlineView.setVisibility(View.GONE);
						blogLayout.setVisibility(View.GONE);
						pictureLayout.setVisibility(View.GONE);
						infoBox.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						loadingUnderlineView.setVisibility(View.GONE);
						giftTopLineView.setVisibility(View.GONE);
						medalTitleLayout.setVisibility(View.GONE);
						medalContentLayout.setVisibility(View.GONE);
						giftTextLayout.setVisibility(View.GONE);
						giftGridView.setVisibility(View.GONE);
						if(!partnerLoaded){
							new PartnerListLoadTask(UserInfoDetailActivity.this).start(new String[]{userInfo.getUserid()});
						}
					}
				});
				// The info tab restores those sections; the picture row returns only when the
				// album has entries.
				switchInfoButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						switchPartnerTextView.setTextColor(Color.parseColor("#0f0f0f"));
						switchInfoTextView.setTextColor(Color.parseColor("#ff6418"));

						partnerListBox.setVisibility(View.GONE);
						switchPartnerUnderlineView.setVisibility(View.GONE);
						switchInfoUnderlineView.setVisibility(View.VISIBLE);
						blogLayout.setVisibility(View.VISIBLE);
						if (albumInfos != null && albumInfos.size() > 0) {
							pictureLayout.setVisibility(View.VISIBLE);
						}
						infoBox.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						loadingUnderlineView.setVisibility(View.VISIBLE);
						giftTopLineView.setVisibility(View.VISIBLE);
						giftTextLayout.setVisibility(View.VISIBLE);
						giftGridView.setVisibility(View.VISIBLE);
						medalTitleLayout.setVisibility(View.VISIBLE);
						medalContentLayout.setVisibility(View.VISIBLE);
					}
				});
			}else
			{
				switchInfoButton.setVisibility(View.GONE);
				levelLineView.setVisibility(View.GONE);
				switchPartnerButton.setVisibility(View.GONE);
				if (albumInfos != null && albumInfos.size() > 0) {
					pictureLayout.setVisibility(View.VISIBLE);
				}
				infoBox.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ends any event-hub connection, clears the callback set in onCreate, resets the playing
		// flag and removes the receiver registered in onCreate, all before the superclass
		// teardown.
		AppEventHub.getInstance().disconnect();
		AppEventHub.getInstance().setConnectionCallback(null);
		resetPlayState();
		unregisterReceiver(actionReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Besides closing the screen, this stops the voice and sets finished, so late downloads or
		// detail results do not start playback. The back key and the left nav button both come
		// here.
		super.finish();
		stopSignsound();
		finished = true;
	}

	private void stopSignsound() {
		// The listener is detached before stopping, so a state change reported by the stop does
		// not reach recordListener.
		isPlayingVoice = false;
		audioStreamer.listener = null;
		audioStreamer.stopPlayback();
	}

	/**
	 * Playback has ended: the voice no longer counts as playing. Views are left to message 25,
	 * since this may run off the UI thread.
	 */
	private void resetPlayState() {
		isPlayingVoice = false;
	}

	final void openChat() {
		// Opens a new chat with the user id and the current distance. The chat button with
		// check_message "1", errno 0 in case 8, and type "4" in case 16 all lead here.
		ActivityLauncher.openNewChat(this, userId,
				distance, null);
	}

	@Override
	public void onClick(View view) {
		// Any nav-bar click first stops a playing voice through message 25.
		if(isPlayingVoice)
		{
			sendStopMessage();
			isPlayingVoice = false;
		}
		switch (view.getId()) {
		case R.id.leftButton :
			finish();

			sendStopMessage();

			break;
		case R.id.rightButton :

			sendStopMessage();

			// When not followed, the menu ids are 1 for report, 2 for block, 3 for share and 5 for
			// rating. When followed, an unfollow item takes id 1, so report, block and share shift
			// to 2, 3 and 4. Items appear in list order, not id order.
			if (!isFollowed) {
				MenuDialog customizeHeadpicMenu = new MenuDialog(this);
				List<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
				DialogMenuItem dialogsMenuItemInfo1 = new DialogMenuItem(1, "举报");
				DialogMenuItem dialogsMenuItemInfo2 = new DialogMenuItem(2, "拉黑");
				DialogMenuItem dialogsMenuItemInfo3 = new DialogMenuItem(3, "分享");
				DialogMenuItem dialogsMenuItemInfo4 = new DialogMenuItem(5, "评价");
				items.add(dialogsMenuItemInfo3);
				items.add(dialogsMenuItemInfo1);
				items.add(dialogsMenuItemInfo2);
				items.add(dialogsMenuItemInfo4);
				customizeHeadpicMenu.setItems(items);

				customizeHeadpicMenu
						.setItemListener(new MenuDialog.ItemSelectListener() {
							@Override
							public void onItemSelected(int id,
									MenuDialog thisDiaLogs) {
								switch (id) {
								case 1 :
									EventTracker.trackEvent(27);
									showReportMenu();
									break;
								case 2 :
									EventTracker.trackEvent(28);
									confirmBlacklist();
									break;
								case 3 :
									ActivityLauncher.openSharePage(UserInfoDetailActivity.this, userInfo);
									break;
								case 5 :
									ActivityLauncher.openEvaluate(UserInfoDetailActivity.this, userId, "", "");
									break;
								}
							}
						});
				customizeHeadpicMenu.show();
				break;
			}

			if (isFollowed) {
				MenuDialog customizeHeadpicMenu = new MenuDialog(this);
				List<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
				DialogMenuItem dialogsMenuItemInfo1 = new DialogMenuItem(1, "取消关注");
				DialogMenuItem dialogsMenuItemInfo2 = new DialogMenuItem(2, "举报");
				DialogMenuItem dialogsMenuItemInfo3 = new DialogMenuItem(3, "拉黑");
				DialogMenuItem dialogsMenuItemInfo4 = new DialogMenuItem(4, "分享");
				DialogMenuItem dialogsMenuItemInfo5 = new DialogMenuItem(5, "评价");
				items.add(dialogsMenuItemInfo1);
				items.add(dialogsMenuItemInfo2);
				items.add(dialogsMenuItemInfo3);
				items.add(dialogsMenuItemInfo4);
				items.add(dialogsMenuItemInfo5);
				customizeHeadpicMenu.setItems(items);
				customizeHeadpicMenu
						.setItemListener(new MenuDialog.ItemSelectListener() {
							@Override
							public void onItemSelected(int id,
									MenuDialog thisDiaLogs) {
								switch (id) {
								case 1 :
									EventTracker.trackEvent(26);
									// The unfollow request only starts while a network connection
									// is present; the result comes back as case 5.
									if (NetState.checkNetConnection()) {
										new UserCheckTask(UserInfoDetailActivity.this)
												.start(new String[] { String.valueOf(userId) });
										break;
									}
									DialogUtil.showToast(UserInfoDetailActivity.this, null,
											"网络异常，请检查网络", 1);
									break;
								case 2 :
									EventTracker.trackEvent(27);
									showReportMenu();
									break;
								case 3 :
									EventTracker.trackEvent(28);
									confirmBlacklist();
									break;
								case 4 :
									ActivityLauncher.openSharePage(UserInfoDetailActivity.this, userInfo);
									break;
								case 5 :
									ActivityLauncher.openEvaluate(UserInfoDetailActivity.this, userId, "", "");
									break;
								}
							}
						});

				customizeHeadpicMenu.show();
			}
			break;
		default :
			break;
		}
	}

	public final void findContentView() {
		// Stops the voice after a tap on the animated icon: it ends the hub connection, turns
		// auto-play off, and restores the static icon directly rather than through message 25.
		AppEventHub.getInstance().disconnect();
		SharePreferenceHelp.getInstance(ApplicationBase.instance)
				.setBooleanValue("playUserVoice", false);
		stopSignsound();
		if (signsoundAnimation != null) {
			signsoundAnimation.stop();
		}
		signsoundAnimView.setVisibility(View.GONE);
		signsoundView.setVisibility(View.VISIBLE);
	}

	public final void removeGiftView() {
		// Offline taps only show a toast. Otherwise the animated icon appears at once, and
		// isPlayingVoice is set before the file is ready. The local path is the audio directory
		// plus the address's base name. With a blank sign sound, the animated icon shows but
		// nothing plays.
		if (!NetState.checkNetConnection()) {
			DialogUtil.showToast(this, null,
					"网络异常，请检查网络", 1);
		} else {
			isPlayingVoice = true;
			signsoundAnimView.setVisibility(View.VISIBLE);
			signsoundView.setVisibility(View.GONE);
			if (!ConstellationUtils.isBlank(userInfo.getSignsound())) {
				String signsound = userInfo.getSignsound();
				Handler handler = this.handler;
				String fileName = MediaManager.getBaseName(signsound);
				String localPath = StoragePaths.audioDir + "/" + fileName;
				// 非网络地址直接播放，否则先下载
				if (!signsound.startsWith("http")) {
					Message message = Message.obtain();
					message.what = 2023;
					message.obj = localPath;
					handler.sendMessage(message);
				} else {
					FileDownloader downloader = new FileDownloader(signsound, handler);
					downloader.setUrl(signsound);
					downloader.setSavePath(localPath);
					downloader.start();
				}
			}
		}
	}

	private void dismissLoading2() {
		// Does nothing when no dialog is open; otherwise closes it and drops the reference.
		if (loadingDialog7 != null) {
			loadingDialog7.dismiss();
			loadingDialog7 = null;
		}
	}

	private void sendStopMessage() {

		Message msg = new Message();
		msg.what = 25;
		handler.sendMessage(msg);

	}

	public final void confirmBlacklist() {
		// Confirming while online sends the block request, whose answer comes back as case 4 of
		// onResult; cancel does nothing.
		CustomizeDialog2 mCustomizeDialog = new CustomizeDialog2(this);
		mCustomizeDialog.setTitle("确定要拉黑TA吗?");
		mCustomizeDialog.setMessageCenter("拉黑后你将不再收到对方的消息和呼叫，且在好友列表互相看不到对方");
		mCustomizeDialog.setCancelable(true);
		mCustomizeDialog.setButtonTexts("确认", "取消", null);
		mCustomizeDialog.configureButtons(CustomzieHelp.DialogType.ok_cancel,
				new CustomizeDialog2.OnPickListener() {
					@Override
					public void onPick(CustomzieHelp.DialogPick pickType,
							CustomizeDialog2 thisDialogs) {
						if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
							if (!NetState.checkNetConnection()) {
								DialogUtil.showToast(
										UserInfoDetailActivity.this,
										null, "网络异常，请检查网络",
										1);
							} else {
								new BlacklistAddTask(
										UserInfoDetailActivity.this)
										.start(new String[]{String
												.valueOf(userId)});
							}
						}
					}
				});
		mCustomizeDialog.show();
	}

	public final void showReportMenu() {
		// Each of the five reasons opens the report page with the target id and a reportType of 1
		// to 5 matching its menu id. Offline taps only show a toast. reportType keeps the last
		// choice.
		MenuDialog customizeHeadpicMenu = new MenuDialog(this);
		List<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
		DialogMenuItem dialogsMenuItemInfo1 = new DialogMenuItem(1, "恶意骚扰");
		DialogMenuItem dialogsMenuItemInfo2 = new DialogMenuItem(2, "色情信息");
		DialogMenuItem dialogsMenuItemInfo3 = new DialogMenuItem(3, "性别不符");
		DialogMenuItem dialogsMenuItemInfo4 = new DialogMenuItem(4, "垃圾广告");
		DialogMenuItem dialogsMenuItemInfo5 = new DialogMenuItem(5, "盗用他人资料");
		items.add(dialogsMenuItemInfo1);
		items.add(dialogsMenuItemInfo2);
		items.add(dialogsMenuItemInfo3);
		items.add(dialogsMenuItemInfo4);
		items.add(dialogsMenuItemInfo5);
		customizeHeadpicMenu.setItems(items);

		customizeHeadpicMenu.setTitle("选择举报的原因");
		customizeHeadpicMenu.setItemListener(new MenuDialog.ItemSelectListener() {
			@Override
			public void onItemSelected(int id, MenuDialog thisDiaLogs) {
				Intent intent = new Intent(UserInfoDetailActivity.this,
						ReportPhotosDescAcivity.class);
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(UserInfoDetailActivity.this,
							null, "网络异常，请检查网络", 1);
					return;
				}
				switch (id) {
				case 1 :
					reportType = 1;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				case 2 :
					reportType = 2;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				case 3 :
					reportType = 3;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				case 4 :
					reportType = 4;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				case 5 :
					reportType = 5;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				default :
					break;
				}
			}
		});

		customizeHeadpicMenu.show();
	}

	@Override
	public final void onResult(int caseFlag, Map<String, Object> result) {
		// Each result first closes the wait dialog that the follow tap may have opened.
		dismissLoading2();
		if (caseFlag == 1) { // 关注
			String errno = (String) result.get("errno");
			String content = (String) result.get("content");
			int errno_int = ConstellationUtils.safeParseInt(errno);
			// Follow success hides the follow button, shows a centered toast, then updates the
			// local relation. "0" becomes "2" with a new friend record; "3" becomes "1", updating
			// the existing record or inserting one. The logged-in user's following count then
			// rises, for example from "12" to "13".
			if (errno_int == 0) {
				focusLayout.setVisibility(View.GONE);
				if (!toastShown) {
					toastShown = false;
					LayoutInflater inflater = LayoutInflater.from(this);
					View ll = inflater.inflate(R.layout.tos_show, null);
					TextView msgText = (TextView) ll
							.findViewById(R.id.tv_msg);
					ImageView msgImg = (ImageView) ll
							.findViewById(R.id.Control_MyTotali_Image);
					if (!ConstellationUtils.isBlank("关注成功")) {
						msgText.setText("关注成功");
					}
					msgImg.setBackgroundResource(R.drawable.ms_success_icon);

					Toast toast = new Toast(this);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(ll);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				isFollowed = true;
				if (userInfo == null) {
					DialogUtil.showToast(this, null, "网络异常，请检查网络", 1);
					return;
				}
				if (!ConstellationUtils.isBlank(userInfo.getIsfollowed())) {
					if (userInfo.getIsfollowed().equals("0")) {
						userInfo.setIsfollowed("2");
						String userid = userInfo.getUserid();
						String createTime = dateFormat.format(new Date());
						FriendDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance)
								.getStringValue("userid")).insertFriend(userid, "2", createTime);
					} else if (userInfo.getIsfollowed().equals("3")) {
						userInfo.setIsfollowed("1");
						String userid = userInfo.getUserid();
						String createTime = dateFormat.format(new Date());
						FriendDao friendDao = FriendDao.getInstance(SharePreferenceHelp
								.getInstance(ApplicationBase.instance).getStringValue("userid"));
						if (friendDao.hasFriend(userid)) {
							friendDao.updateFollow(userid, "1", createTime);
						} else {
							friendDao.insertFriend(userid, "1", createTime);
						}
					}
				}
				ApplicationBase.userInfo.setFollowing(""
						+ (ConstellationUtils.safeParseInt(ApplicationBase.userInfo
								.getFollowing()) + 1));
			} else if (errno_int == 403) {
				// 403, 402 and 103 show fixed toasts. 405 shows an alert with the server's content
				// and a VIP option.
				DialogUtil.showToast(this, null, "因对方设置，无法关注", 0);
			} else if (errno_int == 402) {
				DialogUtil.showToast(this, null, "已经关注", 0);
			} else if (errno_int == 103) {
				DialogUtil.showToast(this, null, "操作失败", 0);
			} else if (errno_int == 405) {
				ActivityLauncher
						.showAlertDialog(ApplicationBase.instance, "关注失败",
								"开通VIP", "不开通", content,
								"UserInfoDetailActivity", null);
			}
		} else if (caseFlag == 14) {
			// Rebuilds the partner list, giving each entry its zero-based rank index.
			List<MyPartner> partnerList = (ArrayList<MyPartner>) result
					.get("list");
			partnerListBox.removeAllViews();
			if (partnerList != null && partnerList.size() > 0) {
				int indexOfPartner = 0;
				for (MyPartner item : partnerList) {
					PartnerRankItemView myPartnerItemView = new PartnerRankItemView(
							this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					partnerListBox.addView(myPartnerItemView, lp);
					myPartnerItemView.bind(item, indexOfPartner);
					indexOfPartner++;
				}
			}
		} else if (caseFlag == 4) { // 拉黑
			// The result must hold a Boolean "suc"; a false value shows nothing. On success the
			// block is stored locally with the current time, and the bar switches to remove-block.
			if ((Boolean) result.get("suc")) {
				if (userInfo == null) {
					DialogUtil.showToast(this, Integer.valueOf(R.drawable.ms_success_icon),
							"拉黑失败", 0);
				} else {
					UserFacade.addToBlacklist(userId,
							dateFormat.format(new Date()));
					sayFocusLayout.setVisibility(View.GONE);
					removeBlackLayout.setVisibility(View.VISIBLE);
					rightButtonView.setVisibility(View.GONE);
					DialogUtil.showToast(this, null, "拉黑成功", 0);
				}
			}

		} else if (caseFlag == 5) { // 取消关注
			// On success, relation "1" becomes "3" and any other non-blank value becomes "0", each
			// saved with the current time. The following count then drops by one.
			if ((Boolean) result.get("suc")) {
				focusLayout.setVisibility(View.VISIBLE);
				DialogUtil.showToast(this, null, "成功取消关注", 0);
				if (userInfo == null) {
					DialogUtil.showToast(this, null, "取消关注失败", 0);
					return;
				}
				isFollowed = false;
				if (!ConstellationUtils.isBlank(userInfo.getIsfollowed())) {
					if (userInfo.getIsfollowed().equals("1")) {
						userInfo.setIsfollowed("3");
						UserFacade.updateFollow(userInfo.getUserid(),
								"3", dateFormat.format(new Date()));
					} else {
						userInfo.setIsfollowed("0");
						UserFacade.updateFollow(userInfo.getUserid(),
								"0", dateFormat.format(new Date()));
					}
				}
				ApplicationBase.userInfo.setFollowing(""
						+ (ConstellationUtils.safeParseInt(ApplicationBase.userInfo
								.getFollowing()) - 1));
			}
		} else if (caseFlag == 3) { // 举报
			// Report result: errno 0 shows a success toast, and errno 103 with content shows the
			// server's message.
			String result_suc = (String) result.get("result");
			try {
				if (!ConstellationUtils.isBlank(result_suc)) {
					JSONObject object = JsonUtils
							.parseJsonObject(result_suc);
					if (object != null && object.has("errno")) {
						int errno = object.getInt("errno");
						if (errno == 0) {
							DialogUtil.showToast(this, null, "举报成功", 0);
						} else if (errno == 103 && object.has("content")) {
							DialogUtil.showToast(this, null,
									object.getString("content"), 0);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (caseFlag == 2) { // 用户详情
			UserInfo user = (UserInfo) result.get("userInfo");

			if (user != null) {
				// A non-blank avatar, nickname or sign text that differs from the current one
				// sends a refresh broadcast before the new user replaces the old one.
				if (userInfo != null
						&& ((!ConstellationUtils.isBlank(user.getAvatar()) && !user.getAvatar().equals(
								userInfo.getAvatar()))
								|| (!ConstellationUtils.isBlank(user.getNickname()) && !user.getNickname().equals(
										userInfo.getNickname())) || (!ConstellationUtils.isBlank(user.getSigntext()) && !user.getSigntext().equals(
										userInfo.getSigntext())))) {
					BroadcastSender
							.sendUserInfoRefresh(this,
									user);
				}
				userInfo = user;
				if (medalView != null) {
					medalView.setNickName(userInfo.getNickname());
				}
				AppLogs.logWarnWithTag("DetailLog", "请求回来的用户详情为" + userInfo);
				distance = userInfo.getDistance();
				refreshUserView();
				// Auto-plays the voice when playUserVoice was left on and the screen is not
				// closing.
				if (SharePreferenceHelp.getInstance(
						ApplicationBase.instance).getBooleanValue("playUserVoice") && !finished) {
					removeGiftView();
				}
				// getDistance must not return null here. The recent-message store gets the
				// distance with ">", "<" and "km" removed, so ">1.5km" is saved as "1.5".
				RecentMessageDao
						.getInstance(
								SharePreferenceHelp.getInstance(
										ApplicationBase.instance)
										.getStringValue("userid"))
						.updateDistance(
								userInfo.getUserid(),
								userInfo.getDistance()
										.replace(">", "")
										.replace("<", "")
										.replaceAll("km", ""));
				Intent chatIntent = new Intent("com.evnelix.msg.refresh.chat.list");
				sendBroadcast(chatIntent);
				refreshContactButtons();
				refreshPriceView();
			}
		} else if (caseFlag == 6) { // 移除黑名单
			boolean suc = (Boolean) result.get("suc");
			// On success the remove-block bar gives way to chat and follow, and the local
			// blacklist entry is deleted. The result must hold a Boolean "suc".
			if (suc) {
				AppLogs.logWarnWithTag("DetailLog", "移出黑名单成功与否=" + suc);
				removeBlackLayout.setVisibility(View.GONE);
				sayFocusLayout.setVisibility(View.VISIBLE);
				rightButtonView.setVisibility(View.VISIBLE);
				UserFacade.removeFromBlacklist(userId);
				DialogUtil.showToast(this, null, "移出成功", 0);
			}
		} else if (caseFlag == 7) {// 呼叫的接口
			String result_suc = (String) result.get("result");
			AppLogs.logWarnWithTag("DetailLog", "呼叫限制接口传递数据=" + result_suc);
			try {
				if (!ConstellationUtils.isBlank(result_suc)) {
					JSONObject object = JsonUtils
							.parseJsonObject(result_suc);
					if (object != null && object.has("errno")) {
						int errno = object.getInt("errno");
						// Call permission granted: any returned relation is stored and saved, and
						// a voice call starts.
						if (errno == 0) {
							if (object.has("relation")) {
								String relation = object
										.getString("relation");
								userInfo.setIsfollowed(relation);
								UserFacade.updateUserInfo(userInfo);
							}
							ChatLauncher.startCallChat(userInfo, false);
						}
						// Independently of errno, a data object with both description and action
						// shows a dialog. errno 402 shows a single button. OK on 401 shares the
						// first share entry, on 402 closes the dialog and on 405 opens the
						// coin-earning screen; cancel on 405 closes it.
						if (object.has("data")) {
							JSONObject dataObj = object.getJSONObject("data");
							if (dataObj.has("description")
									&& dataObj.has("action")) {
								String description = dataObj.getString("description");
								String action = dataObj.getString("action");
								CustomizeDialog mCustomizeDialog = new CustomizeDialog(
										this);
								mCustomizeDialog.setTitle(description);
								if (errno == 401) {
									mCustomizeDialog.setButtonTexts(action,
											"知道了", "");
								} else if (errno == 402) {
									mCustomizeDialog.setButtonTexts(action,
											"当日已分享并获赠5人次", "");
								} else if (errno == 405) {
									mCustomizeDialog.setButtonTexts(action,
											"知道了", "");
								}
								final int callErrno = errno;
								mCustomizeDialog.setButtons(
										errno == 402 ? CustomzieHelp.DialogType.ok
												: CustomzieHelp.DialogType.ok_cancel,
										new CustomizeDialog.ButtonListener() {
											@Override
											public void onButtonPick(
													CustomzieHelp.DialogPick pickType,
													CustomizeDialog thisDialogs) {
												if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
													if (!NetState.checkNetConnection()) {
														DialogUtil.showToast(UserInfoDetailActivity.this,
																null, "网络异常，请检查网络", 1);
														return;
													}
													if (callErrno == 401) {
														EventTracker.trackEvent(18);
														List<ShareEntity> entities = ShareManager.getShareEntities();
														if (entities.size() > 0) {
															share(entities.get(0));
														}
														thisDialogs.dismiss();
													} else if (callErrno == 402) {
														EventTracker.trackEvent(20);
														thisDialogs.dismiss();
													} else if (callErrno == 405) {
														startActivity(new Intent(UserInfoDetailActivity.this,
																FreeEarnCoinActivity.class));
													}
												} else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
													// Cancel on 401 only tracks the event and leaves the
													// dialog open.
													if (callErrno == 401) {
														EventTracker.trackEvent(19);
													} else if (callErrno == 405) {
														thisDialogs.dismiss();
													}
												}
											}
										});
								mCustomizeDialog.show();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (caseFlag == 8) { // 聊天限制接口
			String result_suc = (String) result.get("result");
			AppLogs.logWarnWithTag("对话权限=", result_suc);
			try {
				if (!ConstellationUtils.isBlank(result_suc)) {
					JSONObject object = JsonUtils
							.parseJsonObject(result_suc);
					if (object != null && object.has("errno")) {
						int errno = object.getInt("errno");
						// Chat permission: errno 0 stores any relation and opens the chat. Unlike
						// case 7, errno 402 gets both OK and cancel here. OK opens the chat again
						// when errno is 0, and cancel tracks the event and dismisses only for 401.
						if (errno == 0) {
							if (object.has("relation")) {
								String relation = object
										.getString("relation");
								userInfo.setIsfollowed(relation);
								UserFacade.updateUserInfo(userInfo);
							}
							openChat();
						}
						if (object.has("data")) {
							JSONObject dataObj = object
									.getJSONObject("data");
							if (dataObj.has("description")
									&& dataObj.has("action")) {
								String description = dataObj
										.getString("description");
								String action = dataObj
										.getString("action");
								CustomizeDialog mCustomizeDialog = new CustomizeDialog(
										this);
								mCustomizeDialog
										.setTitle(description);
								if (errno == 401) {
									mCustomizeDialog.setButtonTexts(
											action, "知道了", "");
								} else if (errno == 402) {
									mCustomizeDialog.setButtonTexts(
											action,
											"当日已分享并获赠5人次", "");
								}
								final int chatErrno = errno;
								mCustomizeDialog.setButtons(
										CustomzieHelp.DialogType.ok_cancel,
										new CustomizeDialog.ButtonListener() {
											@Override
											public void onButtonPick(
													CustomzieHelp.DialogPick pickType,
													CustomizeDialog thisDialogs) {
												if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
													if (!NetState.checkNetConnection()) {
														DialogUtil.showToast(UserInfoDetailActivity.this,
																null, "网络异常，请检查网络", 1);
														return;
													}
													if (chatErrno == 0) {
														openChat();
													} else if (chatErrno == 401) {
														EventTracker.trackEvent(14);
														List<ShareEntity> entities = ShareManager.getShareEntities();
														if (entities.size() > 0) {
															share(entities.get(0));
														}
														thisDialogs.dismiss();
													} else if (chatErrno == 402) {
														EventTracker.trackEvent(16);
														thisDialogs.dismiss();
													}
												} else if (pickType.equals(CustomzieHelp.DialogPick.cancel)
														&& chatErrno == 401) {
													EventTracker.trackEvent(15);
													thisDialogs.dismiss();
												}
											}
										});
								mCustomizeDialog.show();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (caseFlag == 11) {// 勋章列表
			// The list is kept for the medal screen and drawn on the UI thread through message 3.
			this.medalList = (ArrayList<MedalEntity>) result.get("list");
			List<MedalEntity> medals = this.medalList;
			Message msg = new Message();
			msg.what = 3;
			msg.obj = medals;
			handler.sendMessage(msg);
		} else if (caseFlag == 12) {
			List<MyGift> recentGiftList = (List<MyGift>) result.get("result");
			// A non-empty page is appended and shown. An empty page hides the section only when
			// nothing was loaded before. chatLoading is cleared either way.
			if (recentGiftList != null && recentGiftList.size() > 0) {
				giftList.addAll(recentGiftList);
				giftTextLayout.setVisibility(View.VISIBLE);
				giftGridView.setVisibility(View.VISIBLE);
				giftAdapter.setGifts(giftList);
				giftAdapter.notifyDataSetChanged();
			} else if (giftList == null || giftList.size() == 0) {
				giftTextLayout.setVisibility(View.GONE);
				giftGridView.setVisibility(View.GONE);
			}
			chatLoading = false;
		} else if (caseFlag == 15) {
			ArrayList<UserGuardInfo> result2 = (ArrayList<UserGuardInfo>) result.get("list");
			// Guard list refreshed by GuardListLoadTask; an empty list shows the default guard.
			showGuardInfo(result2);
		} else if (caseFlag == 10) {
			// Reloads the album from local storage.
			loadAlbum();
		} else if (caseFlag == 13) {
			// blogList and blogCount are replaced and then drawn, as in handler message 4.
			blogList = (ArrayList<BlogBaseEntity>) result.get("list");
			blogCount = (String) result.get("count");
			refreshBlogs();
			blogNumView.setText(blogCount);
		} else if (caseFlag == 16) {// 权限检查
			try {
				UserAuthorityInfoResponse enity = null;
				// When errno is "0", type "2" starts a video call, "3" a voice call and "4" opens
				// chat. Errno "104" shows the tips dialog, and any other errno shows the content
				// as a toast. Exceptions, including a failed cast, are printed and ignored.
				if (result.get("result") != null) {
					enity = (UserAuthorityInfoResponse) result.get("result");
				}

				if (enity != null) {
					String datatype = "";
					if (result.get("type") != null) {
						datatype = result.get("type").toString();
					}

					if ("0".equals(enity.getErrno())) {
						if ("2".equals(datatype)) {
							ChatLauncher
									.startCallChat(userInfo,
											true);
						} else if ("3".equals(datatype)) {
							ChatLauncher
									.startCallChat(userInfo,
											false);
						} else if ("4".equals(datatype)) {
							openChat();
						}
					} else if ("104".equals(enity.getErrno())) { // 需要弹出提示框
						UserTipsBean data = enity.getData();
						showTipsDialog(data);
					} else {
						DialogUtil.showToast(this, null,
								enity.getContent(), 0);
					}

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * 弹出提示
	 * 
	 * @param data
	 */
	public final void showTipsDialog(UserTipsBean data) {
		// The dialog cannot be closed by back or an outside tap. Buttons 1 to 3 pass their
		// ButtonBean's URL to ApiParser.handleUrl and then dismiss; other indexes do nothing.
		UserTipsDialog uDialog = new UserTipsDialog(this, data);
		uDialog.setCancelable(false);
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.setCallback(new UserTipsDialog.DialogCallback() {

			@Override
			public void onButtonClick(int index, UserTipsDialog dialog,
					Object data) {
				switch (index) {
				case 1:
				case 2:
				case 3:
					if (data != null) {
						try {
							ApiParser.handleUrl(((ButtonBean) data).getUrl(),
									UserInfoDetailActivity.this);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					dialog.dismiss();
					break;
				default:
					break;
				}
			}

		});

		uDialog.show();
	}

	public final void loadAlbum() {
		// Reads the album from local storage into a new list and shows its count, for example (4).
		// The adapter and the click listener are rebuilt on each call.
		albumInfos = new ArrayList<UserAlbumInfo>(AlbumDao.listAlbums(userId));
		if (albumInfos != null && albumInfos.size() != 0) {
			pictureLayout.setVisibility(View.VISIBLE);
			pictureNumView.setText("(" + albumInfos.size() + ")");
		} else {
			pictureLayout.setVisibility(View.GONE);
			albumInfos = new ArrayList<UserAlbumInfo>();
		}
		albumScrollView = (MyHorizontalScrollView) findViewById(R.id.view_lookfriend_album);
		albumAdapter = new UserAlbumAdapter(this, albumInfos);
		albumScrollView.setOnAlbumClickListener(new MyHorizontalScrollView.AlbunumClickListener() {

			@Override
			public void onClick(View v, int position) {
				skipPauseStop = true;
				UserPhotos userPhotos = new UserPhotos();
				ArrayList<DragUserAlbumInfo> albums = new ArrayList<DragUserAlbumInfo>();
				// The avatar goes in front of the album photos here too, so the clicked strip
				// position is one further on in the viewer's list.
				DragUserAlbumInfo iphoto = new DragUserAlbumInfo();
				iphoto.m_icoNetWorkUrl = userInfo.getAvatar();
				iphoto.m_imageNetWorkUrl = userInfo.getAvatar_large();
				iphoto.m_praiseCount = ConstellationUtils.parseLongOrZero(userInfo.getPictrues());
				iphoto.m_id = -1L;
				iphoto.m_myTreadCount = 0L;
				iphoto.m_ord = -1;
				iphoto.m_myPraiseCount = 0L;
				iphoto.status = "1";
				albums.add(iphoto);
				for (int i = 0; i < albumInfos.size(); i++) {
					DragUserAlbumInfo tempPhoto = new DragUserAlbumInfo();
					tempPhoto.m_icoNetWorkUrl = albumInfos.get(i).m_icoNetWorkUrl;
					tempPhoto.m_id = albumInfos.get(i).m_id;
					tempPhoto.m_imageNetWorkUrl = albumInfos.get(i).m_imageNetWorkUrl;
					tempPhoto.m_myPraiseCount = albumInfos.get(i).m_myPraiseCount;
					tempPhoto.m_myTreadCount = albumInfos.get(i).m_myTreadCount;
					tempPhoto.m_ord = albumInfos.get(i).m_ord;
					tempPhoto.m_praiseCount = albumInfos.get(i).m_praiseCount;
					tempPhoto.status = albumInfos.get(i).status;
					tempPhoto.price = albumInfos.get(i).price;
					tempPhoto.is_praise = albumInfos.get(i).is_praise;
					tempPhoto.unlock_times = albumInfos.get(i).unlock_times;
					albums.add(tempPhoto);
				}
				userPhotos.setAlbumInfos(albums);
				PhotoLauncher.openPhotos(userInfo.getUserid(),
						userPhotos, position + 1, true, userInfo.getNickname(),
						false);
			}
		});
		albumScrollView.setAdapter(albumAdapter);
	}

	public final void share(final ShareEntity body) {
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(R.drawable.obdario_icon)
				.showImageForEmptyUri(R.drawable.obdario_icon)
				.showImageOnFail(R.drawable.obdario_icon).build();

		// Loads the share image into a throwaway ImageView. Whether it loads or fails, the page is
		// shared to moments with the entry's URL, its title or a default title, and its body or an
		// empty string.
		ImageLoader.getInstance().displayImage(body.getImgurl(),
				new ImageView(this),
				displayOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						UserInfoDetailActivity activity = UserInfoDetailActivity.this;
						((BitmapDrawable) ((ImageView) view)
								.getDrawable()).getBitmap();
						String url = body.getUrl();
						String title = ConstellationUtils.isBlank(body
								.getTitle()) ? "如此之快你敢试吗？" : body.getTitle();
						if (!ConstellationUtils.isBlank(body.getTitle())) {
							body.getTitle();
						}
						String desc = ConstellationUtils.isBlank(body
								.getBody()) ? "" : body.getBody();
						if (!ConstellationUtils.isBlank(body.getBody())) {
							body.getBody();
						}
						if (ConstellationUtils.isBlank(body.getAppid())) {
							String appId = AppConstants.wxAppId;
						} else {
							body.getAppid();
						}
						ShareManager.shareToPlugMoments(
								activity, url, title, desc, "");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						UserInfoDetailActivity activity = UserInfoDetailActivity.this;
						((BitmapDrawable) ((ImageView) view)
								.getDrawable()).getBitmap();
						String url = body.getUrl();
						String title = ConstellationUtils.isBlank(body
								.getTitle()) ? "如此之快你敢试吗？" : body.getTitle();
						if (!ConstellationUtils.isBlank(body.getTitle())) {
							body.getTitle();
						}
						String desc = ConstellationUtils.isBlank(body
								.getBody()) ? "" : body.getBody();
						if (!ConstellationUtils.isBlank(body.getBody())) {
							body.getBody();
						}
						if (ConstellationUtils.isBlank(body.getAppid())) {
							String appId = AppConstants.wxAppId;
						} else {
							body.getAppid();
						}
						ShareManager.shareToPlugMoments(
								activity, url, title, desc, "");
					}
				});
	}

	public final void startSignsound(String path) {
		// Starting playback stops this player's previous voice first, so only one voice sounds at a
		// time. The event hub is paused while the voice plays.
		audioStreamer.listener = recordListener;
		audioStreamer.startPlayback(path);
		AppEventHub.getInstance().connect();
	}

	@Override
	public final void onScroll(int height) {
		// Alpha is the scroll offset clamped to between 0 and the nav-bar height, then scaled to
		// 0..255. With a 150 px bar, 75 px gives 127 (127.5 truncated), negative offsets give 0,
		// and 150 or more give 255.
		int mBuyHeight = navBarLayout.getHeight();
		int offset = (int) ((float) Math.min(Math.max(height, 0), mBuyHeight)
				/ mBuyHeight * 255.0f);
		headerBackground.setAlpha(offset);
		navBarLayout.setBackgroundDrawable(headerBackground);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// A back press without repeat closes the screen through finish() and returns false.
		// Repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The voice keeps playing across a pause only when skipPauseStop is set, either by the
		// photo clicks or by the hub's onConnected.
		if (isPlayingVoice && !skipPauseStop) {
			sendStopMessage();
			isPlayingVoice = false;
			AppEventHub.getInstance().disconnect();
		}
	}

	public final void refreshBlogs() {
		// Shows the blog row when there are entries but does not hide it otherwise. A tap on any
		// blog opens the full blog list, not that entry.
		if (blogList.size() > 0) {
			blogLayout.setVisibility(View.VISIBLE);
		}
		blogScrollView = (BlogHorizontalScrollView) findViewById(R.id.view_blog_album);
		blogAdapter = new BlogGridAdapter(this, blogList, false);
		blogScrollView
				.setOnBlogClickListener(new BlogHorizontalScrollView.BlogClickListener() {

					@Override
					public void onClick(View v, int position) {

						Intent intent = new Intent(UserInfoDetailActivity.this,
								MyBlogActivity.class);
						intent.putExtra("userid", userId);
						intent.putExtra("userName", userInfo == null ? "" : userInfo.getNickname());
						intent.putExtra("isFromDetail", true);
						startActivity(intent);
					}
				});
		blogScrollView.setAdapter(blogAdapter);
	}

	private void loadBlogs() {
		// The result comes back as case 13 of onResult.
		new BlogListTask(this, 13).execute(new String[]{
				String.valueOf(userId)});
	}
}
