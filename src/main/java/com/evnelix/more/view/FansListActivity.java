/*
 * Shows a paged, pull-to-refresh list of a user's fans and plays a chosen fan's sign sound.
 * onCreate picks the user id, fills the list from the cached follow list, then starts
 * FansListLoadTask, whose results come back through onResult and either replace the list (offset
 * 0) or are appended to it. Adapter events 100 and 101 select a row and start or stop the sound.
 * loadSignSound, the player listener and handler6 pass messages 2023, 25 and 26 that switch
 * adapter.isPlaying. playSignSound and initTitleBar turn the speaker, event hub connection and
 * headset receiver on and off as a pair.
 */
package com.evnelix.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milenex.audio.AudioStreamer;
import com.milenex.audio.AudioStreamer.AacRecorder;
import com.milenex.audio.AudioStreamer.StreamListener;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.util.SoundManager;
import com.evnelix.model.net.FileDownloader;
import com.evnelix.more.adapter.UserListAdapter;
import com.evnelix.more.task.FansListLoadTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.user.api.UserFacade;
import com.evnelix.view.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FansListActivity extends BaseActivity implements View.OnClickListener, TaskCallback {

	private TextView titleTextView;
	private Button backButton;
	private PullToRefreshListView pullListView;
	/**
	 * Backing list shared with the adapter; every change to it is followed by
	 * notifyDataSetChanged. A LinkedList allows cheap add(0, ...) for the owner row and addLast
	 * for later pages.
	 */
	private LinkedList<UserBaseInfo> fansList = new LinkedList<UserBaseInfo>();
	private List<UserBaseInfo> followerList = new ArrayList<UserBaseInfo>();
	/**
	 * Start index of the next page request: reset to 0 on pull-down and advanced by a fixed 20
	 * (not pageSize) after each non-empty page, so two loaded pages leave it at 40.
	 */
	int pageOffset = 0;
	private int pageSize = 20;
	private RelativeLayout navBar;

	private ListView listView;
	private UserListAdapter adapter;
	private String userId;
	private Button rightButton = null;
	private RelativeLayout rootBox;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	UserFacade userService = new UserFacade();
	/**
	 * First entry of the cached follow list, put back at the top of every first page.
	 */
	UserBaseInfo ownerInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fouse_fans);
		// An id passed in the intent wins; otherwise the id stored under "userid" in preferences
		// is used.
		userId = this.getIntent().getStringExtra("userid");
		if (userId == null) {
			userId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");;
		}
		// Set before any playback so player state changes reach handler6.
		this.audioPlayer.listener = playerListener;
		this.fansList.clear();
		backButton = (Button) this.findViewById(R.id.leftButton);
		this.rightButton = (Button) findViewById(R.id.rightButton);
		this.rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(FansListActivity.this, HelloToFansListActivity.class);
				startActivityWithAnim(i);
			}
		});
		this.rootBox = (RelativeLayout) this.findViewById(R.id.root_box);
		this.titleTextView = (TextView) this.findViewById(R.id.titleTextView);
		backButton.setText("");
		backButton.setBackgroundResource(R.drawable.selector_return_icon);
		this.navBar = (RelativeLayout) this.findViewById(R.id.navBar);
		this.navBar.setPadding(DisplayUtils.dpToPx(ApplicationBase.instance, 5), 0, DisplayUtils.dpToPx(ApplicationBase.instance, 12), 0);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		p.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		backButton.setLayoutParams(p);
		// followerList is still empty here, so the title first shows a count of 0.
		titleTextView.setText("粉丝(" + followerList.size() + ")");
		this.pullListView = (PullToRefreshListView) this.findViewById(R.id.plv_nearby_user_list);
		this.listView = (ListView) this.pullListView.getRefreshableView();
		this.pullListView.enablePullToRefresh();
		this.pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh() {
				// Resetting the offset makes onResult replace the list instead of appending to it.
				pageOffset = 0;
				findContentView();
			}

			@Override
			public void onPullUpToRefresh() {
				findContentView();
			}
		});
		this.pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		this.pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		adapter = new UserListAdapter(FansListActivity.this, fansList, adapterListener, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Posts message 25 so any playing sign sound is stopped before leaving.
				removeGiftView();
				UserBaseInfo info = (UserBaseInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(FansListActivity.this, UserInfoDetailActivity.class);
				intent.putExtra("userid", info.getUserid());
				intent.putExtra("userInfo", info);
				startActivityWithAnim(intent);
			}
		});
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(0x00000000);
		listView.setDivider(null);
		// Fills the list from cache before the network load. The title then shows the parsed
		// followers count plus one, so "12" gives 13.
		followerList = UserFacade.getFollowList("3", userId);
		if (followerList != null && followerList.size() > 0) {
			ownerInfo = followerList.get(0);
			fansList.clear();
			fansList.addAll(followerList);
			adapter.notifyDataSetChanged();
			titleTextView.setText("粉丝(" + (ConstellationUtils.safeParseInt(ApplicationBase.userInfo.getFollowers()) + 1) + ")");
		}
		// The first network page replaces these cached rows, with ownerInfo kept on top.
		this.findContentView();
		// When the hub connects, sound goes to the speaker unless a headset is plugged in; when it
		// disconnects, the speaker is turned off.
		AppEventHub.getInstance().setConnectionCallback(new AppEventHub.ConnectionCallback() {

			@Override
			public void onDisconnected() {
				applySpeakerMode(false);
			}

			@Override
			public void onConnected() {
				if (!SoundManager.getInstance().isHeadsetPlugged()) {
					applySpeakerMode(true);
				} else {
					applySpeakerMode(false);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		// Stops playback and releases audio resources whenever the screen closes.
		initTitleBar();
	}

	@SuppressWarnings("unchecked")
	final void findContentView() {
		FansListLoadTask task = new FansListLoadTask(this);
		task.executeTask(new String[] { String.valueOf(pageOffset), String.valueOf(pageSize) });
	}

	@Override
	public void onResult(int taskID, Map<String, Object> result) {
		if (taskID == 1) {
			ArrayList<UserBaseInfo> uis = new ArrayList<UserBaseInfo>();
			uis = (ArrayList<UserBaseInfo>) result.get("list");
			// An empty or missing page leaves the list and offset unchanged and marks that there
			// are no more pages.
			if (uis == null || uis.size() <= 0) {
				// no more pages
				PullToRefreshListView.pagingState = 1;
			} else {
				if (pageOffset == 0) {
					if (uis != null && uis.size() > 0) {
						fansList.clear();
						fansList.addAll(uis);
					}
					// The owner entry taken from the cache goes back to the top of a first page. If
					// the cache was empty, there is none (it once left a blank row).
					if (ownerInfo != null) {
						fansList.add(0, ownerInfo);
					}
				} else {
					if (uis != null) {
						for (int i = 0; i < uis.size(); i++) {
							UserBaseInfo eventModel = uis.get(i);
							fansList.addLast(eventModel);
						}
					}
				}
				// Offset 0 becomes 20 after the first page, so the next pull-up asks for entries
				// from 20.
				pageOffset += 20;
				adapter.notifyDataSetChanged();
				// more pages may follow
				PullToRefreshListView.pagingState = 2;
			}
			// Called in both branches so the refresh indicator always closes.
			pullListView.onRefreshComplete();
			// Counts the rows shown, including the prepended owner row.
			titleTextView.setText("粉丝(" + fansList.size() + ")");
		}
	}

	@Override
	public void onClick(View v) {
		// Any click stops a playing sign sound first.
		if (adapter.isPlaying) {
			removeGiftView();
			adapter.isPlaying = false;
		}
		switch (v.getId()) {
		case R.id.leftButton:
			this.finish();
			break;
		}
	}

	final void removeGiftView() {
		// Message 25 makes handler6 clear isPlaying and call initTitleBar.
		Message msg = new Message();
		msg.what = 25;
		handler6.sendMessage(msg);
	}

	/**
	 * Set by adapter events 100 and 101; handler 2023 writes the local sound path into it, so 2023
	 * expects a prior event 100.
	 */
	UserBaseInfo selectedUser = null;

	ResultListener adapterListener = new ResultListener() {

		@Override
		public void onResult(int eventType, Object result) {

		}

		@Override
		public void onResultWithArgs(int eventType, Object result, Object arg, Object arg2) {
			// Event 100 highlights the row and loads its sign sound; event 101 highlights the row
			// and stops playback.
			if (eventType == 100) {
				selectedUser = (UserBaseInfo) result;
				int position = (Integer) arg;
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
				loadSignSound(selectedUser.getSignsound(), handler6);
			} else if (eventType == 101) {
				selectedUser = (UserBaseInfo) result;
				int position = (Integer) arg;
				adapter.selectedPosition = position;
				adapter.isPlaying = false;
				adapter.notifyDataSetChanged();
				initTitleBar();
			}
		}
	};

	/**
	 * Undoes playSignSound: stops the player, turns the speaker off, disconnects the hub and
	 * unregisters the headset receiver.
	 */
	public final void initTitleBar() {
		audioPlayer.stopPlayback();
		AudioStreamer.setSpeakerOn(false);
		AppEventHub.getInstance().disconnect();
		unregisterHeadsetReceiver();

	}

	/**
	 * Also clears the connection callback installed in onCreate before the activity is destroyed.
	 */
	protected void onDestroy() {
		AppEventHub.getInstance().disconnect();
		AppEventHub.getInstance().setConnectionCallback((AppEventHub.ConnectionCallback) null);
		unregisterHeadsetReceiver();
		super.onDestroy();
	};

	private AudioStreamer audioPlayer = new AudioStreamer();

	/**
	 * Starts with the speaker on; connecting the hub then lets the connection callback switch to
	 * the headset if one is plugged in.
	 */
	public final void playSignSound(String path) {
		AudioStreamer.setSpeakerOn(true);
		audioPlayer.startPlayback(path);
		AppEventHub.getInstance().connect();
		registerHeadsetReceiver();
		showFirstPlayTip();
	}

	/**
	 * The local path is audioDir plus the URL's base name. A non-http value skips the download and
	 * posts 2023 with that computed path right away; otherwise FileDownloader saves the file there
	 * and reports to the same handler.
	 */
	public static void loadSignSound(String url, Handler handler) {
		final String filePath = StoragePaths.audioDir + "/" + MediaManager.getBaseName(url);
		if (!url.startsWith("http")) {
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = filePath;
			handler.sendMessage(msg);

			return;
		}
		FileDownloader downloader = new FileDownloader(url, handler);
		downloader.setUrl(url);
		downloader.setSavePath(filePath);
		downloader.start();
	}

	StreamListener playerListener = new StreamListener() {

		@Override
		public void onStateChanged(int state) {
			// States -1 and 2 send message 25 (stop and release); state 1 sends 26 (mark playing);
			// other states are ignored.
			if (state == -1 || state == 2) {
				Message msg = new Message();
				msg.what = 25;
				msg.arg1 = state;
				if (handler6 != null)
					handler6.sendMessage(msg);
			} else if (state == 1) {
				Message msg = new Message();
				msg.what = 26;
				handler6.sendMessage(msg);
			}
		}

		@Override
		public void onRecordVolume(long time, float volume) {

		}

		@Override
		public void onRecordFinished(AacRecorder recoder, boolean outtime) {
		}

		@Override
		public void onPlayVolume(long time, float volume) {
		}
	};
	/**
	 * Created with no looper argument, so it runs on the thread that built the activity; all
	 * adapter and playback changes from these messages happen there.
	 */
	private Handler handler6 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2023:
				String localPath = (String) msg.obj;
				// The path is stored even if blank, but only a non-blank path starts playback.
				selectedUser.setSignsound(localPath);
				if (!ConstellationUtils.isBlank(localPath)) {
					playSignSound(localPath);
					adapter.isPlaying = true;
					adapter.notifyDataSetChanged();
				}
				break;
			case 25:
				adapter.isPlaying = false;
				adapter.notifyDataSetChanged();
				initTitleBar();
				break;
			case 26: {
				adapter.isPlaying = true;
				adapter.notifyDataSetChanged();
			}
				break;
			case 2024:
				// Shows a network error toast for message 2024.
				DialogUtil.showToast(FansListActivity.this, null, "网络异常，请检查网络", Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	};
}
