/*
 * Shows the user's fans in a pull-to-refresh list, lets the user pick fans and send them one
 * greeting text, and plays a fan's voice clip from the list. The list is seeded from a synchronous
 * follow-list call, then pages from FansListLoadTask arrive in onResult under id 1, each moving
 * pageOffset forward by pageSize. Sending starts InviteTask; an id 6 result with value 0 stores a
 * chat message and recent-list entry per selected fan, then closes the screen. Voice playback runs
 * through playerHandler: list callbacks set selectedFan, playOrDownloadSound posts or downloads
 * the file, and player state changes post 25 or 26 to refresh the adapter.
 */
package com.evnelix.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milenex.audio.AudioStreamer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.common.callback.ResultListener;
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
import com.evnelix.more.adapter.UserListAdapter;
import com.evnelix.more.task.FansListLoadTask;
import com.evnelix.more.task.InviteTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.user.api.UserFacade;
import com.evnelix.view.BaseActivity;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HelloToFansListActivity extends BaseActivity implements View.OnClickListener,TaskCallback{
	private Button backButton;
	private TextView titleView;
	private RelativeLayout rootBox;
	private RelativeLayout navBar;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	UserListAdapter fansAdapter;
	private String userId;
	private long lastMsgTime;
	private LinearLayout helloBox;
	private ChatMessageDao chatMessageDao;
	private RecentMessageDao chatListDao;
	EditText x;
	private Button sendButton;
	private Button rightButton = null;
	/**
	 * Backing list shared with fansAdapter; it is changed in place and followed by
	 * notifyDataSetChanged, so the adapter keeps the same list instance.
	 */
	private LinkedList<UserBaseInfo>fansList=new LinkedList<UserBaseInfo>();
	private List<UserBaseInfo>pageFans=new ArrayList<UserBaseInfo>();
	/**
	 * Offset sent as the first task argument; it is reset to 0 on pull-down and grows by pageSize
	 * after each non-empty page, so with 200 per page the second request asks for offset 200.
	 */
	int pageOffset=0;
	private int pageSize=200;
	private SimpleDateFormat dateFormat=new SimpleDateFormat("MM-dd HH:mm");
	UserFacade userDao=new UserFacade();
	/**
	 * First entry of the follow list read in onCreate; it is put back at the head whenever the
	 * first page replaces the list.
	 */
	UserBaseInfo firstFan=null;
	/**
	 * Row whose voice clip is being handled; playerHandler writes the resolved file path into it,
	 * so it must be set before a 2023 message arrives.
	 */
	UserBaseInfo selectedFan=null;
	private AudioStreamer voicePlayer=new AudioStreamer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fouse_fans);
		// Falls back to the stored user id when the caller passes none.
		userId = getIntent().getStringExtra("userid");
		if (userId == null)
			userId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		voicePlayer.listener=playerListener;
		fansList.clear();
		x=(EditText) findViewById(R.id.hello_content);

		
		sendButton=(Button) findViewById(R.id.hello_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = x.getText().toString().trim();
				if(ConstellationUtils.isBlank(text)){
					Toast.makeText(HelloToFansListActivity.this,"请输入打招呼的文字内容",Toast.LENGTH_SHORT).show();
				}else if (fansAdapter.getSelectedUserIds().size()==0){
					Toast.makeText(HelloToFansListActivity.this,"请选择要打招呼的粉丝",Toast.LENGTH_SHORT).show();
				}else{
					// All selected ids go to InviteTask as one JSON array string; the loading
					// dialog shown here is dismissed in the id 6 branch of onResult.
					JSONArray json =new JSONArray(fansAdapter.getSelectedUserIds());
					showLoading(false, false);
					new InviteTask(HelloToFansListActivity.this).execute(new String[]{json.toString()});
				}
				
			}
		});
		
		backButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);
		rootBox = (RelativeLayout) findViewById(R.id.root_box);
		titleView = (TextView) findViewById(R.id.titleTextView);
		helloBox=(LinearLayout) findViewById(R.id.hello_box);
		helloBox.setVisibility(View.VISIBLE);
		backButton.setText("");
		backButton.setBackgroundResource(R.drawable.selector_return_icon);
		navBar = (RelativeLayout) findViewById(R.id.navBar);
		navBar.setPadding(DisplayUtils.dpToPx(ApplicationBase.instance, 5), 0,
				DisplayUtils.dpToPx(ApplicationBase.instance, 12), 0);
		RelativeLayout.LayoutParams paramsHome = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		paramsHome.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		paramsHome.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		backButton.setLayoutParams(paramsHome);
		titleView.setText("向粉丝打招呼");
		refreshListView = (PullToRefreshListView) findViewById(R.id.plv_nearby_user_list);
		listView = refreshListView.getRefreshableView();
		refreshListView.enablePullToRefresh();
		refreshListView.enableScrollingWhileRefreshing();
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh() {
				// Pull-down restarts paging from zero, so the next result replaces the list
				// instead of appending.
				pageOffset=0;
				findContentView();
			}

			@Override
			public void onPullUpToRefresh() {
				findContentView();
			}
		});
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
			}});
		fansAdapter=new UserListAdapter(HelloToFansListActivity.this, fansList, fansListener, true);
		listView.setAdapter(fansAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				removeGiftView();
				UserBaseInfo userBaseInfo = (UserBaseInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(HelloToFansListActivity.this, UserInfoDetailActivity.class);
				intent.putExtra("userid", userBaseInfo.getUserid());
				intent.putExtra("userInfo", userBaseInfo);
				startActivityWithAnim(intent);
			}
		});
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(0);
		listView.setDivider(null);
		// Seeds the list before the first paged load; if this returns null or empty, firstFan
		// stays null and the list starts empty.
		pageFans=UserFacade.getFollowList("3", userId);
		if(pageFans!=null && pageFans.size()>0){
			firstFan=pageFans.get(0);
			fansList.clear();
			fansList.addAll(pageFans);
			fansAdapter.notifyDataSetChanged();
		}
		findContentView();
		AppEventHub.getInstance().setConnectionCallback(
				new AppEventHub.ConnectionCallback() {
					@Override
					public void onConnected() {
						// The speaker is switched off on connect and, on disconnect, switched on
						// only when no headset is plugged in.
						applySpeakerMode(false);
					}

					@Override
					public void onDisconnected() {
						if (!SoundManager.getInstance().isHeadsetPlugged()) {
							applySpeakerMode(true);
						} else {
							applySpeakerMode(false);
						}
					}
				});
		// Both DAOs are keyed by user id, so ApplicationBase.userInfo and
		// ApplicationBase.loginInfo must be non-null when the screen opens.
		chatMessageDao = ChatMessageDao.getInstance(ApplicationBase.userInfo.getUserid());
		chatListDao =RecentMessageDao.getInstance(ApplicationBase.loginInfo.getUserid());
		AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				DisplayUtils.dpToPx(HelloToFansListActivity.this, 130));
		LinearLayout ll2 = new LinearLayout(HelloToFansListActivity.this);
		ll2.setLayoutParams(lp2);
		// Adds an empty 130dp footer, leaving blank space below the last row.
		listView.addFooterView(ll2,null,true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		// Closing the screen also stops any voice playback and releases the speaker, event hub
		// connection and headset receiver.
		initTitleBar();
	}

	
	final void findContentView() {
		// Requests one page starting at the current pageOffset with pageSize rows; the result
		// comes back through onResult with id 1.
		new FansListLoadTask(HelloToFansListActivity.this).execute(new String[]{String.valueOf(pageOffset), String.valueOf(pageSize)});
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(int taskID, Map<String, Object> resultMap) {
		//粉丝列表加载结果
		if(taskID==1){
			ArrayList<UserBaseInfo> pageUsers=new ArrayList<UserBaseInfo>();
			pageUsers=(ArrayList<UserBaseInfo>) resultMap.get("list");
			if (pageUsers != null && pageUsers.size() > 0) {
				// On the first page firstFan is put back at index 0 after the list is replaced. If
				// the follow list was empty, firstFan is null and nothing is added.
				if(pageOffset==0){
					if (pageUsers != null && pageUsers.size() > 0) {
						fansList.clear();
						fansList.addAll(pageUsers);
					}
					if (firstFan != null) {
						fansList.add(0, firstFan);
					}
				}else{
					if (pageUsers != null) {
						for (UserBaseInfo user : pageUsers) {
							fansList.addLast(user);
						}
					}
				}
				// The offset grows by the page size, so the next page starts after this one.
				pageOffset=pageOffset+pageSize;
				fansAdapter.notifyDataSetChanged();
				// Paging state is 2 after a non-empty page and 1 after an empty or missing page;
				// an empty page leaves pageOffset unchanged.
				PullToRefreshListView.pagingState=2;
			} else {
				PullToRefreshListView.pagingState=1;
			}
			// The refresh indicator is cleared whether or not rows arrived.
			refreshListView.onRefreshComplete();
		}else if(taskID==6){
			dismissLoading();
			Integer result = (Integer) resultMap.get("result");
			String content = (String) resultMap.get("content");
			// A 0 result records every selected fan's greeting in the local chat history and
			// recent list. Message ids join the user id and the current millis, moved past the
			// previous id's time if not later, so each message gets its own id.
			if (result == 0) {
				for(String uid:fansAdapter.getSelectedUserIds()){
					String text = x.getText().toString().trim();
					String nickname ="";
					// The nickname falls back to an empty string when there is no user info.
					if( ApplicationBase.userInfo != null) {
						nickname =  ApplicationBase.userInfo.getNickname();
					}
					if (!ConstellationUtils.isBlank( ApplicationBase.userInfo.getUserid())) {
						// Two fans handled in the same millisecond t get times t and t+1, giving
						// ids such as the user id followed by t and by t+1.
						long time = Math.max(System.currentTimeMillis(), lastMsgTime + 1);
						lastMsgTime = time;
						String msgId =  ApplicationBase.userInfo.getUserid() + String.valueOf(time);
						// A blank greeting stores nothing for that fan, but the broadcast, toast
						// and finish below still run.
						if (!ConstellationUtils.isBlank(text)) {
							ChatMessage message = ChatMessageHelper.createChatMessage(ApplicationBase.userInfo.getUserid(), uid, nickname, msgId, text, 7, "", 0l, 0, "send");
							String jsonString = ChatMessageHelper.buildClientMessageJson(message, "LongText");
							ChatMessageHelper.sendTypedMessage("LongText", jsonString, uid);
							chatMessageDao.insertMessage(message);
							RecentMessage recentMessage = new RecentMessage();
							recentMessage.setMsgID(message.getMsgID());
							recentMessage.setMessage(message.getBody());
							recentMessage.setUserid(uid);
							recentMessage.setNewNum(0);
							recentMessage.setDistance(ConstellationUtils.safeParseDouble("".replace(">", "").replace("<", "").replaceAll("km", "")));
							recentMessage.setCreateTime(message.getCreateTime());
							recentMessage.setCommType(message.getCommType());
							chatListDao.save(recentMessage);
						}
					}
				}
				// Broadcasts the refresh action so any receiver registered for it can reload the
				// chat list with the new entries.
				Intent intent = new Intent("com.evnelix.msg.refresh.chat.list");
				this.sendBroadcast(intent);
				Toast.makeText(HelloToFansListActivity.this,"已成功打招呼",Toast.LENGTH_SHORT).show();
				HelloToFansListActivity.this.finish();
			} else {
				// On a non-zero result the server's content text is shown when present, otherwise
				// a fixed network-failure message.
				if (!ConstellationUtils.isBlank(content)) {
					Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "打招呼失败,请检查您的网络", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Any click first stops a playing clip through the 25 handler message; only the back
		// button then closes the screen.
		if(fansAdapter.isPlaying){
			removeGiftView();
			fansAdapter.isPlaying=false;
		}
		switch (v.getId()){
		case R.id.leftButton:	
			finish();
			break;
		}
	}
	
	final void removeGiftView() {
		// Posts message 25 rather than stopping directly, so the adapter update and stop run on
		// the handler's thread.
		Message msg = new Message();
		msg.what = 25;
		playerHandler.sendMessage(msg);
	}

	/**
	 * 列表中语音播放与停止的回调
	 */
	ResultListener fansListener=new ResultListener(){

		@Override
		public final void onResult(int requestCode, Object ob) {
		}

		@Override
		public final void onResultWithArgs(int requestCode, Object resultCode,
				Object ob, Object requestName) {
			// Code 100 selects the row and starts its clip; code 101 selects the row and stops
			// playback.
			if(requestCode==100){
				selectedFan=(UserBaseInfo) resultCode;
				int position=(Integer) ob;
				fansAdapter.selectedPosition=position;
				fansAdapter.notifyDataSetChanged();
				// Needs a non-null sign sound, since playOrDownloadSound calls startsWith on it.
				playOrDownloadSound(selectedFan.getSignsound(), playerHandler);
			}else if(requestCode==101){
				selectedFan=(UserBaseInfo) resultCode;
				int position=(Integer) ob;
				fansAdapter.selectedPosition=position;
				fansAdapter.isPlaying=false;
				fansAdapter.notifyDataSetChanged();
				initTitleBar();
			}
		}};

		/**
		 * 处理语音下载结果与播放状态
		 */
		private Handler playerHandler=new Handler(){
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The file path replaces the fan's sign sound, so a later play of the same fan
				// takes the local branch of playOrDownloadSound when that path does not start with
				// http.
				case 2023:
					String filePath=(String) msg.obj;
					selectedFan.setSignsound(filePath);
					if(!ConstellationUtils.isBlank(filePath)){
						startPlayback(filePath);
						fansAdapter.isPlaying=true;
						fansAdapter.notifyDataSetChanged();
					}
					return;
				case 2024:
					DialogUtil.showToast(HelloToFansListActivity.this, null, "网络异常，请检查网络",1);
					return;
				// Sent for stop, error or end states of the player and by removeGiftView; it
				// clears the playing flag and releases audio through initTitleBar.
				case 25:
					fansAdapter.isPlaying=false;
					fansAdapter.notifyDataSetChanged();
					initTitleBar();
					return;
				// Sent when the player reports state 1, marking the row as playing.
				case 26:
					fansAdapter.isPlaying=true;
					fansAdapter.notifyDataSetChanged();
					return;
				default:
					break;
				}
			}
		};

		//停止语音播放
		public final void initTitleBar(){
			// Reverses startPlayback: stops the stream, switches the speaker off, disconnects the
			// event hub and unregisters the headset receiver.
			voicePlayer.stopPlayback();
			AudioStreamer.setSpeakerOn(false);
			AppEventHub.getInstance().disconnect();
			unregisterHeadsetReceiver();
			stopHelper();
		}
		public final void startPlayback(String path) {
			// The speaker is turned on before playback starts; the hub connection then triggers
			// the connection callback set in onCreate.
			AudioStreamer.setSpeakerOn(true);
			voicePlayer.startPlayback(path);
			AppEventHub.getInstance().connect();
			registerHeadsetReceiver();
			showFirstPlayTip();
			onPageSelectedHelper();
		}
		
		AudioStreamer.StreamListener playerListener=new AudioStreamer.StreamListener(){

			@Override
			public final void onRecordFinished(AudioStreamer.AacRecorder recordWrapper,
					boolean isValid) {
			}

			@Override
			public final void onRecordVolume(long timerMill, float amplitude) {
			}

			@Override
			public final void onStateChanged(int playerState) {
				// States -1 and 2 post 25 and state 1 posts 26; every other state is ignored. arg1
				// carries the state, but the handler does not read it.
				if ((playerState == -1) || (playerState == 2)) {
					Message msg = new Message();
					msg.what = 25;
					msg.arg1 = playerState;
					if(playerHandler!=null){
						playerHandler.sendMessage(msg);
					}
				} else if (playerState == 1) {
					Message msg = new Message();
					msg.what = 26;
					playerHandler.sendMessage(msg);
				}
			}

			@Override
			public final void onPlayVolume(long timerMill, float amplitude) {
			}};

			/**
			 * 播放语音：非网络地址直接交给 handler 播放本地文件，否则先下载
			 * 
			 * @param voiceUrl
			 * @param m_handler
			 */
			public static void playOrDownloadSound(String voiceUrl,final Handler m_handler) {
				String fileName = MediaManager.getBaseName(voiceUrl);
				// The local path is built from the base name of the URL, so a non-http value is
				// replaced by the same-named file in the audio directory, not used as given.
				String UserImagePath = StoragePaths.audioDir + "/" + fileName;
				if (!voiceUrl.startsWith("http")) {
					Message msg = Message.obtain();
					msg.what = 2023;
					msg.obj = UserImagePath;
					m_handler.sendMessage(msg);
					return;
				} else {
					// For http URLs the handler is passed to FileDownloader along with the local
					// save path.
					FileDownloader downloader=new FileDownloader(voiceUrl, m_handler);
					downloader.setUrl(voiceUrl);
					downloader.setSavePath(UserImagePath);
					downloader.start();
				}
			}
			@Override
			protected void onDestroy() {
				// Drops the hub callback as well, so the destroyed activity no longer changes
				// speaker mode.
				AppEventHub.getInstance().disconnect();
				AppEventHub.getInstance().setConnectionCallback(null);
				unregisterHeadsetReceiver();
				stopHelper();
				super.onDestroy();
			}
}
