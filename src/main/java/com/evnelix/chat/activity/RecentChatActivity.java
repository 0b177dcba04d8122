/*
 * Shows the signed-in user's recent chat sessions in a list, with a banner header, and keeps that
 * list in step with the local message store. onCreate opens the DAOs for the user id saved in
 * preferences, then wires the list, its click handlers and a broadcast receiver. Every refresh
 * path calls initContentRoot to reload chatList from RecentMessageDao, then initStatusBarTint to
 * sort it and notify the adapter. User details missing from the local cache are fetched with
 * NearbyUserDetailTask, and onResult merges them back into the rows.
 */
package com.evnelix.chat.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.anchors.view.widget.AnchorBannerAd;
import com.evnelix.chat.adapter.RecentMessageAdapter;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.UserSet;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.AdInfo;
import com.evnelix.nearby.task.NearbyUserDetailTask;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.activity.SetNotDisturbActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 最近的聊天列表
 * */
public class RecentChatActivity extends ChatBaseActivity implements View.OnClickListener, TaskCallback{
	private ListView listView;

	/**
	 * Shown in place of the list whenever chatList is empty.
	 */
	private RelativeLayout		emptyView;

	private RecentMessageAdapter	adapter;
	
	private View notDisturbHeader;

	private TextView tipText;
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Backing list shared with RecentMessageAdapter: code here changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	LinkedList<RecentMessage> chatList = new LinkedList<>();
	
	private AdInfo adInfo = null;
	
	ChatMessageDao		messageDao	= null;
	RecentMessageDao	chatDao		= null;

	/**
	 * Always set to userId in onCreate; sent as the reader's id in read receipts.
	 */
	String currentUserId2 = "";
	
	/**
	 * Created while the activity is constructed, so the delayed refreshes below run on the main
	 * thread.
	 */
	private Handler handler = new Handler();
	private SharePreferenceHelp preferenceHelper = SharePreferenceHelp.getInstance(ApplicationBase.instance);
	private UserSet userSet = null;
	/**
	 * True when the stored settings have Not_Disturb_Start_Boolean == 1; the disturb broadcast
	 * also sets it.
	 */
	boolean notDisturbEnabled = false;
	
	String userId = "";
	
	AnchorBannerAd focusWidget = null;
	
	private View placeholderView = null;

