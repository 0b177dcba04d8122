/*
 * Shows a pull-to-refresh grid of users under a banner header and pages through them with
 * NearbyUserListTask. Each request carries the current offset, and onResult, matched by
 * nearbyTaskId, either replaces the adapter's list (offset 0) or appends to it, then advances
 * nextOffset. Tab clicks, pull-down and an OK result from the filter screen reset offset to 0.
 * Pull-up and reaching the last item request from nextOffset instead. The match icon starts a boy
 * order submission or a girl order acceptance, optionally after a chat-type dialog, and onResult
 * also handles ids 3 and 4, whose successes set the static confirmed flags.
 */
package com.evnelix.anchors.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnelix.common.view.pulltorefresh.library.HeadGridView;
import com.evnelix.common.view.pulltorefresh.library.ILoadingLayout;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshHeadGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.anchors.adapter.UserGridAdapter;
import com.evnelix.anchors.entity.TabClass;
import com.evnelix.anchors.view.widget.AnchorBannerAd;
import com.evnelix.anchors.view.widget.SegmentView;
import com.evnelix.chatmatch.entity.ChatOrderInfo;
import com.evnelix.chatmatch.entity.StartOrderInfo;
import com.evnelix.chatmatch.task.SubmitTask;
import com.evnelix.chatmatch.view.dialog.BoyChatTypeDialog;
import com.evnelix.chatmatch.view.dialog.GirlChatTypeDialog;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.callback.SimpleCallback;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.task.NearbyUserListTask;
import com.evnelix.nearby.view.NearbyFilterActivity;
import com.evnelix.view.BaseFragmentActivity;
import com.evnelix.view.task.AcceptOrderTask;

import java.util.ArrayList;
import java.util.Map;

