package com.evnelix.chat.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.asynctask.StringRequestTask;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.GiftParser;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.Gift;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.chat.view.VipPricePopup;
import com.evnelix.common.db.DbManager;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.NotificationHelper;
import com.evnelix.common.view.AutoHeightLayout.AutoHeightLayout;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.entity.QuestionMessageEntity;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.PhotosActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.UserReceivePrivateImage;
import com.evnelix.nearby.entity.UserReceiveVideo;
import com.evnelix.user.dao.UserBehaviorDao;
import com.evnelix.user.model.UserBehavior;
import com.evnelix.user.model.UserInfo;
import com.evnelix.user.model.UserPhotos;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.xutils.common.Callback.Cancelable;

public class NewChatActivity extends ChatBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
		ExpressPanelFragment.ExpressSelectionListener, FunctionPanelFragment.OnFunctionSelectedListener,
		SmallVideoRecorderFragment.OnVideoRecordedListener, ExpressPopup.OnExpressSelectedListener, MapResultListener,TaskCallback {


	public static NewChatActivity instance = null;
	public static String currentMsgId = "";
	public static boolean isVisible = false;
	public static String lastFlowerCallMsgId = "";
	public static Object FLOWER_LOCK = new Object();
	public static int unreadCount = 0;
	
	public Button giftButton;
	public Button actionButton;

	private AutoHeightLayout autoHeightLayout;
	private FragmentManager fragmentManager;
	ChatMessageDao messageDao;
	public ChatMessageAdapter2 chatAdapter;
	private ListView messageListView;
	View inputPanelView;
	public boolean isBusy = false;
	public String chatUserId = "";
	private UserInfo userInfo = null;
	private LinearLayout bottomBoxLayout;
	private EditText inputEditText;
	 public TextView cancelHintView;
		Button callButton;
		ImageView privateImage;
		ImageView privateImageLoadingView;
		LinearLayout privateImageBlackBg;
		TextView waveTipText ;
	private View callTimeLayout;
	private ChatMessage currentMessage;
	private VipPricePopup loadingDialog2;
	WaitDialog loadingDialog;
	
	public static Map<String,Thread> fireThreadMap=new HashMap<String, Thread>();
	
	private int activePanelType=1;
	@Override
	public final void onMapResult(int actionID, Map data) {
		if (actionID == 12) {
			QuestionMessageEntity questionMessage;
			String answerString = "";

			ChatMessage item = (ChatMessage) data.get("item");
			int answer = (Integer) data.get("answer");

			ResponseParser rp = new ResponseParser();
			questionMessage = rp.parseQuestionMessage(item.getBody());
			if (questionMessage.getAnswer().size() > 0) {
				String modAnswer = item.getBody().replace(
						questionMessage.getQuestion().getQcontent(),
						"" + questionMessage.getQuestion().getQcontent() + ""
								+ questionMessage.getAnswer().get(answer).getAcontent());
				answerString = modAnswer;
			}
			answerString = answerString.replace("answer", "null");
			String qaid = questionMessage.getQaid();
			String aid = questionMessage.getAnswer().get(answer).getAid();
			
			new StringRequestTask(NewChatActivity.this).execute(qaid,aid);
			
			UserConstants.questionAsAnswer.put(questionMessage.getQaid(), true);
			sendCommMessage(answerString, 11, "", 0);

			SharedPrefsHelper.saveString("questionAnswer", new Gson().toJson(UserConstants.questionAsAnswer));
		} else if (actionID == 16) {
			if (loadingDialog2 != null) {
				if (activePanelType == 1) {
					callTimeLayout.setVisibility(View.VISIBLE);
					cancelHintView.setVisibility(View.VISIBLE);
					bottomBoxLayout.setVisibility(View.VISIBLE);
				} else if (activePanelType == 2) {
					inputPanelView.setVisibility(View.VISIBLE);
				}
				loadingDialog2 = null;
			}
		} else if (actionID == 14) {
			startCall2(true);
		} else if (actionID == 15) {
			startCall2(false);
		} else if (actionID == 1) {
			data.get("linearlayout");
			ChatMessage item = (ChatMessage) data.get("item");
			if (item.getCommType() != 1 && item.getCommType() != 14 && item.getCommType() != 10) {
				item.getCommType();
			}
			if (item.getCommType() == 1) {
			
				if (!ConstellationUtils.isBlank(item.getBody())
						|| !ConstellationUtils.isBlank(item.getLocalFileName())) {
					String path = "";
					int curretPage = -1;
					int i1 = 0;
					UserPhotos userPhotos = new UserPhotos(); // 相册
					ArrayList<DragUserAlbumInfo> drags = new ArrayList<DragUserAlbumInfo>();
					int i0 = 0;
					for (i0 = 0; i0 < chatAdapter.getMessages().size(); i0++) {
						if (chatAdapter.getMessages().get(i0).getCommType() == 1) {
							if (item.getMsgID() != null && chatAdapter.getMessages().get(i0).getMsgID() != null) {
								// 当前展示图片的ID
								if (item.getMsgID().equals(chatAdapter.getMessages().get(i0).getMsgID())) {
									curretPage = i1;
								}
							}
							DragUserAlbumInfo drag = new DragUserAlbumInfo();
							if (ConstellationUtils.isBlank(chatAdapter.getMessages().get(i0).getLocalFileName())) {
								path = ServerApi.getMessageUrl(chatAdapter.getMessages().get(i0).getBody());
							} else {
								path = "file:/"+ chatAdapter.getMessages().get(i0).getLocalFileName();
							}
							drag.m_icoNetWorkUrl = path;
							drag.m_id = 0;
							drag.m_imageNetWorkUrl = path;
							drag.m_myPraiseCount = 0;
							drag.m_myTreadCount = 0;
							drag.m_ord = i0;
							drag.m_praiseCount = 0;
							drag.status = "1";
							drags.add(drag);
							i1++;
						}

					}
					userPhotos.setAlbumInfos(drags);
					Intent intent = new Intent(this, PhotosActivity.class);
					intent.putExtra("userPhotos", userPhotos);
					intent.putExtra("userid", chatUserId);
					intent.putExtra("userNickname", userInfo.getNickname());
					intent.putExtra("curretPage", curretPage);
					intent.putExtra("isFromHead", false);
					intent.putExtra("isFromPhotos", false);
					intent.putExtra("fromMessageList", true);
					startActivity(intent);
				}

			} else if (item.getCommType() == 10) {
				
				UserReceiveVideo rc	= userInfo.getReceive_video();
				if (item.getMsgSendType().equals("receiver") && null != rc
						&& !rc.getStatus().equals("0")) {
					if (ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils
							.safeParseFloat(rc.getStatus())) {
						ActivityLauncher.showAlertDialog(NewChatActivity.this, "", "",
								"", rc.getContent(), "", chatUserId);
					} else {
						// 1.5秒内只提示一次
						if (!isVideoRequestPending) {
							this.showToast(rc.getContent());
							isVideoRequestPending = true;
							messageListView.postDelayed(new Runnable() {
								public void run() {
									isVideoRequestPending = false;
								}
							}, 1500);
						}
					}
				} else {
					if (item.getFromUserid().equals(chatUserId)) {
						ActivityLauncher.openPlayVideo((Context) NewChatActivity.this,
								ServerApi.getMessageUrl(item.getBody()),
								item.getMsgID());
					} else {
						ActivityLauncher.openPlayVideo((Context) NewChatActivity.this,
								item.getLocalFileName(), item.getMsgID());
					}
				}

			} else if (item.getCommType() == 3) {
				if (ConstellationUtils.isBlank(currentMsgId)) {
					// 点击呼叫对方后隐去波动提示
					waveTipText.clearAnimation();
					waveTipText.setVisibility(View.GONE);
					if (userInfo.getCheck_video().equals("1")
							&& userInfo.getCheck_voice().equals("1")) {
						openVideoAudioSelect(callButton);
					} else {
						if (!userInfo.getCheck_voice().equals("1") && !userInfo.getCheck_video().equals("1")) {
							Toast.makeText(NewChatActivity.this, "对方暂时不想进行音视频通话", Toast.LENGTH_LONG).show();
						}
						if (userInfo.getCheck_video().equals("1")) {
							startCall2(true);
						}
						if (userInfo.getCheck_voice().equals("1")) {
							startCall2(false);
						}
					}
				} else {

					Toast.makeText(NewChatActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			} else if (item.getCommType() == 6) {
				if (item.getFromUserid().equals(chatUserId)) {
					// 收到的礼物
					Gift gift = GiftParser.parseGift(item.getBody());
					Intent giftActivity = new Intent(NewChatActivity.this,GiftDetailActivity.class);
					giftActivity.putExtra("gift", gift);
					giftActivity.putExtra("type", 3);
					giftActivity.putExtra("receiver_id", chatUserId);
					giftActivity.putExtra("gift_total", (int) item.getFileLength());
					startActivity(giftActivity);
				} else {
					// 发送的礼物
					Gift gift = GiftParser.parseGift(item.getBody());
					Intent giftActivity = new Intent(NewChatActivity.this,GiftDetailActivity.class);
					giftActivity.putExtra("gift", gift);
					giftActivity.putExtra("type", 2);
					giftActivity.putExtra("receiver_id", chatUserId);
					startActivity(giftActivity);
				}
			}
		} else if (actionID == 2) {
			String sendFlowerCallMsgId = "";
			synchronized (FLOWER_LOCK) {
				sendFlowerCallMsgId = (String) data.get("sendFlowerCallMsgId");
				if (!lastFlowerCallMsgId.equals(sendFlowerCallMsgId)) {
					lastFlowerCallMsgId = sendFlowerCallMsgId;
					int j = (Integer) data.get("flowerNumber");
					dispatchCallCode(39);
					ChatMessage item = chatAdapter
							.findMessage(sendFlowerCallMsgId);
					item.setFlowerNumber(j);
					messageDao.updateFlowerNumber(sendFlowerCallMsgId, j);
					chatAdapter.notifyDataSetChanged();

					sendCommMessage(String.valueOf(j),
							5, "", 0);
				}
			}
		} else if (actionID == 3) {
			dispatchCallCode(38);
		
		} else if (actionID == 6) {
			ChatMessage chatMessage = (ChatMessage) data.get("chatMessage");
			if (NetworkUtils.isNetworkAvailable()) {
				chatMessage.setState(0);
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
				resendMessage(chatMessage, true);
			} else {
				Toast.makeText(NewChatActivity.this, "", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (actionID == 8) {
			int position = (Integer) data.get("position");
			final ChatMessage cm = (ChatMessage) chatAdapter.getMessages()
					.get(position);
			if (cm != null) {
				ArrayList<DialogMenuItem> list = new ArrayList<DialogMenuItem>(4);

				if (cm.getCommType() == 7) {
					list.add(new DialogMenuItem(2, ""));
				}

				list.add(new DialogMenuItem(0, ""));
				MenuDialog menuDialog = new MenuDialog(this);
				menuDialog.setTitle("");
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setItems(list);
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setItemListener(new MenuDialog.OnListMenuItemClickListener() {
					@Override
					public void onClick(DialogMenuItem item) {
						switch (item.getItemId()) {
						case 0: // 复制
							ClipboardManager cmb = (ClipboardManager) NewChatActivity.this
									.getSystemService(
											Context.CLIPBOARD_SERVICE);
							cmb.setPrimaryClip(ClipData.newPlainText(null,
									cm.getBody()));
							break;
						default:
							break;
						}
					}
				});
				menuDialog.show();

			}

		} else if (actionID == 9) {
			UserReceivePrivateImage rc = userInfo.getReceive_private_image();

			if (null != rc && !rc.getStatus().equals("0")) {
				if (ConstellationUtils.safeParseFloat(userInfo.getFriendly()) < ConstellationUtils
						.safeParseFloat(rc.getStatus())) {
					ActivityLauncher.showAlertDialog(NewChatActivity.this, "", "",
							"", rc.getContent(), "", chatUserId);
				} else {
					// 1.5秒内只提示一次
					if (!isVideoRequestPending) {
						this.showToast(rc.getContent());
						isVideoRequestPending = true;
						messageListView.postDelayed(new Runnable() {
							public void run() {
								isVideoRequestPending = false;
							}
						}, 1500);
					}
				}
			} else {

				final ChatMessage item = (ChatMessage) data.get("item");
				if (item.getAck() == 0) {
					item.setAck(1);
					ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance)
							.getStringValue("userid")).markAcked(item.getMsgID());
					chatAdapter.notifyDataSetChanged();
				}
				String path = ServerApi.getMessageUrl(item.getBody());
				privateImage.setVisibility(View.VISIBLE);
				privateImageBlackBg.setVisibility(View.VISIBLE);
				
				NewChatActivity.callActive =true;
				
				ImageLoader.getInstance().loadImage(path, avatarDisplayOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								privateImageLoadingView
										.setVisibility(View.VISIBLE);
								Animation hyperspaceJumpAnimation = AnimationUtils
										.loadAnimation(NewChatActivity.this, R.anim.wait_animation);
								privateImageLoadingView
										.startAnimation(hyperspaceJumpAnimation);
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								privateImageLoadingView
										.setVisibility(View.GONE);
								privateImageLoadingView.clearAnimation();
								privateImage
										.setImageResource(R.drawable.ms_common_def_header);

							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								privateImageLoadingView
										.setVisibility(View.GONE);
								privateImageLoadingView.clearAnimation();
								privateImage.setImageBitmap(arg2);

								if (fireThreadMap.get(item.getMsgID()) == null) {
									FireMessageThread fireThread = new FireMessageThread(
											item.getMsgID());
									fireThread.start();
									fireThreadMap.put(item.getMsgID(),fireThread);
								}

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
								privateImageLoadingView
										.setVisibility(View.GONE);
								privateImageLoadingView.clearAnimation();
								privateImage
										.setImageResource(R.drawable.ms_common_def_header);
							}

						});
			}
		}
	}

	public static boolean callActive = false;

	//清除本地聊天记录 
	public final void clearChatMessages() {
		if (currentMsgId.equals("")) {
			if (messageDao != null) {
				messageDao.deleteUserMessages(chatUserId);
			}

			RecentMessageDao recentMsgDao = this.getRecentMessageDao();
			recentMsgDao.clearMessage(chatUserId);

			this.chatAdapter.getMessages().clear();
			chatAdapter.notifyDataSetChanged();
			Intent intent = new Intent("com.evnelix.msg.refresh.chat.list");
			this.sendBroadcast(intent);
		} else {
			if (this.currentMessage != null) {
				this.chatAdapter.getMessages().clear();
				chatAdapter.notifyDataSetChanged();
			} else {
				ChatMessage cm = this.chatAdapter.getMessages().get(
						this.chatAdapter.getMessages().size() - 1);
				this.chatAdapter.getMessages().clear();
				this.chatAdapter.getMessages().add(cm);
				chatAdapter.notifyDataSetChanged();
			}
			messageDao.deleteMessagesExcept(currentMsgId);
		}
	}
	private Timer callTimeoutTimer = null;
	private TimerTask pingTask = null;
	Timer activityInfoTimer = null;
	TimerTask activityInfoTimerTask = null;

	private boolean isVideoRequestPending = false;
	boolean isWaiting = false;
	private DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	private Cancelable cancelable=null;
	
	@Override
	protected void onStop() {
		AppEventHub.getInstance().stop();
		AppEventHub.getInstance().setListener(null);
		releaseAudio();
		super.onStop();
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DorrerelInterface.setMessageCallback(null);
		hideSoftKeyboard();
		finishCall(true);
		if (callTimeoutTimer != null) {
			callTimeoutTimer.cancel();
		}
		if (pingTask != null) {
			pingTask.cancel();
		}
		if (activityInfoTimer != null) {
			activityInfoTimer.cancel();
		}

		if (activityInfoTimerTask != null) {
			activityInfoTimerTask.cancel();
		}
		
		if(cancelable!=null){
			cancelable.cancel();
			cancelable=null;
		}
		
		this.unregisterReceiver(callStateReceiver);
		instance = null;
		isVisible = false;

		try {
			int notifyid = NotificationHelper.getNotifyId(chatUserId);
			if (notifyid > 0) {
				NotificationHelper.cancelNotification(notifyid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationHelper.cancelNotification(261);
		this.chatAdapter.release();
		resetChatState();
	}

	private void resetChatState() {
		UserBehaviorDao dao = new UserBehaviorDao(DbManager.getInstance().getDatabase(currentUserId),this);
		UserBehavior ub = new UserBehavior();
		ub.setToUserId(chatUserId);
		ub.setInputWay(inputPanelView.getVisibility() == View.VISIBLE ? 1 : 0);
		ub.setDraft(this.inputEditText.getText().toString());
		dao.saveUserBehavior(ub);

		if (!ConstellationUtils.isBlank(this.inputEditText.getText().toString())) {

			String message = this.inputEditText.getText().toString();
			RecentMessage recentMessage = new RecentMessage();
			recentMessage.setMsgID("");
			recentMessage.setMessage(message);
			recentMessage.setUserid(chatUserId);
			recentMessage.setState(4);
			recentMessage.setShowName(this.userInfo.getNickname());
			recentMessage.setNewNum(0);
			recentMessage.setCreateTime(System.currentTimeMillis());
			recentMessage.setCommType(0);
			recentMessage.setDistance(0.0);

			this.getRecentMessageDao().save(recentMessage);
			this.sendBroadcast(new Intent("com.evnelix.msg.refresh.chat.list"));

		} else {
			sendDraftIfEmpty();
		}

	}

	public final class FireMessageThread extends Thread {
		private String messageId = "";
		public int remainingSeconds = 10;

		public FireMessageThread(String msgId) {
			this.messageId = msgId;
		}

		@Override
		public final void run() {
			try {
				while (remainingSeconds > 0) {
					Thread.sleep(1000);
					remainingSeconds--;
					
					ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException e) {
			}

			ChatMessageDao messageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
			messageDao.updateState(messageId, 6);
			Intent intent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
			intent.putExtra("msgId", messageId);
			ApplicationBase.instance.sendBroadcast(intent);
			
			NewChatActivity.fireThreadMap.remove(messageId);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			stopRinging();
			return false;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			stopRinging();
			break;
		case KeyEvent.KEYCODE_BACK:
			Fragment fragment = this.findVideoRecorderFragment();
			if (fragment != null && fragment.isAdded()) {
				Fragment fragment2 = findVideoRecorderFragment();
				if(fragment2!=null){
					FragmentTransaction transaction=fragmentManager.beginTransaction();
					transaction.remove(fragment2);
					transaction.commitAllowingStateLoss();
				}
				return false;
			}
			if (this.autoHeightLayout.isPanelVisible()) {
				closeAutoHeightPanel();
				return false;
			}
			hideSoftKeyboard();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