	private Integer defaultCount = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_recent_message_layout);
		// Looked up before initContentRoot runs, because an empty session list makes that method
		// show this view.
		emptyView = (RelativeLayout) findViewById(R.id.rl_empty_layout);
		setFitSystemWindows(false);
		getTintManager().setStatusBarTintEnabled(false);

		View titleLayout = findViewById(R.id.layout_header);
		ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
		// Adds the status bar height to the header only while status bar tint is enabled.
		layoutParams.height += getTintManager().isStatusBarTintEnabled() ? getStatusBarHeight(this) : 0;
		titleLayout.setLayoutParams(layoutParams);
		
		userId = SharePreferenceHelp.getInstance(ApplicationBase.instance)
				.getStringValue("userid");
		currentUserId2 = userId;
		// With a blank user id the DAOs stay null, and initContentRoot then leaves chatList empty.
		if(!ConstellationUtils.isBlank(userId)) {
			messageDao = ChatMessageDao.getInstance(userId);
			chatDao = RecentMessageDao.getInstance(userId);
		}
		//勿扰
		//查询
		userSet = UserSetDao.loadSettings(userId);
		if (userSet == null) {
			userSet = new UserSet();
		} else {
			if (userSet.Not_Disturb_Start_Boolean == 1) {
				notDisturbEnabled = true;//userSet中的字段勿扰开启
			}
		}
		
		//加载数据
		initContentRoot();

		listView = (ListView) findViewById(R.id.plv_datalist);
		
		//头条
		View adView = View.inflate(this,R.layout.fragment_live_focus,null);
		focusWidget =  new AnchorBannerAd();
		focusWidget.initView(adView);
		focusWidget.attachActivity(this);
		// Adding the banner as a header shifts list positions by one.
		listView.addHeaderView(adView);
		
		//勿扰
		notDisturbHeader = LayoutInflater.from(RecentChatActivity.this).inflate(
				R.layout.nearby_set_notdisturb_headview, null);
		
		listView.setDivider(null);
		listView.setFadingEdgeLength(0);
		listView.setFooterDividersEnabled(true);

		listView.setSelector(R.drawable.more_item_selector);
		listView.setCacheColorHint(0);
		
		adapter = new RecentMessageAdapter(RecentChatActivity.this, chatList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecentMessage recentMessage = (RecentMessage) parent.getItemAtPosition(position);
				// 头部视图没有对应的会话
				if (recentMessage == null) {
					return;
				}
				// Unread messages are fetched before they are marked read, so the read receipts
				// below can still be built from them.
				final LinkedList<ChatMessage> unreadMessages = messageDao.getUnreadMessages(recentMessage.getUserid());
				messageDao.markNewMessagesRead(recentMessage.getUserid());
				chatDao.clearNewNum(recentMessage.getUserid());
				recentMessage.setNewNum(0);
				// Distances under 0.01 are shown as the minimum: 0.004 becomes "0.01km", while 2.5
				// stays "2.5km".
				String distance = (recentMessage.getDistance() < 0.01 ? 0.01 : recentMessage.getDistance()) + "km";
				
				/** 判断是否是小秘书，是则跳入小秘书窗口 **/
				if(null != recentMessage.getUserid() && UserConstants.secretaryID.contains(recentMessage.getUserid())) {
					Intent intent = new Intent();
					intent.setClass(RecentChatActivity.this, ChatActivity.class);
					intent.putExtra("userid", recentMessage.getUserid());
					intent.putExtra("friendShowName", recentMessage.getShowName());
					intent.putExtra("distance", distance);
					startActivity(intent);
				} else {
					ActivityLauncher.openNewChat(RecentChatActivity.this, recentMessage.getUserid(), 
							distance, recentMessage.getShowName());
				}
				// The list is re-sorted and redrawn so the cleared unread badge shows at once.
				initStatusBarTint();
				if(unreadMessages.size() > 0){
					for (ChatMessage chatMessage : unreadMessages) {
						//部分会话类型不推送已读状态
						if(recentMessage.getCommType()!=2 
								&& recentMessage.getCommType()!=10
								&& recentMessage.getCommType()!=9){
							String body = ChatMessageHelper.buildReadMessageJson(chatMessage, currentUserId2);
							ChatMessageHelper.sendPlainMessage("ReadMsg", body, recentMessage.getUserid());
						}
					}
				}
				// 将未读消息数量减少
				sendBroadcast(new Intent("com.evnelix.msg.refresh.chatmessage.count"));
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			final RecentChatActivity activity = RecentChatActivity.this;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final RecentMessage recentMessage = (RecentMessage) parent
						.getItemAtPosition(position);
				if (recentMessage != null) {
					ArrayList<DialogMenuItem> menuList = new ArrayList<DialogMenuItem>(
							4);
					// Each item value is matched by the switch in onItemSelected below: 0 deletes
					// this session and 1 deletes all of them.
					menuList.add(new DialogMenuItem(0, "删除该消息"));
					menuList.add(new DialogMenuItem(1, "清空消息列表"));

					MenuDialog dialog = new MenuDialog(activity);
					dialog.setTitle(recentMessage.getShowName());
					dialog.setCanceledOnTouchOutside(true);
					dialog.setItemsFromArrayList(menuList);
					// The dialog holds the row itself, so the listener deletes the entry that was
					// pressed even if the list has changed since.
					dialog.setData(recentMessage);
					dialog.setExtraData(position);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setItemListener(new MenuDialog.ItemSelectListener() {
						@Override
						public void onItemSelected(int itemValue, MenuDialog dialog) {
							int pos = (Integer) dialog.getExtraData();
							RecentMessage rm = (RecentMessage) dialog
									.getData();
							switch (itemValue) {
							case 0:
								// 删除该消息
								activity.chatDao.delete(rm.getUserid());
								activity.messageDao.deleteUserMessages(rm
										.getUserid());
								activity.chatList.remove(rm);
								initStatusBarTint();
								
								//更新未读的消息条数
								sendBroadcast(new Intent("com.evnelix.msg.refresh.chatmessage.count"));
								break;

							case 1:
								// 清空消息列表
								List<RecentMessage> updateList = new ArrayList<RecentMessage>();
								updateList.addAll(chatList);
								for (RecentMessage item : updateList) {
									activity.chatDao
											.delete(item.getUserid());
									activity.messageDao
											.deleteUserMessages(item
													.getUserid());
									activity.chatList.remove(item);
								}
								initStatusBarTint();
								updateList.clear();
								//更新未读的消息条数
								sendBroadcast(new Intent("com.evnelix.msg.refresh.chatmessage.count"));
								break;

							default:
								break;
							}
						}
					});
					dialog.show();
				}
				return true;
			}
		});

		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("com.evnelix.msg.refresh.chat.list");
		refreshFilter.addAction("com.evnelix.friend.black.action");
		refreshFilter.addAction("com.evnelix.friend.black.recover.action");
		refreshFilter.addAction("com.evnelix.user.info.refresh.action");
		refreshFilter.addAction("com.evnelix.setting.disturb.action");
		// Unregistered in onDestroy. The "by.userid" action handled in the receiver is not in this
		// filter.
		this.registerReceiver(chatReceiver, refreshFilter);
		
		tipText = (TextView) findViewById(R.id.textView1);
		tipText.setOnClickListener(this);
		tipText.setText(Html.fromHtml("没消息？快去<font color='#ff6418'>发布话题</font>约起来"));
	}

	@Override
	protected void onResume() {
		//加载头条
		focusWidget.loadAdInfo();
		
		ApplicationBase.instance
				.sendBroadcast(new Intent("ranking.fragment.close.audio.acaion"));
		super.onResume();
	}

	/**
	 * Replaces chatList with the sessions stored for this user and fills in per-row details, but
	 * does not redraw; callers follow it with initStatusBarTint. It works on the stored list, so
	 * any UserInfo attached earlier is reloaded from the UserFacade cache.
	 */
	private void initContentRoot() {
		//检测消息
		if(chatDao != null){
			LinkedList<RecentMessage> tempChatList = chatDao.getRecentMessages();
			AppLogs.logWarnWithTag("chatlog", "最近消息列表数目:" + tempChatList.size());
			
			chatList.clear();
			chatList.addAll(tempChatList);
			
			if(chatList.size() > 0){
				for (int i = 0; i < tempChatList.size(); i++) {
					RecentMessage recentMessage = tempChatList.get(i);
					AppLogs.logWarnWithTag("chatlog", recentMessage.getShowName() + ":" + recentMessage.getDistance());
					// For comm types 3 and 13 the row takes its state from the stored message it
					// points to; for state 16 it also takes the message body as its preview text.
					if(recentMessage.getCommType() == 3 || recentMessage.getCommType() == 13){
						ChatMessage chatMessage = ChatMessageDao.getInstance(userId).getMessage(recentMessage.getMsgID());
						// getMessage gives null for a msgID no longer stored; the session row then
						// keeps its state.
						if(chatMessage == null) {
						} else if(chatMessage.getState() == 12) {
							recentMessage.setState(12);
						} else if(chatMessage.getState() == 13) {
							recentMessage.setState(13);
						} else if(chatMessage.getState() == 14) {
							recentMessage.setState(14);
						} else if(chatMessage.getState() == 15) {
							recentMessage.setState(15);
						} else if(chatMessage.getState() == 16) {
							recentMessage.setState(16);
							recentMessage.setMessage(chatMessage.getBody());
						} else if(chatMessage.getState() == 17) {
							recentMessage.setState(17);
						} else if(chatMessage.getState() == 18) {
							recentMessage.setState(18);
						}
					}
					
					new UserFacade();
					// A cached UserInfo is attached directly. Otherwise a task with id 3 is
					// started for this user, and its result is attached later in onResult.
					UserInfo userInfo = UserFacade.getUserDetail(recentMessage.getUserid());
					if(userInfo == null) {
						//调接口获取用户详情并保存
						String fromUserId = recentMessage.getUserid();
						Double[] location = ApplicationBase.getLocation();
						// The location array holds latitude at index 0 and longitude at index 1;
						// the task gets userid, longitude, latitude in that order.
						Double longitude = location[1];
						Double latitude = location[0];
						new NearbyUserDetailTask(this, 3).startTask(new String[]{fromUserId,String.valueOf(longitude),String.valueOf(latitude)});
					} else {
						recentMessage.setUserInfo(userInfo);
						continue;
					}
				}
				
			}else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
        
	}

	/**
	 * Shows or hides the empty view, sorts chatList and always notifies the adapter, even when the
	 * list is empty.
	 */
	public final void initStatusBarTint() {
		if(chatList == null || chatList.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			if(chatList != null && chatList.size() > 0){
				// This is the JDK switch for the older merge sort.
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); 
				// Sorts first by RecentMessage's own natural order. Collections.sort is stable, so
				// the second sort moves pinned sessions up while keeping this order within each
				// pin level.
				Collections.sort(chatList);
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); 
				try {
					// Sorts by higher is_msg_top first: a "1" row compares as -1 against a "0" row
					// and so goes above it. If either row has no UserInfo the pair compares equal,
					// and a blank flag is written back to the row as "0" before parsing.
					Collections.sort(chatList, new Comparator(){
						@Override
						public int compare(Object o1, Object o2) {
							int i = 0;
							RecentMessage recentMessage1 = (RecentMessage) o1;
							RecentMessage recentMessage2 = (RecentMessage) o2;
							
							if(recentMessage1.getUserInfo() != null && recentMessage2.getUserInfo() != null){
								if(ConstellationUtils.isBlank(recentMessage1.getUserInfo().getIs_msg_top())) {
									recentMessage1.getUserInfo().setIs_msg_top("0");
								}
								
								if(ConstellationUtils.isBlank(recentMessage2.getUserInfo().getIs_msg_top())) {
									recentMessage2.getUserInfo().setIs_msg_top("0");
								}
								
								int item1Value = ConstellationUtils.safeParseInt(recentMessage1.getUserInfo().getIs_msg_top());
								int item2Value = ConstellationUtils.safeParseInt(recentMessage2.getUserInfo().getIs_msg_top());
								
								if (item1Value > item2Value) {
									i = -1;
								} else if (item2Value > item1Value) {
									i = 1;
								}
							}
							return i;
						}
					});
				} catch (Exception e) {
				}
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	/*执行刷消息操作的广播监听*/
	BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.evnelix.msg.refresh.chat.list".equals(intent.getAction())) {
				initContentRoot();
			} else if ("com.evnelix.msg.refresh.chat.list.by.userid".equals(intent
					.getAction())) {
				String userid = intent.getStringExtra("userid");
				return;
			} else if ("com.evnelix.friend.black.action".equals(intent
					.getAction())) {
				String userid = intent.getStringExtra("userid");
				if (chatDao != null) {
					// Flag 1 marks the user as blacklisted in the session table, and the recover
					// action below resets it to 0.
					chatDao.updateFlag(userid, 1);
					initContentRoot();
				}
				return;
			} else if ("com.evnelix.friend.black.recover.action".equals(intent
					.getAction())) {
				String userid = intent.getStringExtra("userid");
				if (chatDao != null) {
					chatDao.updateFlag(userid, 0);
					initContentRoot();
				}
				return;
			} else if ("com.evnelix.user.info.refresh.action"
					.equals(intent.getAction())) {
				String userid = intent.getStringExtra("userid");
				String photourl = intent.getStringExtra("avatar");
				String nickname = intent
						.getStringExtra("nickname");
				String distance = 	intent.getStringExtra("distance");
				if (!ConstellationUtils.isBlank(distance) && chatDao != null) {
					// The distance is stored only when the broadcast carries one; the avatar and
					// nickname extras are read but not stored here.
					chatDao.updateDistance(userid, distance);
				}
				if (chatDao != null) {//更新UI
					initContentRoot();
				}
				return;
			} else if ("com.evnelix.setting.disturb.action".equals(intent
					.getAction())) {
				//勿扰重新加载
				if (intent.getIntExtra("isopen", 0) == 1) {
					//打开
					notDisturbEnabled = true;
					if (notDisturbEnabled) {
						// The header is removed before it is added, so repeated "on" broadcasts
						// never leave two copies in the list.
						listView.removeHeaderView(notDisturbHeader);
						listView.addHeaderView(notDisturbHeader);
					}
				} else {//关闭
					notDisturbEnabled = false;
					listView.removeHeaderView(notDisturbHeader);
				}
			} else {
				return;
			}
			
			initStatusBarTint();
		}
	};

	@Override
	public final void onChatMessage(ChatMessage message) {
		super.onChatMessage(message);
		// Each of the three message callbacks schedules a full reload and re-sort 200 ms later on
		// the main-thread handler.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				initContentRoot();
				initStatusBarTint();
			}
			
		}, 200);
		
	}
	
	@Override
	public final void onMessageStatusChanged(String fromUserid, String toUserid,
			String msgID, int status, int msgState) {
		super.onMessageStatusChanged(fromUserid, toUserid, msgID, status, msgState);
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				initContentRoot();
				initStatusBarTint();
			}
			
		}, 200);
	}

	@Override
	public final void onMessageRead(String msgID) {
		super.onMessageRead(msgID);
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				initContentRoot();
				initStatusBarTint();
			}
			
		}, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(chatReceiver);
	}
	
	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		// Only task id 3, the user-detail lookup started in initContentRoot, is handled here.
		if(taskID == 3) {
			//userInfo
			UserInfo userInfo = (UserInfo) data.get("userInfo");
			if(userInfo != null){
				new UserFacade();
				// The details are cached first, so later calls to initContentRoot find them
				// without starting another task.
				UserFacade.saveUserInfo(userInfo);
				// Every row with the same user id gets the details, then the list is re-sorted so
				// pinned users move up.
				for(int m = 0; m < chatList.size(); m++){
					if(chatList.get(m).getUserid().equals(userInfo.getUserid())){
						chatList.get(m).setUserInfo(userInfo);
					}
				}
				
				initStatusBarTint();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back sends the user to the home screen instead of finishing, so this activity and its
		// receiver stay alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close_ad_tip:
			EventTracker.trackEvent(12);
			preferenceHelper
					.setStringValue("chat_ad_id", adInfo.getAid());
			break;

		case R.id.webView_ad:
			EventTracker.trackEvent(11);
			Uri uri = Uri.parse(adInfo.getUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
			
		case R.id.rl_set_nodisturb:
			intent = new Intent(this,SetNotDisturbActivity.class);
			// Settings are loaded again here so the settings screen gets the currently stored
			// values.
			userSet = UserSetDao.loadSettings(ApplicationBase.userInfo.getUserid());
			intent.putExtra("userSet", userSet);
			startActivity(intent);
			break;
		case R.id.textView1:
			// The empty-list hint text (tipText) switches the app to its main tab.
			BroadcastSender.sendShowMainTab();
			break;

		default:
			break;
		}
	}
}
