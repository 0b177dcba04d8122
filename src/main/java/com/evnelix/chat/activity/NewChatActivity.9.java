package com.evnelix.chat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sip.SipManager;
import com.milenex.audio.AudioStreamer;
import com.evnelix.R;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.asynctask.ChatRequestWithDaoTask;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.services.MessageFileUploadService;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.util.VideoFrameUtils;
import com.evnelix.common.util.text.TextUtil;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewChatActivity extends ChatBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
		ExpressPanelFragment.ExpressionSelectListener, FunctionPanelFragment.OnFunctionSelectedListener,
		SmallVideoRecorderFragment.OnVideoRecordedListener, ExpressPopup.OnExpressSelectedListener,
		MapResultListener, TaskCallback {
	private TextView giftBadge;
	private EditText inputEditText;
	private ListView messageListView;
	public LinearLayout toolPanel;
	public Button actionButton;
	public ChatMessageAdapter2 chatAdapter;
	public RelativeLayout bottomLayout;
	public ToggleButton micToggle;
	public ToggleButton speakerToggle;
	WaitDialog waitDialog;
	ChatMessageDao messageDao;
	private PopupWindow activityInfoPopup;
	TextView waveTipText;
	public boolean stateFlag = false;
	private AudioStreamer voiceRecorder = new AudioStreamer();
	public String chatUserId = "";
	private String distanceText2 = "0km";
	private UserInfo userInfo = null;
	boolean handledFlag = false;

          //视频通话界面
	private SurfaceView remoteVideoView;
	private SurfaceView localVideoView;
	private RelativeLayout localVideoContainer;
	private RelativeLayout localVideoChatPanel;
	private ToggleButton speakerToggle2;
	private ToggleButton muteToggle;
	private int cameraIndex;
	private int pendingCount = 0;
	private java.util.Random random = new java.util.Random();
	private Boolean isSwapped = Boolean.valueOf(false);

	/**
	 * Counts down a burn-after-reading message, then marks it as state 6 and broadcasts
	 * ACTION_FIRE_MESSAGE so it gets removed. It runs once for each message id, and the id's entry
	 * is removed from fireThreadMap when it finishes.
	 */
	public final class FireMessageThread extends Thread{
		
		private String messageId = "";
		
		/**
		 * Public so other code can read or reset the remaining time. Each pass of the loop takes
		 * one second off, so the default of 10 gives about ten refresh broadcasts.
		 */
		public int remainingSeconds = 10;
		
		public FireMessageThread(String msgId){
			this.messageId = msgId; 
		}
		@Override
		public final void run() {
			try {
				// Each tick sends a list-refresh broadcast so the visible countdown can update. An
				// interrupt ends the loop early, but the message is still marked and fired below.
				while (remainingSeconds > 0) { 
					Thread.sleep(1000);
					remainingSeconds--;
					
					ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException e) {
			}
			// 倒计时结束或被中断
			ChatMessageDao.getInstance(
					SharePreferenceHelp.getInstance(ApplicationBase.instance)
							.getStringValue("userid")).updateState(
					messageId, 6);

			// 发送阅后即焚广播
			Intent intent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
			intent.putExtra("msgId", messageId);
			ApplicationBase.instance.sendBroadcast(intent);
			
			// The map entry is removed last, so while the thread is still running its id stays
			// registered.
			NewChatActivity.fireThreadMap.remove(messageId);
		}
	}

	/**
	 * Builds an outgoing message and hands it to resendMessage as a first send. Nothing happens
	 * when currentUserId is blank. The msgID is the user id followed by the current milliseconds,
	 * so two sends in the same millisecond get the same id.
	 */
	private void sendCommMessage(String context, int type, String fileName,
			long fileSize) {
		String username = "";
		if (ApplicationBase.userInfo != null) {
			username = ApplicationBase.userInfo.getNickname();
		}
		if (!ConstellationUtils.isBlank(currentUserId)) {
			String msgID = currentUserId + String.valueOf(System.currentTimeMillis());

			// Type 0 is plain text; blank text is dropped without a message.
			if (type == 0) {
				if (!ConstellationUtils.isBlank(context)) {
					ChatMessage chatMessage = ChatMessageHelper.createChatMessage(currentUserId,
							chatUserId,
							username, msgID, context, type, fileName,
							fileSize, 0, "send");
					
					resendMessage(chatMessage, false);
				}
			} else if (type == 14) {
				if (!ConstellationUtils.isBlank(context)) {
					AppLogs.logWarnWithTag("zhaopei", "小游戏1:" + context);
					String mid;
					// Dice gives a value from 1 to 6. Game text matching neither keyword sends
					// nothing.
					if (context.contains("掷骰子")) {
						mid = (random.nextInt(6) + 1) + "";
						ChatMessage chatMessage = ChatMessageHelper.createChatMessage(
								currentUserId, chatUserId, username,
								msgID, mid,
								type,
								fileName, 1, 0, "send");
						resendMessage(chatMessage, false);
					}
					else if (context.contains("剪刀石头布")) {
						// Rock-paper-scissors gives a value from 1 to 3.
						mid = (random.nextInt(3) + 1) + "";
						ChatMessage chatMessage = ChatMessageHelper.createChatMessage(
								currentUserId, chatUserId, username,
								msgID, mid,
								type,
								fileName, 2, 0, "send");
						resendMessage(chatMessage, false);
					}
				}
			} else if ((type == 7) || (type == 11)) {

				if (!ConstellationUtils.isBlank(context)) {
					ChatMessage chatMessage = ChatMessageHelper.createChatMessage(currentUserId,
							chatUserId,
							username, msgID, context, type, fileName,
							fileSize, 0, "send");
					resendMessage(chatMessage, false);
				}
			} else {
				ChatMessage chatMessage = ChatMessageHelper.createChatMessage(currentUserId, chatUserId,
						username, msgID, context, type, fileName, fileSize,
						0, "send");
				// 保存小视频缩略图
				if (chatMessage.getCommType() == 10) {
					Bitmap videoFrame = VideoFrameUtils.getVideoFrame(chatMessage.getLocalFileName());
					String localSmallVideoId = chatMessage.getMsgID();
					Bitmap smaillBitmap = Bitmap.createScaledBitmap(
							videoFrame, 500, 375, false);
					String fileName4 = StoragePaths.audioDir + "/";
					File smaillFile = new File(fileName4, localSmallVideoId
							+ "localSmallVideo.bmp");
					try {
						FileOutputStream smallStream = new FileOutputStream(smaillFile);
						smaillBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								smallStream);
						smallStream.flush();
						smallStream.close();
					} catch (Exception e) {
					}
				}
				resendMessage(chatMessage, false);
			}
		}
	}

	/**
	 * Jumps to the last message when the list has any. The second setSelection passes a pixel
	 * bottom as a position; ListView clamps that to the last item.
	 */
	public final void scrollToBottom() {
		if (chatAdapter.getCount() > 0) {
			messageListView.setSelection(chatAdapter.getCount() - 1);
		}
		messageListView.setSelection(messageListView.getBottom());
	}

	/**
	 * Time of the last flower sent, used to drop repeat flower sends that come within 2.5 seconds
	 * of each other.
	 */
	private long lastFlowerTime = 0;

	/**
	 * 发送广播，保存会话列表
	 * 
	 * @param chatMessage
	 * @param isres
	 *            false 为首次发送，true 为重发（只更新状态）
	 */
	private void resendMessage(final ChatMessage chatMessage,
			boolean isres) {
		// A flower within 2500 ms of the previous one is dropped completely: it is not stored,
		// shown or sent. Only flowers that pass this check move the timestamp forward.
		if (chatMessage.getCommType() == 5) {
			if (System.currentTimeMillis() - lastFlowerTime <= 2500) {
				AppLogs.logWarnWithTag("zhaopei", "阻止重复送花一次");
				return;
			}
			lastFlowerTime = System.currentTimeMillis();
		}

		// A first send adds the message to the adapter and inserts it into the database. A resend
		// only updates the stored state, because the row and the list entry already exist.
		if (!isres) {
			if (chatMessage != null) {
				chatAdapter.getMessages().add(chatMessage);
				chatAdapter.notifyDataSetChanged();
				scrollToBottom();
			}
			messageDao.insertMessage(chatMessage);
		} else {
			messageDao
					.updateState(chatMessage.getMsgID(), chatMessage.getState());
		}

		// 更新最近会话列表数据
		RecentMessage recentMessage = new RecentMessage();
		recentMessage.setMsgID(chatMessage.getMsgID());
		recentMessage.setMessage(chatMessage.getBody());
		recentMessage.setUserid(chatUserId);
		recentMessage.setNewNum(0);
		// The distance is saved to the recent list as a number. Markers such as ">1km" or "<0.5km"
		// are stripped first, so ">1km" becomes 1.0.
		if (distanceText2 == null) {
			distanceText2 = "0.0";
		}
		recentMessage.setDistance(ConstellationUtils.safeParseDouble(distanceText2.replace(
				">", "").replace("<", "").replaceAll("km", "")));
		recentMessage.setCreateTime(chatMessage.getCreateTime());
		recentMessage.setCommType(chatMessage.getCommType());
		getRecentMessageDao().save(recentMessage);

		// The recent-session row is saved before this broadcast, so listeners reload data that is
		// already up to date.
		Intent intent = new Intent("com.evnelix.msg.refresh.chat.list");
		sendBroadcast(intent);
		AppLogs.logWarnWithTag("zhaopei",
				"发出去的消息类型:" + chatMessage.getCommType());
		
          //文本消息
		if (chatMessage.getCommType() == 0) {
			ChatMessageHelper.sendTypedMessage("Text",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "Text"),
					chatUserId);
		}
           //小游戏
		if (chatMessage.getCommType() == 14) {
			ChatMessageHelper.sendTypedMessage("SmallGame",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "SmallGame"),
					chatUserId);
		}

          //长文本
		if (chatMessage.getCommType() == 7) {
			ChatMessageHelper.sendTypedMessage("LongText",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "LongText"),
					chatUserId);
		}
           //真心话
		if (chatMessage.getCommType() == 11) {
			ChatMessageHelper.sendTypedMessage("SincereWords",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "SincereWords"),
					chatUserId);
		}

         //送花
		if (chatMessage.getCommType() == 5) {
			ChatMessageHelper.sendTypedMessage("flower",
					ChatMessageHelper.buildClientMessageJson(chatMessage, "flower"),
					chatUserId);

		}

		// 发送视频文件
		if (chatMessage.getCommType() == 10) {
			Intent intent3 = new Intent(NewChatActivity.this,
					MessageFileUploadService.class);
			intent3.putExtra("msgId", chatMessage.getMsgID());
			intent3.putExtra("filePath", chatMessage.getLocalFileName());
			startService(intent3);
		} else if ((chatMessage.getCommType() != 0) // 文本
				&& ((chatMessage.getCommType() != 14)) // 小游戏消息
				&& ((chatMessage.getCommType() != 7)) // 长文本
				&& ((chatMessage.getCommType() != 3))
				&& ((chatMessage.getCommType() != 4))
				&& ((chatMessage.getCommType() != 5))  //送花
				&& ((chatMessage.getCommType() != 6))
				&& ((chatMessage.getCommType() != 11))) // 真心话

		{
			ChatRequestWithDaoTask task = new ChatRequestWithDaoTask(
					new ResultListener() {
						@Override
						public final void onResultWithArgs(int type, Object messKey,
								Object result, Object flag) { 
						}

						@Override
						public final void onResult(int type, Object result) {
							switch (type) {
							case 1:
								HttpHelper.HttpResult res = (HttpHelper.HttpResult) result;
								// A non-200 status or a null result goes to the else branch and
								// marks the message as state 4 (failed, can retry).
								if ((res != null) && (res.statusCode == 200)) {
									JSONObject json = OperateJson
											.ReadJsonString(res
													.content, false);
									if (json != null) {
										int error = ConstellationUtils
												.safeParseInt(OperateJson.getString(
														json,
														"errno"));
										String errorMsg = "";
										// "content" holds the server's error text. It is shown to
										// the user only when the failure cannot be retried.
										if (json.has("content")) {
											errorMsg = OperateJson
													.getString(
															json,
															"content");
										}

										// 是否能继续重试
										int isResend = -1;
										if (json.has("is_resend")) {
											isResend = ConstellationUtils
													.safeParseInt(OperateJson.getString(
															json,
															"is_resend"));
										}

										// On success the body is replaced with the server's mid,
										// so the message sent on carries a reference to the
										// uploaded file instead of the local path.
										if (error == 0) {
											AppLogs.logWarnWithTag("zhaopei",
													"消息已上传成功");
											String mid = "";
											try {
												mid = json.getString("mid");
											} catch (JSONException e) {
											}

											chatMessage.setBody(mid);
											chatMessage
													.setPace(// 文件消息上传完成时，进度置为100
													"100");
											chatMessage
													.setState(// 文件上传成功，表示消息状态为已发送成功
													1);

											// Types not listed here default to "Image".
											String messageType = "Image";
											if (chatMessage.getCommType() == 1) {		
												messageType = "Image";
											}
											if (chatMessage.getCommType() == 10) {
												messageType = "Video";
											} else if (chatMessage
													.getCommType() == 9) {
												messageType = "PrivateImage";
											}
											else if (chatMessage
													.getCommType() == 2) {
												messageType = "Sound";
											}
											 else if (chatMessage.getCommType() == 5) {
												messageType = "flower";
											}
											// 不是文本消息，发送的消息中body为上传获得的mid
											org.json.JSONObject jsonObject = ChatMessageHelper.buildClientMessageJson(
													chatMessage, messageType);
											ChatMessageHelper.sendTypedMessage(messageType, jsonObject,
													chatUserId);
										} else {// 发送失败
											// State 4 means the message can be resent. The message
											// in memory and the stored row are updated together.
											if (isResend != 0) { // 重试
												chatMessage.setPace("0");
												chatMessage
														.setState(4);
												if (messageDao != null) {
													messageDao
															.updateState(
																	chatMessage
																			.getMsgID(),
																	4);
												}
											} else {
												// 不重试
												chatMessage.setPace("0");
												chatMessage
														.setState(44);// 表示上传失败

												ChatMessage message = new ChatMessage();
												String mid = SharePreferenceHelp
														.getInstance(
																ApplicationBase.instance)
														.getStringValue(
																"userid")
														+ String.valueOf(System
																.currentTimeMillis());
												message.setMsgID(mid);
												message.setCommType(8);
												message.setState(6);
												message.setFromUserid(chatUserId);
												message.setToUserid(currentUserId);

												message.setMsgSendType("receiver");
												message.setAck(0);
												message.setBody(errorMsg);// 错误提示内容
												messageDao
														.insertMessage(message);
												chatAdapter.getMessages().add(
														message);

												if (messageDao != null) {
													messageDao
															.updateState(
																	chatMessage
																			.getMsgID(),
																	44);// 上传失败
												}
											}
										}
									}
								} else {

									chatMessage.setPace("0");
									chatMessage
											.setState(4);
									if (messageDao != null) {
										messageDao
												.updateState(
														chatMessage.getMsgID(),
														4);
									}
								}

								// Runs on every result-1 path, so the change in state or progress
								// is redrawn.
								chatAdapter.notifyDataSetChanged();

								return;
							}
						}
					});
			// Only images and sounds get a file-type string. Other uploaded types send an empty
			// type.
			String fileType = "";
			if (chatMessage.getCommType() == 1) { // img
				fileType = "image";
			} else if (chatMessage.getCommType() == 2) { // audio
				fileType = "sound";
			}
			
			// 上传文件
			task.execute(new String[] { chatMessage.getLocalFileName(),
					fileType, chatMessage.getMsgID() });
		}
	}

	public final void stopVoice() {
		voiceRecorder.stopPlayback();
	}



	/**
	 * Formats whole seconds under one minute as m:ss. Any value of 60 or more is capped at "1:00";
	 * for example 7 gives "0:07" and 42 gives "0:42".
	 */
	public static String formatTime(long msec) {
		if (msec < 10) {
			return "0:0" + msec;
		} else if (msec < 60) {
			return "0:" + msec;
		}
		return "1:00";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			// When both video and voice are allowed, the user picks one. If only one is allowed,
			// that kind of call starts directly.
			if (userInfo.getCheck_video().equals("1")
					&& userInfo.getCheck_voice().equals("1")) {
				openVideoAudioSelect(v);
				break;
			}
			if (!userInfo.getCheck_voice().equals("1")
					&& !userInfo.getCheck_video().equals("1")) {
				Toast.makeText(this, "对方暂时不想进行音视频通话", Toast.LENGTH_LONG)
						.show();
			}
			if (userInfo.getCheck_video().equals("1")) {
				startCall2(true);
			}
			if (userInfo.getCheck_voice().equals("1")) {
				startCall2(false);
			}
			break;
		case R.id.btn_mute:
			if (muteToggle.isChecked()) {
				DorrerelInterface.setMicMute(true);
			} else {
				DorrerelInterface.setMicMute(false);
			}
			break;
		case R.id.video_zuixiaohua_btn:
			bottomLayout.setVisibility(View.VISIBLE);
			toolPanel.setVisibility(View.VISIBLE);
			// pendingCount toggles which surface is full screen: 0 puts the local view full screen
			// and the remote view in the 85x151 dp window, 1 does the reverse. Each view is
			// detached from both parents before it is added, since a view can have only one
			// parent.
			if (pendingCount == 0) {
				localVideoContainer.removeView(remoteVideoView);
				localVideoChatPanel.removeView(localVideoView);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						DisplayUtils.dpToPx(this, 85),
						DisplayUtils.dpToPx(this, 151));
				if (localVideoView.getParent() != null) {
					localVideoContainer.removeView(localVideoView);
					localVideoChatPanel.removeView(localVideoView);
				}
				localVideoContainer.addView(localVideoView, 0, layoutParams);
				localVideoView.setZOrderOnTop(false);
				localVideoView.setZOrderMediaOverlay(false);

				if (remoteVideoView.getParent() != null) {
					localVideoContainer.removeView(remoteVideoView);
					localVideoChatPanel.removeView(remoteVideoView);
				}
				localVideoChatPanel.addView(remoteVideoView, 0, layoutParams2);
				// The small overlay surface is put on top in Z order so the full-screen
				// SurfaceView does not cover it.
				remoteVideoView.setZOrderOnTop(true);
				remoteVideoView.setZOrderMediaOverlay(true);
				pendingCount = 1;
			} else {
				localVideoContainer.removeView(localVideoView);
				localVideoChatPanel.removeView(remoteVideoView);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						DisplayUtils.dpToPx(this, 85),
						DisplayUtils.dpToPx(this, 151));
				if (remoteVideoView.getParent() != null) {
					localVideoContainer.removeView(remoteVideoView);
					localVideoChatPanel.removeView(remoteVideoView);
				}
				localVideoContainer.addView(remoteVideoView, 0, layoutParams);
				remoteVideoView.setZOrderOnTop(false);
				remoteVideoView.setZOrderMediaOverlay(false);

				if (localVideoView.getParent() != null) {
					localVideoContainer.removeView(localVideoView);
					localVideoChatPanel.removeView(localVideoView);
				}
				localVideoChatPanel.addView(localVideoView, 0, layoutParams2);
				localVideoView.setZOrderOnTop(true);
				localVideoView.setZOrderMediaOverlay(true);
				localVideoView.setClickable(false);
				pendingCount = 0;
			}
			break;
		case R.id.btn_speakon:
			applySpeakerState(speakerToggle2.isChecked());
			break;
		case R.id.video_chat_speakon:
			applySpeakerState(micToggle.isChecked());
			break;
		case R.id.video_qianhou_btn:
			// Switches between camera index 0 and 1 each time it is pressed.
			if (cameraIndex == 0) {
				cameraIndex = 1;
			} else {
				cameraIndex = 0;
			}
			SipManager.getInstance().getPjSipHelper()
					.switchCamera(cameraIndex);
			break;
		case R.id.video_chat_mute:
			if (speakerToggle.isChecked()) {
				DorrerelInterface.setMicMute(true);
			} else {
				DorrerelInterface.setMicMute(false);
			}
			break;
		case R.id.video_gift_btn:
			Intent intentxx = new Intent(NewChatActivity.this,
					GiftShopActivity.class);
			intentxx.putExtra("userId", chatUserId);
			intentxx.putExtra("index", 1);
			startActivity(intentxx);
			break;
		case R.id.localVideo:
			// A visibility of 0 is View.VISIBLE. While the container is showing, each tap flips
			// isSwapped and binds the video surfaces again in the other order. Otherwise the
			// container is shown and the default order is restored.
			if (localVideoContainer.getVisibility() == 0) {
				if (!isSwapped.booleanValue()) {
					SipManager.getInstance().getPjSipHelper().hideLocalVideo();
					SipManager.getInstance().getPjSipHelper().hideRemoteVideo();
					SipManager
							.getInstance()
							.getPjSipHelper()
							.showLocalVideo(
									remoteVideoView.getHolder().getSurface());
					SipManager
							.getInstance()
							.getPjSipHelper()
							.showLocalVideo(
									localVideoView.getHolder().getSurface());
				} else {
					SipManager.getInstance().getPjSipHelper().hideLocalVideo();
					SipManager.getInstance().getPjSipHelper().hideRemoteVideo();
					SipManager
							.getInstance()
							.getPjSipHelper()
							.showLocalVideo(
									localVideoView.getHolder().getSurface());
					SipManager
							.getInstance()
							.getPjSipHelper()
							.showLocalVideo(
									remoteVideoView.getHolder().getSurface());
				}
				isSwapped = Boolean.valueOf(!isSwapped.booleanValue());
			} else {
				isSwapped = Boolean.valueOf(false);
				localVideoContainer.setVisibility(0);
				SipManager.getInstance().getPjSipHelper().hideLocalVideo();
				SipManager.getInstance().getPjSipHelper().hideRemoteVideo();
				SipManager.getInstance().getPjSipHelper()
						.showLocalVideo(localVideoView.getHolder().getSurface());
				SipManager
						.getInstance()
						.getPjSipHelper()
						.showLocalVideo(
								remoteVideoView.getHolder().getSurface());
			}
			break;
		case R.id.leftButton:
			waveTipText.clearAnimation();
			waveTipText.setVisibility(View.GONE);
			hideSoftKeyboard();
			finish();
			break;
		case R.id.backButton:
			initCallUi();
			break;
		case R.id.rightImage:
			ArrayList<DialogMenuItem> itemList = new ArrayList<DialogMenuItem>(
					6);
			itemList.clear();
			DialogMenuItem item1 = new DialogMenuItem(
					4, "查看资料");
			DialogMenuItem item2 = new DialogMenuItem(
					7, "清空聊天记录");
			DialogMenuItem item3 = new DialogMenuItem(
					5, "举报");
			DialogMenuItem item4 = new DialogMenuItem(
					6, "拉黑");

			itemList.add(item1);
			itemList.add(item2);
			itemList.add(item3);
			itemList.add(item4);

			if ((userInfo != null)) {
				// The follow item is offered only when isfollowed is neither 1 nor 2, which
				// includes values that cannot be parsed and become -1.
				if (ConstellationUtils.parseIntegerOrMinusOne(userInfo.getIsfollowed())
						.intValue() != 2) {
					if (ConstellationUtils.parseIntegerOrMinusOne(userInfo.getIsfollowed())
							.intValue() != 1) {
						DialogMenuItem item7 = new DialogMenuItem(8,
								"关注");
						itemList.add(item7);
					}
				}

			}

			MenuDialog menuDialog = new MenuDialog(this);
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.setItems(itemList);
			menuDialog
					.setItemListener(new MenuDialog.DialogMenuItemListener() {

						@Override
						public void onMenuItemClick(
								DialogMenuItem selectedItem) {
							switch (selectedItem.getTag()) {
							case 6:
								removeBlack();
								break;

							case 7:
								// Clearing asks for confirmation and is only offered when there
								// are messages and the current user id is not blank.
								if (chatAdapter.getMessages().size() > 0) {
									ArrayList<DialogMenuItem> confirmList = new ArrayList<DialogMenuItem>(
											6);
									confirmList.clear();
									if (!ConstellationUtils.isBlank(currentUserId)) {
										DialogMenuItem item = new DialogMenuItem(
												Constant.MenuItemValue.REMOVE_ALBUM,
												"确定清空聊天记录");
										confirmList.add(item);
										MenuDialog confirmDialog = new MenuDialog(
												NewChatActivity.this);
										confirmDialog
												.setCanceledOnTouchOutside(true);
										confirmDialog.setItems(confirmList);
										confirmDialog
												.setItemListener(new MenuDialog.DialogMenuItemListener() {

													@Override
													public void onMenuItemClick(
															DialogMenuItem selectedItem) {
						ChatMessageDao messageDao = ChatMessageDao
								.getInstance(currentUserId);
						// After the session is deleted, a "新的聊天" info prompt is inserted so the
						// emptied conversation still has one row. The recent entry is then removed
						// and the records reloaded.
						messageDao.deleteSession(chatUserId);

						String mid = SharePreferenceHelp
								.getInstance(ApplicationBase.instance)
								.getStringValue("userid")
								+ String.valueOf(System.currentTimeMillis());

						ChatMessage chatMessage1 = new ChatMessage();
						chatMessage1.setMsgID(mid);

						chatMessage1
								.setCommType(Constant.MessageCommentType.INFO_PROMPT);
						chatMessage1.setState(6);

						chatMessage1.setBody("新的聊天"); 

						messageDao.insertMessage(chatMessage1);

						getRecentMessageDao().delete(chatUserId);

						messageListView.setSelection(chatAdapter.loadChatRecords(0));
						

						Intent intent = new Intent("com.evnelix.msg.refresh.chat.list");
						sendBroadcast(intent);

						// clear unread message
						Intent intent2 = new Intent(ActivityHelper.ACTION_REFRESH_NOTIFY);
						sendBroadcast(intent2);
						
						ApplicationBase.instance.showToastMessage("已清空聊天记录！");
					}
				});
										confirmDialog.show();
									}
								} else {
									ApplicationBase.instance
											.showToastMessage("还没有聊天记录");
								}
								break;
							case 5:
								String reason = "";
								CharSequence[] items = new CharSequence[6];
								items[0] = "广告信息";
								items[1] = "非法信息";
								items[2] = "虚假信息";
								items[3] = "人身攻击";
								items[4] = "色情暴力";
								items[5] = "骚扰";
								// The order of reason must match the order of checkedItems. items
								// lists "人身攻击" before "色情暴力", but this string lists them the other
								// way round, so those two choices are reported swapped.
								reason = "广告信息|非法信息|虚假信息|色情暴力|人身攻击|骚扰";
								final String uncheck = reason;
								final boolean[] checkedItems = new boolean[items.length];
								new AlertDialog.Builder(
										NewChatActivity.this)
										.setTitle("举报")
										.setMultiChoiceItems(
												items,
												null,
												new DialogInterface.OnMultiChoiceClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which, boolean isChecked) {
														checkedItems[which] = isChecked;
													}
												})
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) { 
														String reason = "";
														String[] arr = uncheck.split("\\|");

														// Builds a string of the checked reasons joined by
														// '|'. When nothing is checked the report is sent
														// with an empty reason.
														for(int i = 0;i<checkedItems.length;i++){
															if(checkedItems[i]==true){
																if(reason.equals("")){
																	reason  = arr[i];
																}else{
																	reason = reason + "|" + arr[i];
																}
															}
														}
														
														Temple3 taskTem = new Temple3(
																reportCallback, chatUserId, reason
																);
														taskTem.startTask();

													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
								break;
							case 4:
								Intent intent = new Intent(NewChatActivity.this,
										HisInfoDetailActivity.class);
								intent.putExtra("usex", userInfo.getSex());//用户性别
								intent.putExtra("userid", chatUserId);//用户ID
								startActivity(intent);
								break;
							case 8:
								ArrayList<DialogMenuItem> itemList2 = new ArrayList<DialogMenuItem>(
										6);
								itemList2.clear();
								if (!ConstellationUtils.isBlank(currentUserId)) {
									DialogMenuItem item5 = new DialogMenuItem(
											Constant.MenuItemValue.REMOVE_ALBUM, "关注");
									itemList2.add(item5);
									MenuDialog confirmDialog = new MenuDialog(
											NewChatActivity.this);
									confirmDialog
											.setCanceledOnTouchOutside(true);
									confirmDialog.setItems(itemList2);
									confirmDialog
											.setItemListener(new MenuDialog.DialogMenuItemListener() {

												@Override
												public void onMenuItemClick(
														DialogMenuItem selectedItem) {
													followUser();
												}
											});
									confirmDialog.show();
								}
								break;
							}
						}
					});
			menuDialog.show();
			break;
		case R.id.sendButton:
			// The send button sends as type 7 (long text), not type 0. The input is cleared even
			// when blank text was dropped.
			sendCommMessage(TextUtil.convertToString(inputEditText.getText()),
					7, "", 0);
			inputEditText.getText().clear();
			break;
		case R.id.btn_function:
			waveTipText.clearAnimation();
			waveTipText.setVisibility(View.GONE);
			showInputPanel(true);
			break;
		case R.id.giftICO:
			giftBadge.setVisibility(View.GONE);
			Intent intentxx2 = new Intent(NewChatActivity.this,
					GiftShopActivity.class); 
			intentxx2.putExtra("userId", chatUserId);
			intentxx2.putExtra("index", 1);
			startActivity(intentxx2);
			break;
		case R.id.imageViewActivity:
			// A new activity info popup is opened only when none is showing, so taps never stack
			// popups.
			if ((activityInfoPopup == null) || !activityInfoPopup.isShowing()) {
				openActivityInfoDialog(v);
			}
			break;

		default:
			break;

		}
	}
}
