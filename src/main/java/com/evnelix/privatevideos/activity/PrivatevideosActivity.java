/*
 * Shows a paged, pull-to-refresh list of video blog posts split into tabs, with comments, gifts,
 * deletes and upload retries acted on in place. onCreate builds the tabs from a saved JSON list or
 * three built-in ones, loads the first page of the first tab, then starts a tab fetch and an ad
 * fetch. Every task reports to onResult, which tells them apart by task id: 0 is a page of posts,
 * 1 a delete, 3 fresh tabs, 4 an ad. The offset, the current tab type and the blogs list are
 * shared by paging, tab switching, adapter events and the broadcast receiver, which edits posts
 * and comments from other screens.
 */
package com.evnelix.privatevideos.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milenex.audio.AudioStreamer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.dynamic.async.FetchTextTask;
import com.evnelix.dynamic.parser.BlogJsonParser;
import com.evnelix.dynamic.circle.CommentControl;
import com.evnelix.dynamic.db.UserTaskDb;
import com.evnelix.dynamic.entity.BlogEntity;
import com.evnelix.dynamic.entity.CommentsInfo;
import com.evnelix.dynamic.entity.TaskEntity;
import com.evnelix.dynamic.view.VideoRecordActivity;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.view.MyInfoActivity;
import com.evnelix.nearby.task.AdInfoTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.AdInfo;
import com.evnelix.privatevideos.adapter.PrivateVideosAdapter;
import com.evnelix.privatevideos.entity.PrivateVideoTab;
import com.evnelix.privatevideos.layout.PrivateVideoTabLayout;
import com.evnelix.privatevideos.task.FetchBlogTabsTask;
import com.evnelix.privatevideos.task.PrivateVideoRequestTask;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Also acts as the TaskCallback for every background task it starts, and exposes itself through
 * the static instance while alive.
 */
public class PrivatevideosActivity extends BaseActivity implements TaskCallback {

	private PullToRefreshListView pullListView;
	private ListView listView;
	/**
	 * Type of the selected tab, sent with each page request. It stays empty when no tab could be
	 * built, and then no page is requested.
	 */
	private String currentType = "";
	/**
	 * Start index of the next page request. Zero marks a first page, which replaces the list in
	 * onResult instead of appending to it.
	 */
	private int offset = 0;
	private int pageSize = 10;
	private String searchKey = "";
	PrivateVideosAdapter adapter = null;
	/**
	 * Set in onCreate and cleared in onDestroy, so other code must check it for null before use.
	 */
	public static PrivatevideosActivity instance = null;
	private List<BlogEntity> blogs = new ArrayList<BlogEntity>();
	/**
	 * Placed ahead of each first page fetched from the server.
	 */
	private List<BlogEntity> cachedBlogs = new ArrayList<BlogEntity>();
	/**
	 * The post whose delete dialog was last opened. A successful task 1 reply removes exactly this
	 * object from blogs.
	 */
	private BlogEntity pendingDelete = null;
	LinearLayout inputBar;
	EditText commentEdit;
	private AudioStreamer uploadHelper = null;
	/**
	 * Set by adapter event 101 so that a later gift broadcast can raise this post's gift count. A
	 * position of -1 means no post has been picked.
	 */
	private BlogEntity selectedBlog;
	private int selectedPosition = -1;
	private WebView adWebView;
	private ActionReceiver receiver;
	private CommentControl commentInput;
	private Callback.Cancelable refreshCall = null;
	private Callback.Cancelable postCall;
	/**
	 * True when opened from a detail screen. Tapping a user then closes this screen instead of
	 * opening another profile.
	 */
	private boolean fromDetail = false;

	private LinearLayout tabContainer;