public class AnchorsAcivity extends BaseFragmentActivity implements
		View.OnClickListener, MapResultListener, TaskCallback {

	private PullToRefreshHeadGridView pullRefreshGrid;

	private UserGridAdapter adapter;
	private SegmentView tabSegment;
	private TabClass selectedTab = null;
	/**
	 * Sent as the page size; onResult advances nextOffset by a literal 20, so the two must stay
	 * equal.
	 */
	private int pageSize = 20;
	/**
	 * Replaced by the timestamp parsed from each list response and sent back with the next
	 * request.
	 */
	private String pageCursor = "";

	/**
	 * Offset of the page being requested; onResult reads it when the reply arrives to choose
	 * between replacing and appending.
	 */
	private int offset = 0;
	private int cityCode = 0;
	private String sortType = "0";
	private int nextOffset = 0;
	private Button searchButton;
	/**
	 * Passed to each NearbyUserListTask and compared in onResult to recognise the list reply.
	 */
	public static int nearbyTaskId = 2;
	private ImageView matchIcon;
	/**
	 * Static and read from preferences when the class loads; updateSearchButton labels 0, 1 and 2
	 * as all, male and female.
	 */
	public static int sexFilter = SharedPrefsHelper.getInt("selectSex_near", 0);
	private String nearFilter = "0";

	private DisplayImageOptions imageOptions = null;
	HeadGridView gridView = null;
	private View headerView;
	AnchorBannerAd headerHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchors);
		setFitSystemWindows(false);
		getTintManager().setStatusBarTintEnabled(false);

		View mBar = findViewById(R.id.navBar);
		ViewGroup.LayoutParams layoutParams = mBar.getLayoutParams();
		int result = layoutParams.height;
		// Grows the nav bar by the status bar height when a tinted status bar is available, e.g.
		// 48 px + 24 px = 72 px, so its content sits below the status bar.
		layoutParams.height = result
				+ (getTintManager().isStatusBarAvailable() ? getStatusBarHeight(this)
						: 0);
		mBar.setLayoutParams(layoutParams);

		pullRefreshGrid = (PullToRefreshHeadGridView) findViewById(R.id.gview);

		gridView = pullRefreshGrid.getRefreshableView();
		gridView.removeHeaderView(headerView);

		headerView = View.inflate(this, R.layout.fragment_live_focus, null);
		headerHelper = new AnchorBannerAd();
		headerHelper.initView(headerView);
		headerHelper.attachActivity(this);

		gridView.addHeaderView(headerView);

		searchButton = (Button) findViewById(R.id.leftButton);
		searchButton.setOnClickListener(this);

		matchIcon = (ImageView) findViewById(R.id.enter_match_ico);
		matchIcon.setOnClickListener(this);

		// Gender "1" sets the filter to 2 and gender "2" sets it to 1, saving it each time; any
		// other gender keeps the stored filter.
		if (ApplicationBase.userInfo.getGender().equals("1")) {
			sexFilter = 2;
			SharedPrefsHelper.saveInt("selectSex_near", 2);
			matchIcon.setImageResource(R.drawable.qiuliao_man);
		} else if (ApplicationBase.userInfo.getGender().equals("2")) {
			sexFilter = 1;
			SharedPrefsHelper.saveInt("selectSex_near", 1);
			matchIcon.setImageResource(R.drawable.qiuliao_woman);
		}

		SharedPrefsHelper.saveBoolean("firstenterAnchors", false);
		// The proxy for the pull-down (start) labels; the one below covers the pull-up (end)
		// labels.
		ILoadingLayout startLabels = pullRefreshGrid.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在加载...");
		startLabels.setReleaseLabel("松开加载...");

		ILoadingLayout endLabels = pullRefreshGrid.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载...");

		adapter = new UserGridAdapter(this);
		pullRefreshGrid.setAdapter(adapter);
		pullRefreshGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeadGridView>() {

					@Override
					public void onPullDownToRefresh() {
						// Offset 0 makes onResult replace the list rather than append.
						offset = 0;
						Double[] latLng = ApplicationBase.getLocation();
						loadUsers(latLng);

					}

					@Override
					public void onPullUpToRefresh() {
						// Requests the page after the last one appended; nextOffset only moves
						// when a non-empty page arrives.
						offset = nextOffset;
						AppLogs.log("devlog", "offset_near:" + offset);
						Double[] latLng = ApplicationBase.getLocation();
						loadUsers(latLng);
					}

				});

		tabSegment = (SegmentView) findViewById(R.id.tabBox);

		tabSegment.setOnSegmentViewClickListener(new SegmentView.OnSegmentViewClickListener() {

			@Override
			public void onSegmentViewClick(View v, TabClass tc) {

				// The chosen tab's code is sent with this and every later request, and the list
				// restarts from offset 0.
				selectedTab = tc;
				offset = 0;
				Double[] latLng = ApplicationBase.getLocation();
				loadUsers(latLng);
			}

		});

		// The first load runs before any tab is chosen, so the tab parameter is empty.
		Double[] latLng = ApplicationBase.getLocation();
		loadUsers(latLng);

		pullRefreshGrid
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Reaching the last grid item loads the next page the same way pulling up
						// does.
						offset = nextOffset;
						AppLogs.log("devlog", "offset_near:" + offset);
						Double[] latLng = ApplicationBase.getLocation();
						loadUsers(latLng);
					}

				});

		updateSearchButton();
		updateMatchIcon();
	}

	/**
	 * Sends ten string parameters in a fixed order: sex filter, latLng[1], latLng[0], offset, page
	 * size, cursor, city code, sort type, an empty value and the tab code. The tab code is empty
	 * when no tab is selected. The city code is re-read from preferences on every call and
	 * defaults to 0.
	 */
	private void loadUsers(Double[] latLng) {
		cityCode = SharePreferenceHelp.getInstance(this).getIntValue("onecity",
				0);
		if(selectedTab != null) {
    		NearbyUserListTask userTask = new NearbyUserListTask(this, nearbyTaskId);
    		userTask.start(new String[]{ "" + sexFilter, String.valueOf(latLng[1]), String.valueOf(latLng[0]), String.valueOf(offset), String.valueOf(pageSize),			
    				pageCursor, "" + cityCode, sortType, "", selectedTab.code });			
    		} else {
    		    NearbyUserListTask userTask = new NearbyUserListTask(this,
					nearbyTaskId);
			userTask.start(new String[] { "" + sexFilter,
				String.valueOf(latLng[1]), String.valueOf(latLng[0]),
		    		String.valueOf(offset), String.valueOf(pageSize),
				    pageCursor, "" + cityCode, sortType, "", "" });
	    	}
	}

	@Override
	protected void onResume() {
		// The banner ad info is reloaded on every resume, not only on create.
		headerHelper.loadAdInfo();
		super.onResume();
	}

	/**
	 * Values other than 0, 1 and 2 leave the button text unchanged.
	 */
	private void updateSearchButton() {
		switch (sexFilter) {
		case 0:
			searchButton.setText("搜索(全部)");
			break;
		case 1:
			searchButton.setText("搜索(男)");
			break;
		case 2:
			searchButton.setText("搜索(女)");
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		int viewId = arg0.getId();
		if (viewId == R.id.leftButton) {
			// Request code 1 is what onActivityResult checks for before reloading.
			Intent intent = new Intent(this, NearbyFilterActivity.class);
			intent.putExtra("isNear", nearFilter);
			startActivityForResult(intent, 1);
		} else if (viewId == R.id.enter_match_ico) {

			// Both branches can run in one click: a stored "mygender" of "1" and a profile gender
			// of "2" would trigger both the boy flow and the girl flow. "mygender" falls back to the
			// profile gender, or "1" without a profile, when it is unset.
			if (SharedPrefsHelper.getString("mygender", ApplicationBase.userInfo != null
					? ApplicationBase.userInfo.getGender() : "1").equals("1")
					|| (ApplicationBase.userInfo != null && ApplicationBase.userInfo
							.getGender().equals("1"))) {
				// The chat-type dialog appears only until the boy choice flag is saved; after that
				// the order is submitted at once.
				boolean userHasChoosed = SharedPrefsHelper.getBoolean(
						"boyHasChooseChatType", false);
				if (!userHasChoosed) {
					BoyChatTypeDialog dialog = new BoyChatTypeDialog(this);
					dialog.setChoiceListener(new SimpleCallback() {

						@Override
						public void onComplete() {
							submitBoyOrder();
						}
					});
					dialog.show();
				} else {
					submitBoyOrder();
				}
			}
			// Here an unset "mygender" defaults to "1", so only a stored "2" or a profile gender
			// of "2" starts the girl flow.
			if (SharedPrefsHelper.getString("mygender", "1").equals("2")
					|| (ApplicationBase.userInfo != null && ApplicationBase.userInfo
							.getGender().equals("2"))) {
				boolean userHasChoosed = SharedPrefsHelper.getBoolean(
						"girlHasChooseChatType", false);
				if (!userHasChoosed) {
					GirlChatTypeDialog dialog = new GirlChatTypeDialog(this);
					dialog.setChoiceListener(new SimpleCallback() {

						@Override
						public void onComplete() {
							acceptGirlOrder();
						}
					});
					dialog.show();
				} else {
					acceptGirlOrder();
				}
			}
		}
	}

	/**
	 * Static, so they outlive this activity; onResult sets them after successful replies with ids
	 * 3 and 4.
	 */
	public static boolean boyChatConfirmed = false;
	public static boolean girlChatConfirmed = false;

	private void acceptGirlOrder() {
		// Once confirmed, no new accept request is sent and the matching screen opens directly.
		if (girlChatConfirmed) {
			ActivityLauncher.openChatMatching(ApplicationBase.instance);
		} else {
			StartOrderInfo startOrderInfo = new StartOrderInfo();
			// Maps "audio" to "0", "video" to "1" and any other value to "2"; an unset type counts
			// as "audio".
			startOrderInfo.chatType = SharedPrefsHelper.getString("girl_chat_type",
							"audio").equals("audio") ? "0" : SharedPrefsHelper
							.getString("girl_chat_type", "audio").equals(
									"video") ? "1" : "2";
			AcceptOrderTask acceptOrderTask = new AcceptOrderTask(this);
			acceptOrderTask.start(new StartOrderInfo[] { startOrderInfo });
		}
	}

	private void submitBoyOrder() {
		ChatOrderInfo sci = new ChatOrderInfo();
		// Only "audio" maps to "0"; every other stored value maps to "1".
		sci.chatType = SharedPrefsHelper.getString("boy_chat_type", "audio")
				.equals("audio") ? "0" : "1";
		SubmitTask submitTask = new SubmitTask(this);
		submitTask.start(new ChatOrderInfo[] { sci });
	}

	@Override
	public final void onMapResult(int actionID, Map data) {

	}

	@Override
	public final void onResult(int taskID, Map<String, Object> allData) {
		if (taskID == nearbyTaskId) {
			String sResult = (String) allData.get("resultStr");
			AppLogs.log("devlog", "resultStr:" + sResult);
			// A blank reply skips parsing, but the refresh indicator below is still stopped.
			if (!ConstellationUtils.isBlank(sResult)) {
				ArrayList<UserBaseInfo> tempData = new ResponseParser()
						.parseMatchingUsers(sResult);
				// The saved is_chat value immediately decides whether the match icon shows.
				SharedPrefsHelper.saveString("is_chat",
						ResponseParser.parseIsChat(sResult));
				updateMatchIcon();
				pageCursor = ResponseParser.parseTimestamp(sResult);
				// Offset 0 means a refresh or a new filter, so the list is replaced; any other
				// offset appends a page, where an empty or null page leaves both the list and
				// nextOffset unchanged.
				if (offset == 0) {
					if (tempData != null) {
						adapter.setUsers(tempData);
						// After a replace the next page starts at 20; a non-empty append then
						// moves it to 40, 60 and so on.
						nextOffset = 20;
					}
				} else {
					if (tempData != null && tempData.size() > 0) {
						adapter.appendUsers(tempData);
						nextOffset += 20;
					}
				}

			}

			// Runs for every list reply, even a blank one, so the loading indicator always stops
			// after 300 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pullRefreshGrid.onRefreshComplete();
				}
			}, 300);
		} else if (taskID == 3) {
			// Result 0 marks the boy order confirmed and opens the multi-select screen. Code 104
			// shows an alert dialog, and any other code shows a toast.
			int result = (Integer) allData.get("result");
			if (result == 0) {
				boyChatConfirmed = true;
				ActivityLauncher.openMultiSelect(this);
			} else {
				String content = (String) allData.get("content");
				// A missing or empty message is replaced with a network-error text before it is
				// shown.
				if (content == null || content.length() <= 0) {
					content = "网络异常，请检查网络";
				}
				// Only code 104 gets an alert dialog, tagged SelectTopicFragment; every other
				// failure gets a toast.
				if (result == 104) {
					ActivityLauncher.showAlertDialog(ApplicationBase.instance, "温馨提示", "获取金币",
							"取消", content, "SelectTopicFragment", null);
				} else {
					Toast.makeText(ApplicationBase.instance, content,
							Toast.LENGTH_SHORT).show();
				}
			}

		} else if (taskID == 4) {
			// Mirrors the id 3 branch: success sets girlChatConfirmed and opens matching, and code
			// 104 shows a dialog tagged SelectAcceptTopicFragment.
			Integer result = (Integer) allData.get("result");
			if (result == 0) {
				girlChatConfirmed = true;
				ActivityLauncher.openChatMatching(ApplicationBase.instance);
			} else {
				String content = (String) allData.get("content");
				if (content == null || content.length() <= 0) {
					content = "网络异常，请检查网络";
				}
				if (result == 104) {
					ActivityLauncher.showAlertDialog(ApplicationBase.instance, "温馨提示", "去认证",
							"取消", content, "SelectAcceptTopicFragment", null);
				} else {
					Toast.makeText(ApplicationBase.instance, content,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private void updateMatchIcon() {
		// Only "0" hides the icon; an unset value defaults to "1" and keeps it visible.
		String isOpenClient = SharedPrefsHelper.getString("is_chat", "1");
		if (isOpenClient.equals("0")) {
			matchIcon.setVisibility(View.GONE);
		} else {
			matchIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK reply from the filter screen refreshes the label and reloads from offset 0;
		// any other result is ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			updateSearchButton();
			offset = 0;
			Double[] latLng = ApplicationBase.getLocation();
			loadUsers(latLng);
		}

	}

}
