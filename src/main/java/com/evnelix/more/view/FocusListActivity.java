/*
 * Shows the signed-in user's followed accounts in a pull-to-refresh list and plays a followed
 * user's voice signature. onResume fills the list from the local follow cache. onCreate and
 * pull-down start FocusListLoadTask, and each non-empty page arrives at onResult as task 1, is
 * saved back to the cache, and has the cached head user put back at row 0. A long press opens an
 * unfollow menu that runs UserCheckTask, whose outcome comes back as task 2. Row events, audio
 * state changes and downloads all meet in m_handler7, which flips the adapter's isPlaying flag and
 * starts or stops playback.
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

import com.milenex.audio.AudioStreamer;
import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.util.SoundManager;
import com.evnelix.model.net.FileDownloader;
import com.evnelix.more.adapter.FansListAdapter;
import com.evnelix.more.task.FocusListLoadTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.task.UserCheckTask;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.user.api.UserFacade;
import com.evnelix.view.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**关注列表
 * */
public class FocusListActivity extends BaseActivity implements View.OnClickListener,TaskCallback{
	private Button backButton;
	private Button rightButton = null;
	private TextView titleTextView;
	private PullToRefreshListView pullListView;
	private ListView listView;
	/**
	 * Backing list shared with focusAdapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private LinkedList<UserBaseInfo> followList = new LinkedList<UserBaseInfo>();
	private List<UserBaseInfo> fetchedList = new ArrayList<UserBaseInfo>();
	private FansListAdapter focusAdapter;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("");
	UserFacade userDao = new UserFacade();
	private RelativeLayout navBar;
	/**
	 * Paging cursor. It is 0 for a fresh load, which replaces the list, and grows by 20 after each
	 * non-empty page, which makes later pages append.
	 */
	int offset = 0;
	/**
	 * Head of the cached follow list, captured in onResume and put back at index 0 after each
	 * network page.
	 */
	UserBaseInfo firstUser = null;
	/**
	 * Set by the unfollow menu before UserCheckTask starts; the task-2 branch of onResult reads
	 * it.
	 */
	UserBaseInfo unfollowTarget = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fouse_fans);
        // audioRecorder and recordListener are declared further down, but field initializers run
        // at construction, so both exist before onCreate.
        audioRecorder.listener = recordListener;

		// First network load; offset is still 0 here, so the result replaces the list.
		findContentView();
		this.backButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		backButton.setText("");
		backButton.setBackgroundResource(R.drawable.selector_return_icon);
		titleTextView.setText("");
		
		navBar = (RelativeLayout) findViewById(R.id.navBar);
		navBar.setPadding(DisplayUtils.dpToPx(ApplicationBase.instance, 5),0, DisplayUtils.dpToPx(ApplicationBase.instance, 12),0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		backButton.setLayoutParams(params);
		
		pullListView = (PullToRefreshListView) findViewById(R.id.plv_nearby_user_list);
		listView = pullListView.getRefreshableView();
		pullListView.enablePullToRefresh();
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh() {
						// Resetting offset before reloading makes the result replace the list
						// instead of appending to it.
						offset = 0;
						findContentView();
					}
					@Override
					public void onPullUpToRefresh() {
					}
				});

		focusAdapter = new FansListAdapter(this,followList,eventListener);
		listView.setAdapter(focusAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any voice playback is stopped before leaving for the detail screen.
				removeGiftView();
				UserBaseInfo userBaseInfo = (UserBaseInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(FocusListActivity.this,
						UserInfoDetailActivity.class);
				intent.putExtra("userid", userBaseInfo.getUserid());
				intent.putExtra("userInfo", userBaseInfo);
				startActivityWithAnim(intent);

			}
		});
		

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                removeGiftView();
                final UserBaseInfo userBaseInfo = (UserBaseInfo) parent.getItemAtPosition(position);
                // These two user ids get no menu. Returning true still consumes the long press, so
                // no item click follows.
                if ("8000".equals(userBaseInfo.getUserid()) || "9000".equals(userBaseInfo.getUserid())) {
                    return true;
                }
                if (userBaseInfo != null) {
                    ArrayList<DialogMenuItem> menuItems = new ArrayList<DialogMenuItem>(4);
                	menuItems.add(new DialogMenuItem(0, "取消关注"));
                    MenuDialog menuDialog = new MenuDialog(FocusListActivity.this);
                    menuDialog.setTitle(userBaseInfo.getNickname());
                    menuDialog.setCanceledOnTouchOutside(true);
                    menuDialog.setItemsFromArrayList(menuItems);
                    menuDialog.setData(userBaseInfo);
                    // The row position travels with the dialog; the listener reads only the user
                    // from getData.
                    menuDialog.setExtraData(position);
                    menuDialog.setItemListener(menuItemListener);
                    menuDialog.show();
                }
                return true;
            }
        });
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(0);
		listView.setDivider(null);
		  AppEventHub.getInstance().setConnectionCallback(new AppEventHub.ConnectionCallback() {
	            @Override
	            public void onEarpiece() {
	                applySpeakerMode(false);
	            }
	            @Override
	            public void onSpeaker() {
	                // With a headset plugged in, a speaker request still routes to the earpiece
	                // path.
	                boolean isPlugged = SoundManager.getInstance().isHeadsetPlugged();
	                if (!isPlugged) {
	                	applySpeakerMode(true);
	                } else {
	                	applySpeakerMode(false);
	                }
	            }
	        });
	}
	/**
	 * Message codes: 2023 carries a local audio path to play, 2024 shows a toast, 25 marks
	 * playback stopped and releases audio, and 26 marks it playing again.
	 */
	private Handler m_handler7 = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			String m_filePath;
			super.handleMessage(msg);
			switch (msg.what) {
			case 2023:
				m_filePath = (String) msg.obj;
				// The user's signature is replaced by the local path, so a later play request for
				// this user takes the non-http branch of downloadSignSound and skips the download.
				selectedUser.setSignsound(m_filePath);
				if (!ConstellationUtils.isBlank(m_filePath)) {
					startPlayback(m_filePath);
					focusAdapter.isPlaying = true;
					focusAdapter.notifyDataSetChanged();
				}
				break;
			case 2024:
				DialogUtil.showToast(FocusListActivity.this, null, "", 1);
				break;
			case 25:
				focusAdapter.isPlaying = false;
				focusAdapter.notifyDataSetChanged();
				// Stopping also turns the speaker off, disconnects the event hub and drops the
				// headset receiver.
				initTitleBar();
				break;
			case 26:
				focusAdapter.isPlaying = true;
				focusAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The user whose signature is being fetched or played, set by eventListener and read when
	 * message 2023 arrives.
	 */
	UserBaseInfo selectedUser = null;
	ResultListener eventListener = new ResultListener() {
		@Override
		public void onResult(int eventModel, Object data) {

		}

		@Override
		public void onResultWithArgs(int eventModel, Object result, Object args1,
				Object args2) {
			// Event 100 marks the row as playing and fetches its signature; event 101 marks it
			// stopped and releases audio.
			if (eventModel == 100) {
				selectedUser = (UserBaseInfo) result;
				int position = (Integer) args1;
				focusAdapter.playingPosition = position;
				focusAdapter.notifyDataSetChanged();
				downloadSignSound(selectedUser.getSignsound(),
						m_handler7);
			} else if (eventModel == 101) {
				selectedUser = (UserBaseInfo) result;
				int position = (Integer) args1;
				focusAdapter.playingPosition = position;
				focusAdapter.isPlaying = false;
				focusAdapter.notifyDataSetChanged();
				initTitleBar();
			}

		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the cached follow list. Nothing changes when it is null or empty, so the list and
		// title keep their earlier values.
		fetchedList = UserFacade.getFollowList("2", ApplicationBase.loginInfo.getUserid());
		if (fetchedList != null && fetchedList.size() > 0) {
			firstUser = fetchedList.get(0);
			followList.clear();
			followList.addAll(fetchedList);
			focusAdapter.notifyDataSetChanged();
			titleTextView.setText("我的关注(" + followList.size() + ")");
			// The stored following count is one less than the number of cached rows.
			ApplicationBase.userInfo.setFollowing(""+(fetchedList.size()-1));
		}
		
	}
	
	@Override
	protected void onDestroy() {
		
		// The connection callback is cleared so the hub keeps no reference to this destroyed
		// activity.
		AppEventHub.getInstance().disconnect();
        AppEventHub.getInstance().setConnectionCallback(null);
        unregisterHeadsetReceiver();
		super.onDestroy();
	}
	
	
	/**
	 * Each call starts a new load task; the result arrives in onResult with task id 1.
	 */
	final void findContentView() {
		new FocusListLoadTask(this).execute();
	}



	@Override
	public void onResult(int taskID, Map<String, Object> data) {
		if (taskID == 1) {
			List<UserBaseInfo> tempData = new ArrayList<UserBaseInfo>();
			tempData = (ArrayList<UserBaseInfo>)data.get("list");
			// An empty or missing page leaves the list as it is and sets pagingState to 1 instead
			// of 2.
			if (tempData != null && tempData.size() > 0) {
				if (offset == 0) {
					if (tempData != null && tempData.size() > 0) {
						followList.clear();
						followList.addAll(tempData);
					}
				} else {
					if (tempData != null) {
						Iterator<UserBaseInfo> iter = tempData.iterator();
						UserBaseInfo d = null;
						while (iter.hasNext()) {
							d = (UserBaseInfo)iter.next();
							followList.addLast(d);
						}
					}
				}
				// Example: the first page at offset 0 replaces the list and moves offset to 20;
				// the next non-empty page is appended and moves it to 40.
				offset += 20;
				saveUsers(tempData);
				// The count is taken before firstUser is inserted, so it excludes that extra head
				// row.
				ApplicationBase.userInfo.setFollowing(""+followList.size());
				// With an empty cache there is no first user (it once left a blank row).
				if (firstUser != null) {
					followList.add(0,firstUser);
				}
				focusAdapter.notifyDataSetChanged();
				PullToRefreshListView.pagingState = 2;
			}else {
				PullToRefreshListView.pagingState = 1;
			}
		}else if (taskID == 2) {
			boolean result = (Boolean)data.get("suc");
			if (result) {
				// The row is removed by object identity, so it must be the same instance that the
				// menu dialog held.
				followList.remove(unfollowTarget);
				focusAdapter.notifyDataSetChanged();
				// A blank follow state changes nothing in the cache. A value of "1" becomes "3"
				// and any other value becomes "0", and each is written back with the current time.
				if (ConstellationUtils.isBlank(unfollowTarget.getIsfollowed())) {
					
				}else {
					if (unfollowTarget.getIsfollowed().equals("1")) {
						unfollowTarget.setIsfollowed("3");
						UserFacade.updateFollow(unfollowTarget.getUserid(), "", dateFormat.format(new Date()));
					}else {
						unfollowTarget.setIsfollowed("0");
						UserFacade.updateFollow(unfollowTarget.getUserid(), "", dateFormat.format(new Date()));
					}
				}
				// safeParseInt is used in case the stored count is not a number, and one is taken
				// off it.
				ApplicationBase.userInfo.setFollowing(""+(ConstellationUtils.safeParseInt(ApplicationBase.userInfo.getFollowing())-1));
				DialogUtil.showToast(FocusListActivity.this, null, "成功取消关注", 0);
			}
		}
		// Runs for every task id, so the refresh spinner stops and the title count updates even
		// after an empty page or a failed unfollow.
		long startTime = System.currentTimeMillis();
		String label = 0 == startTime ? "" : dateFormat.format(new Date(startTime));
		pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pullListView.onRefreshComplete();
		titleTextView.setText("我的关注(" + followList.size() + ")");
	}
	
	/**
	 * Each entry's follow state and timestamp are written to the follow table, and its profile is
	 * saved.
	 */
	private static void saveUsers(List<UserBaseInfo> tempData) {
		for (int i=0; i<tempData.size(); i++) {
			UserBaseInfo userInfo = tempData.get(i);
			
			UserFacade.updateFollow(userInfo.getUserid(), userInfo.getIsfollowed(), userInfo.getDateline());
			UserFacade.saveUserBaseInfo(userInfo);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any click first stops voice playback that is running.
		if (focusAdapter.isPlaying) {
			removeGiftView();
			focusAdapter.isPlaying = false;
		}
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Audio is released as the activity finishes, so playback does not continue after the
		// screen closes.
		initTitleBar();
	}

	/**
	 * The stop is sent through the handler and not done directly, so it runs on the handler's
	 * thread along with the other playback state changes.
	 */
	final void removeGiftView() {
		Message msg = new Message();
		msg.what = 25;
		m_handler7.sendMessage(msg);
	}


	private AudioStreamer audioRecorder = new AudioStreamer();
	
	AudioStreamer.StreamListener recordListener = new AudioStreamer.StreamListener() {
        @Override
        public void onStateChanged(int state) {
            // State 1 shows the playing state, and states -1 and 2 release audio; other states are
            // ignored.
            if (state == 1) {
            	Message msg = new Message();
        		msg.what = 26;
        		m_handler7.sendMessage(msg);
            } else if (state == -1 || state == 2) {
            	Message msg = new Message();
        		msg.what = 25;
        		// arg1 carries the ending state, but case 25 does not read it.
        		msg.arg1 = state;
        		if(m_handler7 != null){
        			m_handler7.sendMessage(msg);
        		}
            }
        }
        
        @Override
        public void onRecordFinished(AudioStreamer.AacRecorder record, boolean success) {
        }
        @Override
        public void onRecordVolume(long timestamp, float volume) {
        }
        @Override
        public void onPlayVolume(long timestamp, float volume) {
        	
        }
    };
    
	
	MenuDialog.ItemSelectListener menuItemListener = new MenuDialog.ItemSelectListener() {
		
		
		@Override
		public void onItemSelected(int menuId, MenuDialog menuDialog) {
			UserBaseInfo userBaseInfo = (UserBaseInfo) menuDialog.getData();
			switch (menuId) {
			case 0:
				// unfollowTarget is set before the check task runs because the task-2 branch of
				// onResult uses it.
				unfollowTarget = userBaseInfo;
				new UserCheckTask(FocusListActivity.this).execute(new String[] { String.valueOf(userBaseInfo.getUserid()) });
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Stops playback and undoes everything startPlayback set up, in the reverse order.
	 */
	public void initTitleBar() {
		audioRecorder.stopPlayback();
		AudioStreamer.setSpeakerOn(false);
		AppEventHub.getInstance().disconnect();
		unregisterHeadsetReceiver();
	}
	
	public void startPlayback(String m_filePath) {
		// Turns the speaker on and connects the event hub, whose callback then switches between
		// earpiece and speaker.
		AudioStreamer.setSpeakerOn(true);
		audioRecorder.startPlayback(m_filePath);
        AppEventHub.getInstance().connect();
        registerHeadsetReceiver();
        showFirstPlayTip();
	}
	/**
	 * Both branches use the same local file, the audio directory joined with the URL's base name.
	 */
	public static void downloadSignSound(String signsound, final Handler m_handler) {
		final String fileName = MediaManager.getBaseName(signsound);
		final String UserImagePath = StoragePaths.audioDir + "/" + fileName;
		// A value that does not start with "http" is taken as already local, and 2023 is posted at
		// once with the local path; otherwise FileDownloader gets the handler and the save path.
		if (!signsound.startsWith("http")) {
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = UserImagePath;
			m_handler.sendMessage(msg);
		} else {
			String url = signsound;
			FileDownloader fd = new FileDownloader(url, m_handler);
			fd.setUrl(url);
			fd.setSavePath(UserImagePath);
			fd.start();
		}
	}

}