	/**
	 * Tab models in display order. setupTabs makes one tab view per entry and selects the first.
	 */
	private List<PrivateVideoTab> tabs = new ArrayList<PrivateVideoTab>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privatevideos);
		setContentFitsSystemWindows(false);
		getTitleBar().setStatusBarTintEnabled(false);
		instance = this;
		View navBar = findViewById(R.id.navBar);
		ViewGroup.LayoutParams params = navBar.getLayoutParams();
		int height = params.height;
		// The bar grows by the status bar height only when that bar is available. Example: a 48 px
		// bar with a 24 px status bar becomes 72 px.
		params.height = height + (getTitleBar().isStatusBarAvailable() ? getStatusBarHeight(this) : 0);
		navBar.setLayoutParams(params);
		getIntent().getStringExtra("userName");
		fromDetail = getIntent().getBooleanExtra("isFromDetail", false);

		findViewById(R.id.rightButton).setOnClickListener(clickListener);

		tabContainer = (LinearLayout) findViewById(R.id.layout_switch_button);

		pullListView = (PullToRefreshListView) this.findViewById(R.id.plv_blog_list);
		listView = pullListView.getRefreshableView();

		pullListView.enablePullToRefresh();
		pullListView.setOnRefreshListener(refreshListener);
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);

		// The record button is hidden when the stored gender is "1" (falling back to the login
		// gender, or "1" without a login, when nothing is stored) or when the logged-in user's
		// gender is "1". It is shown only when neither is true.
		if ((SharedPrefsHelper.getString("mygender", ApplicationBase.loginInfo != null
				? ApplicationBase.loginInfo.getGender() : "1").equals("1") || (ApplicationBase.loginInfo != null && ApplicationBase.loginInfo.getGender().equals("1")))) {
			findViewById(R.id.rightButton).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
		}

		adapter = new PrivateVideosAdapter(this, blogs, adapterListener);
		listView.setAdapter(adapter);
		// Any scroll hides an open comment bar and its keyboard. The adapter also learns when
		// scrolling stops, so it can redraw rows it held back while the list moved.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {

				if (inputBar != null && inputBar.getVisibility() == View.VISIBLE) {
					inputBar.setVisibility(View.GONE);
					DisplayUtils.showOrHideKeyboard(PrivatevideosActivity.this, commentEdit, false);
				}

				switch (scrollState) {
					case 0: // 滚动停止
						adapter.setScrolling(false);
						adapter.notifyDataSetChanged();
						break;
					case 1: // 触摸事件，正在滚动
						adapter.setScrolling(true);
						break;
					case 2: // 手指飞离
						adapter.setScrolling(true);
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		receiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evnelix.dynamic.details.action");
		filter.addAction("com.evnelix.seng.blog.gift.action");
		filter.addAction("com.evnelix.update.blog.info.action");
		filter.addAction("com.evnelix.sendblog.action");
		filter.addAction("com.evnelix.sendblog.success.action2");
		filter.addAction("com.evnelix.sendblog.fail.action");
		// The flag argument to registerReceiver exists from API 33. RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out, while this app's own broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		// With no saved tab JSON, three built-in tabs of types hot, new and follow are used.
		// setupTabs then makes hot the current type.
		if (ConstellationUtils.isBlank(SharedPrefsHelper.getString("allBlogTab", ""))) {

			currentType = "hot";
			PrivateVideoTab hot = new PrivateVideoTab();
			hot.setName("热门");
			hot.setType("hot");

			tabs.add(hot);

			PrivateVideoTab news = new PrivateVideoTab();
			news.setName("最新");
			news.setType("new");

			tabs.add(news);

			PrivateVideoTab follow = new PrivateVideoTab();
			follow.setName("关注");
			follow.setType("follow");
			tabs.add(follow);

			setupTabs(tabs);
		} else {
			loadTabsFromPrefs();
		}
		// currentType is empty only if no tab was built, for example when the saved JSON fails to
		// parse. The first load then waits for a later tab result.
		if (!ConstellationUtils.isBlank(currentType)) {
			showIndexDialog(0);
			loadBlogs();
		}

		// onResult handles tab results as task 3 and ad results as task 4. Both can arrive after
		// the first page request sent above.
		FetchBlogTabsTask fetchBlogTabsTask = new FetchBlogTabsTask(this);
		fetchBlogTabsTask.executeTask(new Void[0]);

		adWebView = (WebView) findViewById(R.id.top_tv);
		AdInfoTask infoTask = new AdInfoTask(this);
		infoTask.executeTask(new String[]{"6"});
	}

	/**
	 * Clears tabs and refills them from the saved JSON array, whose objects need name and type
	 * fields. On any parse error setupTabs is skipped, so tabs may be partly filled while the old
	 * tab views stay on screen.
	 */
	private void loadTabsFromPrefs() {
		tabs.clear();
		try {
			JSONArray js = new JSONArray(SharedPrefsHelper.getString("allBlogTab", ""));
			for (int i = 0; i < js.length(); i++) {
				JSONObject tabJ = js.getJSONObject(i);
				PrivateVideoTab pvt = new PrivateVideoTab();
				pvt.setName(tabJ.getString("name"));
				pvt.setType(tabJ.getString("type"));
				tabs.add(pvt);
			}
			setupTabs(tabs);
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds every tab view and makes the first tab the current type. A width of -1
	 * (MATCH_PARENT) with weight 1 gives each tab an equal share of the row.
	 */
	private void setupTabs(List<PrivateVideoTab> privateVideoTabs) {
		tabContainer.removeAllViews();
		int index = 0;
		for (PrivateVideoTab privateVideoTab : privateVideoTabs) {
			PrivateVideoTabLayout privateVideoTabLayout = new PrivateVideoTabLayout(this);
			privateVideoTabLayout.bind(privateVideoTab, index);
			if (index == 0) {
				currentType = privateVideoTab.getType();
				privateVideoTabLayout.setSelectedState(true);
			} else {
				privateVideoTabLayout.setSelectedState(false);
			}
			index++;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
			lp.weight = 1;
			tabContainer.addView(privateVideoTabLayout, lp);
		}
	}

	/**
	 * An index past the last tab selects no view and keeps currentType. The list still reloads
	 * from offset 0, which makes onResult replace the list instead of appending.
	 */
	public final void selectTab(int index) {
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			PrivateVideoTabLayout privateVideoTabLayout = (PrivateVideoTabLayout)tabContainer.getChildAt(i);
			if (i == index) {
				currentType = privateVideoTabLayout.privateVideoTab.getType();
				privateVideoTabLayout.setSelectedState(true);
			} else {
				privateVideoTabLayout.setSelectedState(false);
			}
		}
		offset = 0;
		loadBlogs();
	}

	@Override
	protected void onResume() {
		loadAdInfo();
		super.onResume();
		ApplicationBase.instance.sendBroadcast(new Intent("ranking.fragment.close.audio.acaion"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadAdInfo() {
		new ResponseParser();
		AdInfo adInfo = ResponseParser.parseAdInfo(SharedPrefsHelper.getString("PrivatevideosActivity", ""));
		if (adInfo == null || ConstellationUtils.isBlank(adInfo.getUrl())) {
			adWebView.setVisibility(View.GONE);
		} else {
			adWebView.getSettings().setJavaScriptEnabled(true);
			adWebView.loadUrl(adInfo.getUrl());
			adWebView.setBackgroundColor(0);
			adWebView.getBackground().setAlpha(0);
			adWebView.setVisibility(View.VISIBLE);
			adWebView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false keeps http and https pages inside the web view. Any other
					// scheme goes to ApiParser.handleUrl, whose return value decides whether
					// loading stops.
					if (url.startsWith("http://") || url.startsWith("https://")) {
						return false;
					}
					return ApiParser.handleUrl(url, PrivatevideosActivity.this);
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// A failed page hides the ad instead of showing an error page.
					adWebView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Sends type, offset, page size and search key as strings, in that order. onResult receives
	 * the reply as task 0.
	 */
	private void loadBlogs() {
		PrivateVideoRequestTask requestTask = new PrivateVideoRequestTask(this);
		requestTask.executeTask(new String[]{this.currentType, String.valueOf(this.offset), String.valueOf(this.pageSize),
				this.searchKey});
	}

	@Override
	public void onResult(int taskID, Map<String, Object> data) {

		if (taskID == 0) {
			String sResult = (String) data.get("resultStr");
			// Matches the showIndexDialog(0) call made before each first-page load.
			showIndexDialog(1);
			if (!ConstellationUtils.isBlank(sResult)) {
				List<BlogEntity> blogEntities = new BlogJsonParser().parseBlogList(sResult);
				// Offset 0 comes from the first load, a pull-down, a tab switch or a reload after
				// a successful post.
				if (offset == 0) {
					if (blogEntities != null) {
						// A first page replaces the list before it, even an empty one.
						// cachedBlogs always come before the fetched page. The offset then
						// moves past that page. Example: with pageSize 10, a full first page
						// sets offset to 10, so the next load asks for items 10 onward.
						this.blogs.clear();
						this.blogs.addAll(cachedBlogs);
						if (blogEntities.size() > 0) {
							this.blogs.addAll(blogEntities);
							this.pullListView.setMode(PullToRefreshBase.Mode.BOTH);
							offset = offset + this.pageSize;
						} else {
							// An empty first page leaves only pull-down refresh, so an empty feed
							// cannot be paged.
							if (pullListView != null) {
								pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}

						// Only the raw JSON of a first page is saved under blogList. Later pages
						// are not saved.
						SharedPrefsHelper.saveString("blogList", sResult);
					}
				} else {
					if (blogEntities != null) {
						// A later page is appended, and the offset moves on only when the page has
						// items. Example: at offset 20 with pageSize 10, a page of 4 items moves
						// the offset to 30.
						if (blogEntities.size() > 0) {
							this.blogs.addAll(blogEntities);
							offset = offset + this.pageSize;
						} else {
							if (pullListView != null) {
								PullToRefreshListView.pagingState = 2;
								pullListView.onRefreshComplete();
								pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}
				}
				adapter.notifyDataSetChanged();

				// pagingState is set to 2 for any non-blank reply and to 1 for a blank one.
				PullToRefreshListView.pagingState = 2;
			} else {
				PullToRefreshListView.pagingState = 1;
			}

			// 更新时间
			long pullToRefreshTime = System.currentTimeMillis();
			// currentTimeMillis is not 0 in practice, so the label is the present time in
			// month-day hour:minute form.
			String label = pullToRefreshTime == 0 ? "" : dateFormat.format(new Date(pullToRefreshTime));
			pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			pullListView.onRefreshComplete();
		} else if (taskID == 1 && JsonHelper.optInt(JsonHelper.parseObject((String) data.get("resultStr")), "errno", -1) == 0) {
			// pendingDelete was set when the delete dialog for event 104 opened; the server's
			// reply says it is deleted.
			blogs.remove(pendingDelete);
			adapter.notifyDataSetChanged();
			// The profile screen, when alive, reloads its own list of posts so it stays in step
			// with this delete.
			if (MyInfoActivity.instance != null) {
				MyInfoActivity.instance.loadLocalBlogs();
				MyInfoActivity.instance.releaseWakeLock();
			}
		}
		//标签获取完成
		else if (taskID == 3) {
			// The task result must carry the Boolean suc. A missing value would fail when unboxed.
			boolean success = (Boolean)data.get("suc");
			if (success) {
				// loadTabsFromPrefs resets currentType to the new first tab, so the type shown
				// before is kept here for comparison. Example: shown hot and new first tab new
				// means a reload, while first tab still hot means none.
				String shownType = currentType;
				loadTabsFromPrefs();
				// the list onCreate asked for is this tab's already: only another first tab reloads it
				if (!ConstellationUtils.isBlank(currentType) && !currentType.equals(shownType)) {
					offset = 0;
					showIndexDialog(0);
					loadBlogs();
				}
			}
		}
		//广告获取完成
		else if (taskID == 4) {
			// The ad task's result is read back from saved data by loadAdInfo, not taken from this
			// map.
			loadAdInfo();
		}

	}

	/**
	 * Rewrites the count stored as a string by one step. Example: "5" becomes "6" when adding and
	 * "4" when removing.
	 */
	public static void updateCommentCount(BlogEntity item, boolean add) {
		if (item != null) {
			int nums = ConstellationUtils.parseIntegerOrMinusOne(item.getComments());
			if (add) {
				nums++;
			} else {
				nums--;
			}
			item.setComments(String.valueOf(nums));
		}
	}

	/**
	 * Builds a plain comment for type 0 or a reply for type 1 from the text still in the input
	 * bar. It puts the comment first in the post's list, then clears the input. Text is read
	 * before the clear, so the order matters. The caller raises the comment count itself, and
	 * circlePosition must be a valid index into blogs.
	 */
	public final void addComment(int circlePosition, int type, UserInfo user, UserInfo replyUser, String idString, String time) {
		CommentsInfo newItem = null;
		String content = "";
		if (commentInput != null) {
			content = commentInput.getInputText();
		}

		if (type == 0) {
			newItem = new CommentsInfo();
			newItem.setContent(content);
			newItem.setUserid(user.getUserid());
			newItem.setNickname(user.getNickname());
			newItem.setDateline(time);
			newItem.setId(idString);
		} else if (type == 1) {
			newItem = new CommentsInfo();
			newItem.setContent(content);
			newItem.setUserid(user.getUserid());
			newItem.setReplyto_userid(replyUser.getUserid());
			newItem.setNickname(user.getNickname());
			newItem.setReplyto_nickname(replyUser.getNickname());
			newItem.setDateline(time);
			newItem.setId(idString);
		}

		if (blogs.get(circlePosition) != null && blogs.get(circlePosition).getComment_list() != null) {
			blogs.get(circlePosition).getComment_list().add(0, newItem);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (commentInput != null) {
			commentInput.clearInput();
		}
	}

	/**
	 * Works on the first post with a matching id and removes the first comment in it with the
	 * given id. The post's count drops by one even when no comment matched, and cId must not be
	 * null.
	 */
	public final void removeComment(String blogId, String cId) {
		for (int i = 0; i < blogs.size(); i++) {
			BlogEntity entity = blogs.get(i);
			if (entity != null && entity.getId() != null && entity.getId().equals(blogId)) {
				List<CommentsInfo> items = entity.getComment_list();
				if (items != null && items.size() > 0) {
					for (int z = 0; z < items.size(); z++) {
						CommentsInfo comment = items.get(z);
						if (cId.equals(comment.id)) {
							blogs.get(i).getComment_list().remove(z);
							break;
						}
					}
				}
				updateCommentCount(entity, false);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				break;
			}
		}
	}

	/**
	 * Adds a comment from another screen to the front of its post's list and raises that post's
	 * count. The matching post must have a non-null comment list.
	 */
	public final void insertComment(CommentsInfo info) {
		for (int i = 0; i < blogs.size(); i++) {
			BlogEntity entity = blogs.get(i);
			if (entity != null && entity.getId() != null && entity.getId().equals(info.getBlog_id())) {
				blogs.get(i).getComment_list().add(0, info);
				updateCommentCount(entity, true);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}

		}
	}

	/**
	 * Receives row actions from the adapter. The number says which action it is, and it fixes what
	 * ob, ob2 and ob3 hold.
	 */
	private ResultListener adapterListener = new ResultListener() {
		@Override
		public void onResult(int eventModel, Object ob) {
		}

		@Override
		public void onResultWithArgs(int eventModel, Object ob, Object ob2, Object ob3) {

			if (eventModel == 100) {
				BlogEntity entity = (BlogEntity) ob;
				if (entity != null) {
					if(fromDetail){
						finish();
					}else{
						ActivityLauncher.openFriendDetail(PrivatevideosActivity.this, entity.getUserid());
					}
				}
			} else if (eventModel == 101) {
				// Stores the blog and its position for the gift broadcast handled in
				// ActionReceiver.
				selectedPosition = (Integer) ob2;
				selectedBlog = (BlogEntity) ob;
				if (selectedBlog != null) {
					Intent intent = new Intent(PrivatevideosActivity.this, GiftShopActivity.class);
					intent.putExtra("userId", selectedBlog.getUserid());
					intent.putExtra("blogId", selectedBlog.getId());
					startActivity(intent);
				}
			} else if (eventModel == 102) {
			} else if (eventModel == 103) {
			} else if (eventModel == 104) {
				// Kept in a field because the delete reply arrives later in onResult as task 1.
				pendingDelete = (BlogEntity) ob;
				final String blogId = pendingDelete.getId();
				CustomizeDialog2 dialog = new CustomizeDialog2(PrivatevideosActivity.this);
				dialog.setTitle("温馨提示");
				dialog.setMessageLeft("确定删除吗？");
				dialog.setCancelable(true);
				dialog.setButtonTexts("确定", "取消", null);
				dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {

					@Override
					public void onPick(CustomzieHelp.DialogPick pickType, CustomizeDialog2 thisDialogs) {
						if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
							// Runs only on OK. This screen is the callback, so the reply returns
							// to onResult as task 1.
							FetchTextTask deleteTask = new FetchTextTask(PrivatevideosActivity.this);
							deleteTask.executeTask(new String[]{blogId});
						}
					}
				});
				dialog.show();
			} else if (eventModel == 105) { //blog 视频发布失败，再次提交发布
				// Asks for the failed upload to be sent again by broadcasting event_tag 10 with
				// the post id as task id. The row goes back to upload state 1, the state a failure
				// broadcast changes to 2.
				BlogEntity blogentity = (BlogEntity) ob;
				int postion = (Integer) ob2;

				Intent intent = new Intent("com.evnelix.IICallService.nofince");
				intent.putExtra("event_tag", 10);
				intent.putExtra("blogTaskId", "" + blogentity.getId());
				ApplicationBase.instance.sendBroadcast(intent);
				blogs.get(postion).setIsUploadSuccess(1);
				adapter.notifyDataSetChanged();
			} else if (eventModel == 106) {

			} else if (eventModel == 107) { //blog 视频评论提交发布
				// 提交评论
				if (adapter != null) {

					final BlogEntity item = (BlogEntity) ob;
					// For this event ob2 holds {position, type} and ob3 holds {author, reply
					// target}. type 1 means a reply.
					final int circlePosition = ((int[]) ob2)[0];
					final int type = ((int[]) ob2)[1];
					final UserInfo user = ((UserInfo[]) ob3)[0];
					final UserInfo replyUser = ((UserInfo[]) ob3)[1];
					String c = null;
					if (commentInput != null) {
						c = commentInput.getInputText();
					}

					// A blank input sends nothing and shows no message.
					if (ConstellationUtils.isNotBlank(c)) {
						String url = "http://blogvideo.example/comment_publish.php";
						RequestParams params = new RequestParams(url);
						HttpHelper.applyDefaultHeaders(params);
						params.addBodyParameter("blog_id", item.getId());
						params.addBodyParameter("content", c);
						// The reply target id is sent only for a type 1 reply with a known user.
						// Otherwise an empty string is sent.
						params.addBodyParameter("replyto_userid", type == 1 && replyUser != null ? replyUser.getUserid() : "");
						// The call is stored so onDestroy can cancel it if the screen closes
						// before the reply.
						postCall = x.http().post(params, new Callback.CommonCallback<String>() {

							@Override
							public void onSuccess(String result) {
								if (ConstellationUtils.isNotBlank(result)) {
									JSONObject jobject = JsonHelper.parseObject(result);
									int errno = JsonHelper.optInt(jobject, "errno", -1);
									String errorMessage = JsonHelper.optString(jobject, "content", null);
									// On errno 0 the count is raised here, and addComment then
									// inserts the comment with the server's id and time.
									if (errno == 0) {
										String idString = JsonHelper.optString(jobject, "comment_id", null);
										String time = JsonHelper.optString(jobject, "dateline", null);
										PrivatevideosActivity.updateCommentCount(item, true);
										addComment(circlePosition, type, user, replyUser, idString, time);
									} else {
										// The server's content text goes into the message when
										// present. (1) marks a request error and (2) a rejected
										// post without text.
										if (ConstellationUtils.isNotBlank(errorMessage)) {
											getToastHelper(Boolean.valueOf(true)).setEnabled(true);
											getToastHelper(Boolean.valueOf(true)).setText("发送失败:(" + errorMessage + ")").show(3);
										} else {
											getToastHelper(Boolean.valueOf(true)).setEnabled(true);
											getToastHelper(Boolean.valueOf(true)).setText("发送失败(2)").show(3);
										}
									}
								}
							}

							@Override
							public void onCancelled(Callback.CancelledException arg0) {
							}

							@Override
							public void onError(Throwable throwable, boolean error) {
								HttpHelper.getErrorCode(throwable);
								getToastHelper(Boolean.valueOf(true)).setEnabled(true);
								getToastHelper(Boolean.valueOf(true)).setText("发送失败(1)").show(3);
							}

							@Override
							public void onFinished() {
							}
						});
					}
				}
			} else if (eventModel == 108) {
				if ((BlogEntity) ob != null) {
					((Integer) ob2).intValue();
				}
			}
		}
	};

	/**
	 * Pull-down starts again from offset 0. Pull-up keeps the offset that the last non-empty page
	 * moved forward.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh() {
			offset = 0;
			loadBlogs();
		}

		@Override
		public void onPullUpToRefresh() {
			loadBlogs();
		}
	};

	/**
	 * Only the record button is handled, and it opens the video recorder.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.rightButton:
					Intent intent = new Intent(PrivatevideosActivity.this, VideoRecordActivity.class);
					startActivity(intent);
					break;
			}
		}

	};

	/**
	 * Formats the time of the last completed load for the pull-to-refresh header.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Handles the six actions registered in onCreate and updates blogs in place, then redraws
	 * through the adapter.
	 */
	private final class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.evnelix.dynamic.details.action".equals(intent.getAction())) {
				int tag = intent.getIntExtra("event_tag", -1);

				// Tag 2 inserts a comment and tag 3 removes one. Both come as CommentsInfo under
				// blog_info.
				switch (tag) {

					case 2: {
						CommentsInfo info = (CommentsInfo) intent.getSerializableExtra("blog_info");
						if (info != null) {
							insertComment(info);
						}
					}
					break;
					case 3: {
						CommentsInfo info = (CommentsInfo) intent.getSerializableExtra("blog_info");
						if (info != null) {
							removeComment(info.getBlog_id(), info.getId());
						}
					}
					break;
					case 1: {
						String dynamicCountString = intent.getStringExtra("dynamic_nums");
						if (ConstellationUtils.isNotBlank(dynamicCountString)) {
						}
					}
					break;
				}
			} else if (intent.getAction().equals("com.evnelix.seng.blog.gift.action")) {
				// Adds one gift to the post picked in event 101. Example: a gift count of "3"
				// becomes "4".
				if (selectedPosition != -1 && selectedBlog != null) {
					selectedBlog.setGifts("" + (ConstellationUtils.safeParseInt(selectedBlog.getGifts()) + 1));
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (intent.getAction().equals("com.evnelix.sendblog.action")) {
				BlogEntity entity;
				String taskId = intent.getStringExtra("blogid");
				AppLogs.logError("=====新发布taskId=====" + taskId);
				if (ConstellationUtils.isNotBlank(taskId)) {
					// Upload tasks are looked up in the task store of the user id saved in
					// preferences, by the posted id.
					List<TaskEntity> tasks = UserTaskDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).listTasksByType(taskId);
					if (tasks.size() > 0) {
						entity = new BlogEntity();

						for (int i = 0; i < tasks.size(); i++) {
							TaskEntity task = tasks.get(i);
							if (task.getIsSoundTask() != 1) {
								task.getIsFirstBlog();
							}
							task.getTaskUploadCount();
						}

						entity.setId(taskId);
						entity.setIsUploadSuccess(1);
						entity.setUserid(ApplicationBase.userInfo.getUserid());
						entity.setAge(ApplicationBase.userInfo.getAge());
						entity.setAvatar(ApplicationBase.userInfo.getAvatar());
						entity.setNickname(ApplicationBase.userInfo.getNickname());
						entity.setGender(ApplicationBase.userInfo.getGender());
						entity.setGifts("0");
						entity.setComments("0");
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (intent.getAction().equals("com.evnelix.sendblog.fail.action")) {
				String taskId = intent.getStringExtra("blogid");
				AppLogs.logError("=====失败taskId=====" + taskId);
				// The first post whose id matches is marked with upload state 2. A blank task id
				// does nothing.
				if (ConstellationUtils.isNotBlank(taskId)) {
					if (blogs != null) {
						for (int i = 0; i < blogs.size(); i++) {
							BlogEntity entity = blogs.get(i);
							AppLogs.logError("=====失败 entity.getId()=====" + entity.getId());
							if (entity != null && entity.getId().equals(taskId)) {
								blogs.get(i).setIsUploadSuccess(2);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								break;
							}
						}
					}
				}
			} else if (intent.getAction().equals("com.evnelix.sendblog.success.action2")) {
				// Reloads the first page one second later on the list view's handler, so the new
				// post shows up from the server.
				pullListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						offset = 0;
						loadBlogs();
					}
				}, 1000);
			} else if (intent.getAction().equals("com.evnelix.update.blog.info.action")) {
				// Post data changed elsewhere only needs a redraw.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;

		if (postCall != null) {
			postCall.cancel();
			postCall = null;
		}

		if (refreshCall != null) {
			refreshCall.cancel();
			refreshCall = null;
		}

		if (uploadHelper != null) {
			uploadHelper = null;
		}
		// The shared event hub is disconnected and its callback cleared.
		AppEventHub.getInstance().disconnect();
		AppEventHub.getInstance().setConnectionCallback(null);

		unregisterHeadsetReceiver();
		instance = null;
	}

}
