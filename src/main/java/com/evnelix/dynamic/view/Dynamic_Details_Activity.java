/*
 * Shows one post passed in through the Intent: the author header, a square photo pager, a voice
 * clip with a play button and progress bar, comment, gift and hot counts, and a list of guests who
 * sent gifts, drawn with CommentsInfo rows in CommentsAdapter. onCreate fills the views from the
 * passed entity, then requests the full post details and the first page of guests. Responses
 * arrive in xUtils callbacks, and UI work goes through handler3 messages: 0 downloads audio, 1
 * refreshes the guest list, 2 changes the play button and 3 starts or stops playback. The first
 * page of guests is cached per post id in SharedPreferences, and a broadcast receiver updates
 * counts or reloads the details after a comment or a gift. Scrolling fades in the title bar
 * background.
 */
package com.evnelix.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.milenex.audio.AudioStreamer;
import com.dorrerel.http.NetState;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.view.XScrollView;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.BounceListView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.dynamic.adapter.CommentsAdapter;
import com.evnelix.dynamic.adapter.ImagePagerAdapter;
import com.evnelix.dynamic.entity.BlogEntity;
import com.evnelix.dynamic.entity.CommentsInfo;
import com.evnelix.model.common.PhotoLauncher;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.entity.VipImage;
import com.evnelix.more.view.photo.MyViewPager;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.privatevideos.adapter.PrivateVideosAdapter;
import com.evnelix.user.model.UserPhotos;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.ScreenUtil;
import com.evnelix.view.custom.scrollview.MyScrollViewForPath;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 动态详情界面
public class Dynamic_Details_Activity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		MyScrollViewForPath.OnScrollChangedListener {
	public Dynamic_Details_Activity() {
		super();
	}

	/**
	 * Set from the entity in onCreate; used as the key for both SharedPreferences stores and as
	 * the blog_id parameter of every request.
	 */
	String blogId; // 动态Id

	private TextView photoNumText; // 多图总数和当前序号
	private TextView hotText; // 热度

	private TextView audioLenText; // 录音的时长

	private RelativeLayout sexLayout;// 性别图标所在的布局
	private TextView ageText; // 年龄
	private TextView nameText; // 用户的昵称
	private ImageView avatarView; // 用户头像
	private ImageView pointView;
	private ImageView vipView; // vip
	private ImageView playButton; // 播放按钮
	private SeekBar audioProgressBar; // 语音的播放控制条
	private TextView lastLoginText; // 最后登录的时间

	private RelativeLayout giftLayout; // 礼物
	private RelativeLayout shareLayout; // 分享
	private RelativeLayout commentLayout; // 评论

	private TextView commentsText; // 评论数(回复数)
	private TextView giftCountText; // 礼物总数

	private MyViewPager viewPager;// 动态多图
	private LinearLayout hotLayout; // 热度

	private BlogEntity blog; // 动态实体
	private XScrollView scrollView;
	private LinearLayout guestListLayout;// 贵宾座
	private TextView guestListText;// 贵宾座
	BounceListView messageList;// 评论列表

	private String userId; // 用户Id
	private DetailsReceiver receiver; // 接收广播
	int pendingFlag;
	/**
	 * Holds the guest entries parsed by parseGuestList. The same instance is handed to
	 * commentsAdapter, so clearing or appending here changes what the list shows after the next
	 * message 1.
	 */
	private LinkedList<CommentsInfo> commentsList;// 评论列表
	private PullToRefreshListView refreshListView;// 评论和贵宾的下拉刷新视图
	private LinearLayout loadingFooter;// 评论上拉刷新

	private CommentsAdapter commentsAdapter; // 评论的适配器
	private UserPhotos userPhotos = null; // 多图
	private String audioUrl; // 音频Url
	private long audioDuration;// 录音时长
	/**
	 * Together with photoCount this feeds the "n/total" label; eventListener opens the big-image
	 * viewer only while photoCount is above zero.
	 */
	private int currentPhoto = 0; // 多图当前序号
	private int photoCount = 0; // 多图总数
	private ImagePagerAdapter photoAdapter; // 多图的适配器

	/**
	 * Formats the pull-to-refresh "last updated" label as month-day hour:minute.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Zero-based page of the guest list; a request sends offset guestPage*20. It is reset to 0 by
	 * a refreshing request and incremented after each non-empty page is parsed.
	 */
	private int guestPage;// 加载贵宾页数
	/**
	 * Guard so the scroll-to-bottom listener starts only one guest request at a time; every guest
	 * callback clears it.
	 */
	boolean loadingGuests = false; // 是否加载贵宾数据
	/**
	 * Kept so onDestroy can cancel the guest request if it is still pending.
	 */
	private org.xutils.common.Callback.Cancelable guestCall = null;// 获取贵宾Call
	private org.xutils.common.Callback.Cancelable detailCall = null;// 获取动态详细信息Call
	/**
	 * Mirrors whether loadingFooter is attached to messageList, so the footer is not added or
	 * removed twice.
	 */
	private boolean footerAdded = false;// 评论加载是否显示
	/**
	 * Raw JSON of the last cached first page of guests; whether it contains "userid" decides if
	 * the empty-guest tip is shown.
	 */
	private String guestJson;// 贵宾json

	/**
	 * Toggled by the play button and saved under "dy_play_control", so the next opening of a post
	 * with a local clip starts playback by itself.
	 */
	boolean playing = false;
	String audioPath; // 本地音频路径
	private AudioStreamer audioPlayer = null;
	private boolean voiceEnabled = true; // 播放音频是否打开扬声器
	private Map<String, VipImage> vipImages = null; // vip图片信息

	private DisplayImageOptions avatarOptions = null; // 头像显示参数
	private DisplayImageOptions photoOptions = null; // 多图显示参数

	/**
	 * Index of this post in the list it was opened from; used with type to pick
	 * DynamicActivity.hotBlogs or newBlogs.
	 */
	private int position; // 动态在列表中的位置
	private String commentsCount; // 评论数(回复数)
	private String giftsCount;// 礼物数
	private String hotCount; // 热度

	private FrameLayout centerLayout;
	private RelativeLayout titleLayout; // 标题
	/**
	 * Created only on API 19 and above; onScrollChanged does nothing while it is null.
	 */
	private Drawable titleBackground; // 标题布局背景

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail_new);
		// 设定状态栏偏移量
		findViewById(R.id.title_layout).setPadding(0,
				getTitleBar().isStatusBarTintEnabled() ? getStatusBarHeight(this) : 0, 0, 0);
		// 显示有色状态栏时使用，设定全局Window无边距，拉伸到全屏
		setContentFitsSystemWindows(false);
		// 显示透明状态
		getTitleBar().setStatusBarTintColor(Color.TRANSPARENT);
		// On API 19+ the title bar is made 40 px taller (screen height under 1080) or 75 px taller
		// to sit under the translucent status bar, and its background starts fully transparent
		// until the content is scrolled.
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		if (Build.VERSION.SDK_INT >= 19) {
			ViewGroup.LayoutParams params = titleLayout
					.getLayoutParams();
			if(ApplicationBase.screenHeight<1080){
				params.height += 40;
			}else{
				params.height += 75;
			}
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			titleLayout.setLayoutParams(params);
			titleBackground = getResources().getDrawable(
					R.drawable.ms_data_top_bg);
			titleBackground.setAlpha(0);

		} else {
			// On older versions the tint is switched off first, so the spacer height read from
			// isStatusBarTintEnabled() right afterwards reflects the disabled state.
			setContentFitsSystemWindows(false);
			getTitleBar().setStatusBarTintEnabled(false);
			View statusBarTintView = findViewById(R.id.statusBarTintView);
			ViewGroup.LayoutParams params = statusBarTintView.getLayoutParams();
			params.height = getTitleBar().isStatusBarTintEnabled() ? getStatusBarHeight(this) : 0;
			statusBarTintView.setLayoutParams(params);
		}
		// 1、获取传递过来的实体
		Intent intent = getIntent();
		// The "entity" extra is required: blog.getId() below is called without a null check and
		// would throw NullPointerException if it were missing.
		blog = (BlogEntity) intent.getSerializableExtra("entity");
		position = intent.getIntExtra("position", 0);
		// The caller must supply "type"; the detail callback calls type.equals on it, and
		// getStringExtra returns null for a missing extra.
		type = intent.getStringExtra("type");
		// 2、设置全局变量ID
		blogId = blog.getId();
		// 3、传递多图实体
		userPhotos = new UserPhotos();
		commentsCount = blog.getComments();
		userId = blog.getUserid();
		giftsCount = blog.getGifts();
		// 获取该动态是否已经有音频了
		SharedPreferences audioPrefs = ApplicationBase.instance
				.getSharedPreferences("dynamic_audiopath", 0);
		// Empty when no local recording has been stored for this post; an empty path makes
		// handler3 take the download branch instead of playing.
		audioPath = audioPrefs != null ? audioPrefs.getString(blogId, "") : "";

		// The player and its listener are set up before any play request, so state changes reach
		// handler3 message 2 from the first playback on.
		audioPlayer = new AudioStreamer();
		AudioStreamer.setSpeakerOn(voiceEnabled);
		audioPlayer.listener = this.playListener;

		// 4、多图布局初始化
		scrollView = (XScrollView) findViewById(R.id.sl_content);
		scrollView.reset();
		scrollView.setOnScrollChangedListener(this);
		// 布局实例化
		viewPager = (MyViewPager) findViewById(R.id.pager);
		photoNumText = (TextView) findViewById(R.id.tv_photo_num);
		hotLayout = (LinearLayout) findViewById(R.id.layout_hot);
		hotText = (TextView) findViewById(R.id.tv_dynamic_hot);
		audioLenText = (TextView) findViewById(R.id.tv_audio_len);
		playButton = (ImageView) findViewById(R.id.img_play);
		playButton.setOnClickListener(clickListener);
		// 性别的布局
		sexLayout = (RelativeLayout) findViewById(R.id.ll_user_sex);
		// 年龄的显示
		ageText = (TextView) findViewById(R.id.tv_user_age);
		// 最后登录时间
		lastLoginText = (TextView) findViewById(R.id.tv_last_logintime);
		// 昵称的显示
		nameText = (TextView) findViewById(R.id.user_name);
		
		findViewById(R.id.tv_delete).setVisibility(View.GONE);
		// 用户头像
		avatarView = (ImageView) findViewById(R.id.iv_icon_image);
		avatarView.setOnClickListener(clickListener);
		pointView = (ImageView) findViewById(R.id.yourself_photo_point);
		// VIP
		vipView = (ImageView) findViewById(R.id.user_vip);
		// 音频控制条
		audioProgressBar = (SeekBar) findViewById(R.id.play_voice_recorder_pbar);
		// 礼物
		giftLayout = (RelativeLayout) findViewById(R.id.layout_blog_send_gift);
		// 分享
		shareLayout = (RelativeLayout) findViewById(R.id.layout_blog_share);
		// 评论
		commentLayout = (RelativeLayout) findViewById(R.id.layout_blog_comment);
		commentsText = (TextView) findViewById(R.id.tv_comments);
		giftCountText = (TextView) findViewById(R.id.tv_blog_gift);
		// 设置监听
		giftLayout.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		commentLayout.setOnClickListener(clickListener);

		ResponseParser responseParser = new ResponseParser();
		vipImages = responseParser.parseVipImages();

		// Avatars show a square default header while loading or on failure, are cached in memory
		// and on disk, and get corners rounded by 7 dp converted to pixels.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DisplayUtils.dipToPx(
						ApplicationBase.instance, 7.0F))).build();
		photoOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// 填充数据
		findContentView();
		// 贵宾
		guestListLayout = (LinearLayout) findViewById(R.id.layout_dynamic_guestlist);
		guestListText = (TextView) findViewById(R.id.tv_dynamic_guestlist);
		messageList = (BounceListView) findViewById(R.id.lv_message_list);
		// Attaches the loading footer before setAdapter, which ListView requires for footers on
		// versions before API 19.
		setFooterVisible(0);
		// 评论的数据集
		commentsList = new LinkedList<CommentsInfo>();
		// The adapter reports row taps back through eventListener with ids 1, 2 and 3.
		commentsAdapter = new CommentsAdapter(this, commentsList, eventListener);
		messageList.setAdapter(commentsAdapter);
		messageList.setCacheColorHint(0);
		messageList.setFadingEdgeLength(0);
		messageList.setBackgroundColor(0);
		messageList.setDivider(null);
		centerLayout = (FrameLayout) findViewById(R.id.center_layout);
		ViewGroup.LayoutParams params = centerLayout.getLayoutParams();
		// Setting the height to the screen width keeps the photo area square.
		params.height = ScreenUtil.screenWidth;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		centerLayout.setLayoutParams(params);
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				switch (state) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int lastVisiblePosition = messageList
							.getLastVisiblePosition();
					AppLogs.logError("====scroll==idLastVisiblePosition==>"
							+ lastVisiblePosition
							+ "  =getCount()=="
							+ (messageList.getCount() - 1));
					// The last visible position also counts the footer, so reaching the bottom row
					// triggers the next page. The call passes 0, so guestPage is not reset; after
					// one non-empty page it is 1 and the request asks for offset 20.
					if (lastVisiblePosition >= (messageList.getCount() - 1)) {
						if (!loadingGuests) {
							loadingGuests = true;
							requestGuestList(blogId, 0);
						}
					}
					break;
				default:
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				// A fling stops any playing audio through initTitleBar.
				case SCROLL_STATE_FLING:
					initTitleBar();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning false leaves touch handling to the list itself.
				return false;
			}
		});
		// 获取动态详细信息
		requestBlogDetail(blogId, 1);

		// 请求贵宾
		parseGuestList(null, null, 0, 0);
		if (NetState.checkNetConnection()) {
			requestGuestList(blogId, 0);
		}

		// The pager gets the album list of the freshly created UserPhotos; the third argument is 1
		// when blog.isUploadSuccess is 0, otherwise 0.
		photoAdapter = new ImagePagerAdapter(this, userPhotos.getAlbumInfos(),
				blog.isUploadSuccess == 0 ? 1 : 0, 2, eventListener);
		viewPager.setAdapter(photoAdapter);
		viewPager.setCurrentItem(currentPhoto); // 跳转
		viewPager.setOnPageChangeListener(this);
		// Left-to-right evaluation adds the integers before concatenating, so currentPhoto 2 and
		// photoCount 5 show "3/5".
		photoNumText.setText(currentPhoto + 1 + "/" + photoCount);

		if (ConstellationUtils.isBlank(audioPath)) {
			// Message 0 starts a download only when audioUrl is already known and no local path
			// exists.
			handler3.sendEmptyMessage(0);
		} else {
			boolean flag = SharedPrefsHelper.getBoolean("dy_play_control",
					false);
			// When the last saved state was "playing", playback starts by itself: playing flips
			// from false to true, then message 2 updates the button and message 3 starts the clip.
			if (flag) {
				playing = !playing;
				handler3.sendMessage(handler3.obtainMessage(2,
						Boolean.valueOf(playing)));
				handler3.sendMessage(handler3.obtainMessage(3,
						Boolean.valueOf(playing)));
			}
		}

		// 接收广播
		receiver = new DetailsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evnelix.dynamic.details.action");
		filter.addAction("com.evnelix.seng.blog.gift.action");
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 评论列表是否显示加载项
	 * 
	 * @param what
	 * @0: 显示 @1: 隐藏
	 */
	final void setFooterVisible(int what) {
		// 0 builds the footer once on first use and attaches it if it is not already attached; 1
		// detaches it. Any other value does nothing.
		if (what == 0) {
			if (loadingFooter == null) {
				loadingFooter = new LinearLayout(Dynamic_Details_Activity.this);
				RelativeLayout ReLoadingLayout = (RelativeLayout) View
						.inflate(this, R.layout.control_loading_processbar,
								null);
				loadingFooter.addView(ReLoadingLayout,
						new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				loadingFooter.setGravity(Gravity.CENTER);
			}
			try {
				if (!footerAdded) {
					if (messageList != null && loadingFooter != null)
						messageList.addFooterView(loadingFooter, null, false);
					footerAdded = true;
				}
			} catch (Exception e) {
				// A failed add leaves the flag false so a later call can try again.
				footerAdded = false;
				e.printStackTrace();
			}
		} else if (what == 1) {
			if (loadingFooter != null && messageList != null) {
				try {
					if (footerAdded) {
						messageList.removeFooterView(loadingFooter);
						footerAdded = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If removal threw, the flag is rebuilt from the list: exactly one footer
					// still present means it is attached.
					int ct = messageList.getFooterViewsCount();
					if (ct == 1) {
						footerAdded = true;
					}
				}
			}
		}
	}

	/**
	 * 是否显示贵宾提示
	 * 
	 * @param tip
	 * @param isTip
	 * @param showIndex
	 */
	private void showGuestTip(String tip, int isTip, int showIndex) {
		// isTip 1 hides the list and shows the guest placeholder. Its text is, in order, the tip
		// argument, the "content" field of the cached guestJson, or a fixed default. If guestJson
		// parses but has no content, the text is left unchanged. showIndex is only logged.
		if (isTip == 1) {
			messageList.setVisibility(View.GONE);
			guestListLayout.setVisibility(View.VISIBLE);
			// 贵宾座内容文字需要改成动态显示
			// showIndex=1 加载网络 showIndex=2 网络数据错误 那么需要解析自己的结构出来
			// tip 提示信息
			AppLogs.logError("=====str===" + tip + "   ===showindex=="
					+ showIndex);
			if (ConstellationUtils.isNotBlank(tip)) {
				guestListText.setText(tip);
			} else {
				if (ConstellationUtils.isNotBlank(guestJson)) {
					JSONObject object = null;
					try {
						object = new JSONObject(guestJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (object != null) {
						String content = object.optString("content");
						if (ConstellationUtils.isNotBlank(content)) {
							guestListText.setText(content);
						}
					} else {
						guestListText
								.setText("还没有贵宾哟 ! \n 赠送500金币礼物,即可独占贵宾席");
					}
				} else {
					guestListText.setText("还没有贵宾哟! \n 赠送500金币礼物,即可独占贵宾席");
				}
			}
		} else {
			// Any other isTip value shows the list and hides the placeholder.
			messageList.setVisibility(View.VISIBLE);
			guestListLayout.setVisibility(View.GONE);
		}
	}

	// 赋值操作
	@SuppressWarnings("deprecation")
	private void findContentView() {
		if (blog != null) {
			if (!ConstellationUtils.isBlank(blog.getAvatar())) {
				// 显示头像
				ImageLoader.getInstance().displayImage(blog.getAvatar(),
						avatarView, avatarOptions);
			} else {
				avatarView.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			// 昵称
			nameText.setText(blog.getNickname());
			// Gender "1" and "2" pick the male and female icons; blank or "3" clears the
			// background, and any other value leaves it as it was.
			if (ConstellationUtils.isBlank(blog.getGender())
					|| blog.getGender().equals("3")) {
				sexLayout.setBackgroundDrawable(null);
			} else if (blog.getGender().equals("1")) {
				sexLayout.setBackgroundResource(R.drawable.ms_male_icon_small);
			} else if (blog.getGender().equals("2")) {
				sexLayout.setBackgroundResource(R.drawable.ms_female_icon_small);
			}

			if (!ConstellationUtils.isBlank(blog.getAge())) {
				ageText.setText(blog.getAge());
			} else {
				ageText.setText("");
			}

			if (!ConstellationUtils.isBlank(blog.getDateline())) {
				lastLoginText.setText(blog.getDateline());
			} else {
				lastLoginText.setText("");
			}

			if (audioDuration > 0) {
				// 时长格式: 分' 秒"
				StringBuffer buffer = new StringBuffer();
				// Durations are in seconds: 60 gives 1', 75 gives 1'15" (75/60=1, 75%60=15) and 45
				// gives 45".
				if (audioDuration == 60) {
					buffer.append("1'");
				} else if (audioDuration > 60) {
					buffer.append(audioDuration / 60).append("'")
							.append(audioDuration % 60).append("\"");
				} else {
					buffer.append(audioDuration).append("\"");
				}
				audioLenText.setText(buffer.toString());
			} else {
				audioLenText.setVisibility(View.GONE);
			}

			// A blank or "0" count leaves the text view with whatever it already shows.
			if (ConstellationUtils.isNotBlank(commentsCount)
					&& !commentsCount.equals("0")) {
				commentsText.setText(commentsCount);
			}

			if (ConstellationUtils.isNotBlank(giftsCount)
					&& !giftsCount.equals("0")) {
				giftCountText.setText(giftsCount);
			}

			if (hotLayout != null) {
				if (ConstellationUtils.isBlank(hotCount)
						|| "0".equals(hotCount)) {
					hotLayout.setVisibility(View.GONE);
				} else {
					hotLayout.setVisibility(View.VISIBLE);
					hotText.setText(hotCount);
				}
			}
		}
	}

	// 播放声音
	public final void playAudio(String filePath) {

		// The speaker mode is set before each playback, and the headset receiver registered here
		// is unregistered again in initTitleBar.
		AudioStreamer.setSpeakerOn(voiceEnabled);
		audioPlayer.startPlayback(filePath);
		registerHeadsetReceiver();
	}

	/**
	 * 监听点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_play:
				// The new state is persisted before the messages are sent; message 2 updates the
				// button look and message 3 then starts or stops playback.
				playing = !playing;
				SharedPrefsHelper.saveBoolean("dy_play_control", playing);
				handler3.sendMessage(handler3.obtainMessage(2,
						Boolean.valueOf(playing)));
				handler3.sendMessage(handler3.obtainMessage(3,
						Boolean.valueOf(playing)));
				break;
			case R.id.iv_icon_image:
				ActivityLauncher.openFriendDetail(
						Dynamic_Details_Activity.this, userId);
				break;
			case R.id.layout_blog_send_gift:
				// The gift shop opens only when a network connection exists; otherwise a toast is
				// shown.
				if (!NetState.checkNetConnection()) {
					DialogUtil.showToast(Dynamic_Details_Activity.this,
							null, "网络异常，请检查网络", 1);
				} else {
					Intent intet = new Intent(Dynamic_Details_Activity.this,
							GiftShopActivity.class);
					intet.putExtra("userId", userId);
					intet.putExtra("blogId", blogId);
					startActivity(intet);
				}
				break;
			case R.id.layout_blog_comment:
				Intent commentIntent = new Intent(
						Dynamic_Details_Activity.this,
						Dynamic_CommentsList.class);
				// The comments screen receives the current count so it can display it before
				// loading.
				commentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				commentIntent.putExtra("dy_id", blogId);
				commentIntent.putExtra("dy_comments", commentsCount);
				commentIntent.putExtra("dy_uid", userId);
				startActivity(commentIntent);
				break;
			case R.id.layout_blog_share:
				PrivateVideosAdapter.share(Dynamic_Details_Activity.this, blog);
				break;
			}
		}
	};
	private ResultListener eventListener = new ResultListener() {
		public void onResultWithArgs(int id, Object obj1, Object obj2,
				Object obj3) {
		}

		public void onResult(int id, Object obj) {
			// Id 1 opens the profile of the tapped row's user, id 2 opens the gift shop, and id 3
			// opens the photo viewer. Any other id is ignored.
			if (id == 1) {
				CommentsInfo comments = (CommentsInfo) obj;
				if (comments != null
						&& ConstellationUtils.isNotBlank(comments.userid)) {
					// 打开用户的信息
					ActivityLauncher.openFriendDetail(
							Dynamic_Details_Activity.this, comments.userid);
				}
			} else if (id == 2) {
				CommentsInfo comments = (CommentsInfo) obj;
				if (comments != null
						&& ConstellationUtils.isNotBlank(comments.userid)) {
					// 给该用户赠送礼物
					Intent intet = new Intent(Dynamic_Details_Activity.this,
							GiftShopActivity.class);
					// The gift goes to the post's author and post; the row's userid is only
					// checked for being non-blank.
					intet.putExtra("userId", blog.getUserid());
					intet.putExtra("blogId", blog.getId());
					startActivity(intet);
				}
			} else if (id == 3 && obj != null && obj instanceof Integer) {
				// The photo index comes from the pager adapter and is passed unchanged to the
				// big-image viewer.
				int position = (Integer) obj;
				if (photoCount > 0) {
					PhotoLauncher.openBigImage(
							Dynamic_Details_Activity.this.userPhotos, position,
							1, 0);
				}
			}
		}
	};

	/**
	 * Stops playback, turns the speaker off and unregisters the headset receiver. It is called on
	 * a fling, on a stop request through message 3 and from finish.
	 */
	public void initTitleBar() {
		if (audioPlayer != null) {
			audioPlayer.stopPlayback();
			AudioStreamer.setSpeakerOn(false);
		}
		unregisterHeadsetReceiver();
	}

	/**
	 * 获取贵宾
	 * 
	 * @param getStr
	 * @param json
	 * @param isRefreshing
	 * @param index
	 */
	private void parseGuestList(String getStr, JSONObject json,
			int isRefreshing, int index) {
		// A blank response on the first page reloads the cached first page from SharedPreferences
		// into guestJson.
		if (ConstellationUtils.isBlank(getStr) && guestPage == 0) {
			SharedPreferences guestPrefs = ApplicationBase.instance
					.getSharedPreferences("dynamic_guestlist_id", 0);
			guestJson = guestPrefs != null ? guestPrefs.getString(blogId, "") : "";
		}
		if (!ConstellationUtils.isBlank(getStr)) {
			// Computed before guestPage is incremented, so it is true only while parsing the first
			// page.
			boolean netget = guestPage == 0 ? true : false;
			if (json == null) {
				json = JsonHelper.parseObject(getStr);
			}
			JSONArray jsonArray = json.optJSONArray("data");
			if (jsonArray != null) {
				final int len = jsonArray.length();
				AppLogs.logError("===parseGuest==len==" + len);
				if (len > 0) {
					// Only non-empty pages advance the page counter, so an empty page is requested
					// again on the next scroll to the bottom.
					if (isRefreshing == 1) {
						guestPage++;
					}

					// The first page, or a pull-to-refresh (index 1), replaces the list; later
					// pages are appended.
					if ((netget && commentsList != null) || index == 1) {
						try {
							commentsList.clear();
						} catch (Exception e) {
						}
					}
					for (int i = 0; i < len; i++) {
						JSONObject jsonobj = jsonArray.optJSONObject(i);
						if (jsonobj != null) {
							CommentsInfo comments = new CommentsInfo();
							comments.userid = jsonobj.optString("userid");
							comments.nickname = jsonobj.optString("nickname");
							comments.hot = jsonobj.optString("hot");
							comments.giftid = jsonobj.optString("gift_id");
							comments.gifturl = jsonobj.optString("gift_img");
							comments.giftname = jsonobj.optString("gift_name");
							comments.avatar_verify = jsonobj
									.optString("avatar_verify");
							comments.avatar = jsonobj.optString("avatar");
							comments.gender = jsonobj.optString("gender");
							comments.vip_level = jsonobj.optString("vip_level");
							commentsList.add(comments);
						}
					}
					// Message 1 on handler3 hides the tip and refreshes the adapter, since len is
					// above zero here.
					handler3.sendMessage(handler3.obtainMessage(1, len));
				} else {
					// An empty first page shows the server's "content" text as the tip.
					if (guestPage == 0 && isRefreshing == 1) {
						showGuestTip(json.optString("content"), 1, 1);
					}
				}
			}
		}
	}

	/**
	 * 获取贵宾列表
	 * 
	 * @param blogId
	 *            动态Id
	 * @param isRefreshing
	 *            是否需要刷新
	 */
	private void requestGuestList(final String blogId, final int isRefreshing) {
		// A refreshing request restarts from page 0. The server gets offset and limit: page 2
		// sends offset 40, limit 20. Cache max age 0 keeps xUtils from serving a cached reply.
		if (isRefreshing == 1) {
			guestPage = 0;
		}
		RequestParams params = new RequestParams("http://blog.service.example/member_list.php");
		HttpHelper.applyDefaultHeaders(params);
		params.addBodyParameter("blog_id", blogId);
		params.addBodyParameter("offset", String.valueOf(guestPage * 20));// 页码
		params.addBodyParameter("limit", "20");
		params.setCacheMaxAge(0);

		AppLogs.logError("=====getGuestList=======index===" + isRefreshing);
		guestCall = x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// Clears the loading guard, sets the shared PullToRefreshListView paging state and
				// removes the footer before the body is parsed.
				loadingGuests = false;
				PullToRefreshListView.pagingState = 2;
				setFooterVisible(1);
				if (refreshListView != null) {
					long lastUpdateTime = System.currentTimeMillis();
					String label = 0L == lastUpdateTime ? ""
							: dateFormat.format(new Date(lastUpdateTime));
					refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refreshListView.onRefreshComplete();
				}
				// On the first page, the empty-guest tip is shown while no cached JSON with a
				// "userid" exists; message 1 switches back to the list once entries are parsed.
				if (guestPage == 0
						&& (ConstellationUtils.isBlank(guestJson) || (ConstellationUtils
								.isNotBlank(guestJson) && guestJson
								.indexOf("userid") == -1))) {
					showGuestTip("", 1, 2);
				}
				if (ConstellationUtils.isNotBlank(result)) {
					JSONObject json = JsonHelper.parseObject(result);
					// Only replies with errno 0 are used. The first page is stored per post id
					// before parsing, so a later opening can show it from guestJson.
					if (json != null && json.optInt("errno") == 0) {
						if (guestPage == 0) {
							SharedPreferences guestPrefs = ApplicationBase.instance
									.getSharedPreferences("dynamic_guestlist_id", 0);
							if (guestPrefs != null) {
								SharedPreferences.Editor editor = guestPrefs.edit();
								editor.putString(blogId, result);
								editor.commit();
							}
						}
						// isRefreshing is passed as index, so a refreshing request clears the list
						// before adding the new page.
						parseGuestList(result, json, 1, isRefreshing);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Errors get the same cleanup as success, without parsing anything.
				HttpHelper.getErrorCode(ex);
				loadingGuests = false;
				PullToRefreshListView.pagingState = 2;
				setFooterVisible(1);
				if (refreshListView != null) {
					refreshListView.onRefreshComplete();
				}
				if (guestPage == 0
						&& (ConstellationUtils.isBlank(guestJson) || (ConstellationUtils
								.isNotBlank(guestJson) && guestJson
								.indexOf("userid") == -1))) {
					showGuestTip("", 1, 2);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
				loadingGuests = false;
				PullToRefreshListView.pagingState = 2;
				setFooterVisible(1);
				if (refreshListView != null) {
					refreshListView.onRefreshComplete();
				}
				if (guestPage == 0
						&& (ConstellationUtils.isBlank(guestJson) || (ConstellationUtils
								.isNotBlank(guestJson) && guestJson
								.indexOf("userid") == -1))) {
					showGuestTip("", 1, 2);
				}
			}

			@Override
			public void onFinished() {
				// xUtils calls onFinished after success, error or cancel, so this cleanup also
				// runs on each of those paths.
				loadingGuests = false;
				PullToRefreshListView.pagingState = 2;
				setFooterVisible(1);
				if (refreshListView != null) {
					refreshListView.onRefreshComplete();
				}
				if (guestPage == 0
						&& (ConstellationUtils.isBlank(guestJson) || (ConstellationUtils
								.isNotBlank(guestJson) && guestJson
								.indexOf("userid") == -1))) {
					showGuestTip("", 1, 2);
				}
			}
		});
	}

	/**
	 * 获取动态详细信息
	 * 
	 * @param blogId
	 */
	private void requestBlogDetail(final String blogId, final int netGet) {
		// A GET with blog_id and no caching. The whole reply is mapped onto BlogEntity with Gson,
		// and a few raw fields are also read directly from the JSON.
		RequestParams params = new RequestParams("http://blog.service.example/blog_detail.php");
		HttpHelper.applyDefaultHeaders(params);
		params.addBodyParameter("blog_id", blogId);
		params.setCacheMaxAge(0);

		detailCall = x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// Repeats the guest-list cleanup: clears the loading guard, removes the footer and
				// may show the empty-guest tip.
				loadingGuests = false;
				PullToRefreshListView.pagingState = 2;
				setFooterVisible(1);
				if (refreshListView != null) {
					long lastUpdateTime = System.currentTimeMillis();
					String label = 0L == lastUpdateTime ? ""
							: dateFormat.format(new Date(lastUpdateTime));
					refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refreshListView.onRefreshComplete();
				}
				if (guestPage == 0
						&& (ConstellationUtils.isBlank(guestJson) || (ConstellationUtils
								.isNotBlank(guestJson) && guestJson
								.indexOf("userid") == -1))) {
					showGuestTip("", 1, 2);
				}
				if (ConstellationUtils.isNotBlank(result)) {
					JSONObject json = JsonHelper.parseObject(result);
					if (json != null && json.optInt("errno") == 0) {
						if (json != null && result != null) {
							BlogEntity entity = (BlogEntity) CommonHelper.gson
									.fromJson(
											result,
											new TypeToken<BlogEntity>() {
											}.getType());
							if (entity != null) {
								// The parsed entity replaces the Intent one, so later clicks and
								// shares use the server's data.
								blog = entity;
								// the blog's voice, downloaded at the first play tap
								audioUrl = json.optString("sound");
								if (type.equals("hot")
										&& DynamicActivity.hotBlogs != null) {
									try {
										DynamicActivity.hotBlogs.get(position);
									} catch (Exception e) {
									}
								} else if (DynamicActivity.newBlogs != null) {
									try {
										DynamicActivity.newBlogs.get(position);
									} catch (Exception e) {
									}
								}
								// Tells other screens to refresh their post info.
								sendBroadcast(new Intent(
										"com.evnelix.update.blog.info.action"));
								// Counts from the raw JSON overwrite those taken from the entity,
								// and findContentView redraws the header with them, including the
								// hot count.
								commentsCount = json.optString("comments");
								giftsCount = json.optString("gifts");
								hotCount = json.optString("hot");
								findContentView();
							}
						}
					}
					// Event 74 is logged for any non-blank reply and event 75 on error.
					EventTracker.trackEvent(74);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				HttpHelper.getErrorCode(ex);
				EventTracker.trackEvent(75);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	// 异步消息更新UI
	Handler handler3 = new Handler() {
		// Created on the activity's thread, so callbacks that post here update views on that
		// thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (ConstellationUtils.isBlank(audioPath)
						&& !ConstellationUtils.isBlank(audioUrl)) {
					RequestParams params = new RequestParams(audioUrl);
					HttpHelper.applyDefaultHeaders(params);
					// The file is saved under the dynamic audio directory with the URL's base
					// name, then registered with MediaManager under the post id, which supplies
					// the path used for playback.
					params.setSaveFilePath(StoragePaths.dynamicAudioDir
							+ "/" + MediaManager.getBaseName(audioUrl));
					x.http().get(params,new CommonCallback<File>() {
						@Override
						public void onSuccess(File result) {
							MediaManager.createAudioFile(blogId, result.getAbsolutePath());
							audioPath = MediaManager.getAudioFullPaths(blogId);
							if(ConstellationUtils.isNotBlank(audioPath)){
								if(playButton!=null){
									playButton.setEnabled(true);
								}
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
						}

						@Override
						public void onCancelled(CancelledException cex) {

						}

						@Override
						public void onFinished() {

						}
					});
				}
				break;
			case 3:// 播放音频
				if (msg.obj != null) {
					boolean isbegin = ((Boolean) msg.obj).booleanValue();
					// true plays the local file if one exists. Otherwise playing is reset to false
					// and the clip is downloaded; the finished download only re-enables the
					// button, so playback waits for another tap. false stops playback.
					if (isbegin) {
						if (!ConstellationUtils.isBlank(audioPath)) {
							// 播放语音
							playing = true;
							playAudio(audioPath);
						} else {
							playing = false;
							// 本地没有音频时下载
							if (ConstellationUtils.isBlank(audioPath)
									&& !ConstellationUtils.isBlank(audioUrl)) {
								RequestParams params = new RequestParams(audioUrl);
								HttpHelper.applyDefaultHeaders(params);
								params.setSaveFilePath(StoragePaths.dynamicAudioDir
										+ "/" + MediaManager.getBaseName(audioUrl));
								x.http().get(params,new CommonCallback<File>() {
									@Override
									public void onSuccess(File result) {
										MediaManager.createAudioFile(blogId,
												result.getAbsolutePath());
										audioPath = MediaManager
												.getAudioFullPaths(blogId);
										if (ConstellationUtils
												.isNotBlank(audioPath)) {
											if (playButton != null) {
												playButton.setEnabled(true);
											}
										}
									}

									@Override
									public void onError(Throwable ex, boolean isOnCallback) {
									}

									@Override
									public void onCancelled(CancelledException cex) {

									}

									@Override
									public void onFinished() {

									}
								});
							}
						}
					} else {
						initTitleBar();
					}
				}
				break;
			case 1:
				if (msg.obj != null) {
					// A positive count switches from the tip to the list; the adapter is refreshed
					// either way from the shared list.
					int len = ((Integer) msg.obj).intValue();
					if (len > 0) {
						showGuestTip("", 0, 0);
					}
				}
				if (commentsAdapter != null) {
					commentsAdapter.setComments(commentsList);
				}
				break;
			case 2:// 播放按钮变化
				if (msg.obj != null) {
					if (playButton != null) {
						// true shows the pause icon and a full, visible bar. false shows the play
						// icon and resets and hides the bar after 150 ms.
						if ((Boolean) msg.obj) {
							playButton
									.setBackgroundResource(R.drawable.ms_dynamic_voice_suspend);
							audioProgressBar.setProgress(100);
							audioProgressBar.setVisibility(View.VISIBLE);
						} else {
							playButton
									.setBackgroundResource(R.drawable.ms_dynamic_voice_play);

							// 还原播放进度
							handler3.postDelayed(new Runnable() {
								@Override
								public void run() {
									audioProgressBar.setProgress(0);
									audioProgressBar
											.setVisibility(View.GONE);
								}
							}, 150);
						}
					}
				}
				break;
			}
		}
	};
	/**
	 * Replaced in onCreate by the "type" extra; "hot" selects the hot list in the detail callback.
	 */
	private String type = "";
	/**
	 * 播放控制
	 */
	AudioStreamer.StreamListener playListener = new AudioStreamer.StreamListener() {
		public final void onPlayVolume(long volume, float usedTime) {
			if (audioProgressBar != null && audioDuration > 0) {
				// volume is divided by 1000 before multiplying, so whole seconds are kept and the
				// bar moves in steps; e.g. volume 7500 with audioDuration 30 gives (7*100)/30 =
				// 23. audioDuration is never assigned in this class, so it stays 0 and the bar
				// is not updated from here.
				audioProgressBar.setProgress((int) (((volume / 1000) * 100) / audioDuration));
			}
		}

		// State 1 switches the button to its playing look; states 2 and -1 switch it back, and
		// other states are ignored. Changes are routed through handler3 message 2.
		public final void onStateChanged(int state) {
			switch (state) {
			case 1:
				Message message = new Message();
				message.what = 2;
				message.obj = true;
				handler3.sendMessage(message);
				break;

			case 2:
			case -1:
				Message message1 = new Message();
				message1.what = 2;
				message1.obj = false;
				handler3.sendMessage(message1);
				break;
			default:
				break;
			}
		}

		public final void onRecordFinished(AudioStreamer.AacRecorder recorder,
				boolean success) {
		}

		public final void onRecordVolume(long currentTime, float allUsedTime) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press is handled; it finishes the activity, which also
		// stops audio.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 广播接收
	private final class DetailsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.evnelix.dynamic.details.action".equals(intent
					.getAction())) {
				// event_tag 1 carries the new comment count in "dynamic_nums"; a blank value is
				// ignored.
				int type = intent.getIntExtra("event_tag", -1);
				switch (type) {
				case 1:// 评论
					String comments = intent
							.getStringExtra("dynamic_nums");
					if (ConstellationUtils.isNotBlank(comments)) {
						if (commentsText != null) {
							commentsCount = comments;
							commentsText.setText(commentsCount);
						}
					}
					break;

				default:
					break;
				}
			}else if ("com.evnelix.seng.blog.gift.action".equals(intent
					.getAction())) {
				// After a gift is sent, the details are reloaded and the guest list restarts from
				// page 0, replacing its entries.
				requestBlogDetail(blogId,2);
				requestGuestList(blogId, 1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		// Tapping the guest placeholder opens the gift shop for this post's author and post.
		case R.id.layout_dynamic_guestlist:
			Intent intet = new Intent(Dynamic_Details_Activity.this,
					GiftShopActivity.class);
			intet.putExtra("userId", blog.getUserid());
			intet.putExtra("blogId", blog.getId());
			startActivity(intet);
			break;
		}
	}

	public void finish() {
		super.finish();
		// Stopping audio here covers every way of leaving, including the back key and the left
		// button.
		initTitleBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests are cancelled so their callbacks do not touch views after destruction.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		if (guestCall != null && !guestCall.isCancelled()) {
			guestCall.cancel();
		}
		if (detailCall != null && !detailCall.isCancelled()) {
			detailCall.cancel();
		}
		guestCall = null;
		guestJson = null;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// For example, selecting page 1 of 4 shows "2/4".
		currentPhoto = arg0;
		photoNumText.setText(currentPhoto + 1 + "/" + photoCount);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	// 滑动时渐变标题栏背景
	@Override
	public void onScrollChanged(int t) {
		if (titleLayout != null) {
			if (titleBackground != null) {
				// The offset is clamped to 0..header height and mapped to 0..255: height 200 and t
				// 50 give 63, t 200 or more gives 255, and a negative t gives 0. Before layout the
				// height is 0, 0/0f is NaN and the cast gives alpha 0.
				int headerHeight = titleLayout.getHeight();
				int dis = Math.max(t, 0);
				dis = Math.min(headerHeight, dis);
				int alpha = (int) ((dis / (float) headerHeight) * 255);
				titleBackground.setAlpha(alpha);
				titleLayout.setBackgroundDrawable(titleBackground);
			}
		}
	}
}
