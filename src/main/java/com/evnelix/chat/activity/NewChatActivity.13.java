package com.evnelix.chat.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.dorrerel.tools.SharePreferenceHelp;
import com.dorrerel.tools.StringUtil;
import com.evnelix.R;
import com.evnelix.chat.activity.fragment.ExpressPanelFragment;
import com.evnelix.chat.activity.fragment.FunctionPanelFragment;
import com.evnelix.chat.activity.fragment.SmallVideoRecorderFragment;
import com.evnelix.chat.adapter.ChatMessageAdapter2;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ActivityInfoEntity;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.chat.view.ExpressPopup;
import com.evnelix.chat.view.VipPricePopup;
import com.evnelix.chat.view.face.FaceUtil;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.common.activity.PayDialogActivity;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.KeyboardUtil;
import com.evnelix.common.view.AutoHeightLayout.AutoHeightLayout;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.custom.CircleWebView;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天页面
 */
public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
		ExpressPanelFragment.OnExpressSelectedListener,
		FunctionPanelFragment.OnFunctionSelectedListener,
		SmallVideoRecorderFragment.OnVideoRecordedListener,
		ExpressPopup.ExpressSelectionListener, MapResultListener,
		TaskCallback {
	public static Map<String, Thread> fireThreadMap = new HashMap<>();
	Button callButton;
	private AutoHeightLayout autoHeightLayout;
	public Button actionButton;
	private CheckBox emojiCheckBox;
	private EditText inputEditText;
	private View callTimeLayout;
	private LinearLayout bottomBoxLayout;
	TextView waveTipText;
	public ChatMessageAdapter2 chatAdapter;
	public TextView cancelHintView;
	public boolean isBusy = false;
	public String chatUserId = "";
	private String distanceText2 = "0km";
	private UserInfo userInfo = null;
	private int activePanelType = 1;
	private VipPricePopup loadingDialog2;
	private PopupWindow activityInfoPopup;
	CircleWebView activityWebView;
	ActivityInfoEntity activityInfo = null;
	private CheckBox emojiToggle;
	boolean callPending = false;
	View inputPanelView;
	public int callType = 0;

	@Override
	public final void onExpressClick(GifItem info) {
		if (info != null) {
			// The face tag is sent as comm type 14 with no attachment path.
			sendCommMessage(FaceUtil.toFaceTag(info.emotionId),
					14, "", 0L);
		}
	}

	// 将最后一条消息保存到最近会话列表
	final void sendDraftIfEmpty() {
		ChatMessage draftMsg = null;
		if (chatAdapter.getMessages().size() > 0) {
			// Walks back from the newest message and saves only the latest one whose comm type is
			// not 8. If every message is type 8, nothing is saved or deleted, but the refresh
			// broadcast is still sent.
			for (int i = chatAdapter.getMessages().size() - 1; i >= 0; i--) {
				draftMsg = (ChatMessage) chatAdapter.getMessages().get(i);
				if (draftMsg != null
						&& draftMsg.getCommType() != 8) {
					if (distanceText2 == null) {
						distanceText2 = "0.0";
					}
					RecentMessage lmlm = new RecentMessage();
					lmlm.setMsgID(draftMsg.getMsgID());
					lmlm.setMessage(draftMsg.getBody());
					lmlm.setUserid(chatUserId);
					lmlm.setNewNum(0);
					// 只要距离的数字
					lmlm.setDistance(ConstellationUtils.safeParseDouble(distanceText2
							.replace(">", "").replace("<", "").replaceAll("km", "")));
					lmlm.setCreateTime(draftMsg.getCreateTime());
					lmlm.setCommType(draftMsg.getCommType());
					// 根据发送方向和消息状态设置角标状态
					if (draftMsg.getCommType() != 3) {
						// For outgoing messages, own state 2 becomes 0 and every other state
						// becomes 3. Incoming messages get -1.
						if (draftMsg.getMsgSendType().equals("send")) {// 最后一条消息是自己发送的
							if (draftMsg.getState() == 2) {
								lmlm.setState(0);
							} else if (draftMsg.getState() == 4) {
								lmlm.setState(3);
							} else {
								lmlm.setState(3);
							}
						} else {
							lmlm.setState(-1);
						}
						// Applied after the state set above, so an acknowledged outgoing message
						// always shows state 1, whatever its own state is.
						if (draftMsg.getAck() == 1
								&& draftMsg.getMsgSendType().equals("send")) {// 最后一条消息已被确认
							lmlm.setState(1);
						}
					} else {// 直接保存当前状态
						lmlm.setState(draftMsg.getState());
					}

					getRecentMessageDao().save(lmlm);
					break;
				}
			}
		} else {
			// An empty conversation has no last message, so its entry is removed from the recent
			// list.
			getRecentMessageDao().delete(chatUserId);
		}
		Intent reflush = new Intent("com.evnelix.msg.refresh.chat.list");
		sendBroadcast(reflush);
	}

	public final class FireMessageThread extends Thread {
		private String messageId = "";
		// 剩余的阅读时间，单位为秒
		public int remainingSeconds = 10;

		public FireMessageThread(String msgId) {
			messageId = msgId;
		}

		@Override
		public final void run() {
			try {
				// Counts down once per second from remainingSeconds, 10 by default, so a message
				// burns about 10 seconds after the thread starts, and a list refresh is broadcast
				// after every tick. Setting remainingSeconds to 0 or below skips the wait and
				// burns the message at once.
				while (remainingSeconds > 0) {
					// 休眠一秒钟
					sleep(1000L);
					remainingSeconds--;
					ApplicationBase.instance.sendBroadcast(new Intent(
							"com.evnelix.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException e) {
			}
			// 当时间到时，更新消息状态
			ChatMessageDao.getInstance(
					SharePreferenceHelp.getInstance(ApplicationBase.instance)
					.getStringValue("userid"))
					.updateState(messageId, 6);

			Intent burnMessage = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
			burnMessage.putExtra("msgId", messageId);
			ApplicationBase.instance.sendBroadcast(burnMessage);
			// Drops its own entry whether the countdown finished or was interrupted, so the map
			// only holds timers that are still running; the message is marked state 6 and the burn
			// broadcast goes out in both cases.
			NewChatActivity.fireThreadMap.remove(messageId);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.plusCheckBox:
			if (isChecked) {
				autoHeightLayout.openPanel();
				switchFragment(FunctionPanelFragment.class);
				// The listener is detached around setChecked so that unchecking the other box does
				// not call back into this method and open the keyboard.
				emojiToggle.setOnCheckedChangeListener(null);
				emojiToggle.setChecked(false);
				emojiToggle.setOnCheckedChangeListener(this);
				// The keyboard is hidden after the panel opens, so the two do not both take the
				// bottom area. Unchecking brings the keyboard back.
				KeyboardUtil.hideKeyboard(this, inputEditText);
			} else {
				KeyboardUtil.showKeyboard(this, inputEditText);
			}
			scrollToBottom();
			break;
		case R.id.expressCheckBox:
			if (isChecked) {
				autoHeightLayout.openPanel();
				switchFragment(ExpressPanelFragment.class);
				// Same listener detach as above, so unchecking the box does not fire this method
				// again.
				emojiCheckBox.setOnCheckedChangeListener(null);
				emojiCheckBox.setChecked(false);
				emojiCheckBox.setOnCheckedChangeListener(this);
				KeyboardUtil.hideKeyboard(this, inputEditText);
			} else {
				KeyboardUtil.showKeyboard(this, inputEditText);
			}
			scrollToBottom();
			break;
		}

	}

	@Override
	public final void onVideoRecorded(String path) {
		// 录像返回
		sendCommMessage("", 10, path, 0L);
	}

	public final void startPayDialog(String skipurl, String titledesc, String url,
			Serializable recharges, Serializable payWays) {
		Intent intentQuickPay = new Intent(this, PayDialogActivity.class);
		intentQuickPay.putExtra("skipurl", skipurl);
		intentQuickPay.putExtra("titledesc", titledesc);
		intentQuickPay.putExtra("url", url);
		intentQuickPay.putExtra("recharges", recharges);
		intentQuickPay.putExtra("payWays", payWays);
		startActivity(intentQuickPay);
	}

	private void startCall2(boolean isvideo) {
		waveTipText.clearAnimation();
		waveTipText.setVisibility(View.GONE);
		// Keeps the call button off for one second so repeated taps cannot start several calls.
		callButton.setEnabled(false);
		callButton.postDelayed(new Runnable() {

			@Override
			public final void run() {
				callButton.setEnabled(true);
			}
		}, 1000L);
		startCall(isvideo);
	}

	private void openVideoAudioSelect(View v) {
		// Only one price popup at a time; a tap while it is showing does nothing.
		if (loadingDialog2 == null || !loadingDialog2.isShowing()) {
			// activePanelType records which bottom area was visible before the popup hid it: 1 is
			// the call bar and 2 is the input panel.
			if (bottomBoxLayout.getVisibility() == View.VISIBLE) {
				activePanelType = 1;
				callTimeLayout.setVisibility(View.GONE);
				cancelHintView.setVisibility(View.GONE);
				bottomBoxLayout.setVisibility(View.INVISIBLE);
			}
			if (inputPanelView.getVisibility() == View.VISIBLE) {
				activePanelType = 2;
				inputPanelView.setVisibility(View.GONE);
			}
			loadingDialog2 = new VipPricePopup(this, this);
			loadingDialog2.showAtLocation(findViewById(R.id.rootView),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// userInfo must already be loaded; a null userInfo throws here, after the popup is
			// already showing.
			loadingDialog2.setAudioPrice(userInfo.getGoldcoin() + "金币/分钟");
			loadingDialog2.setVideoPrice(userInfo.getVideocoin() + "金币/分钟");
		}
	}

	private void openActivityInfoDialog(View v) {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_info_dialog, null, false);
		ImageView cancelImageView = (ImageView) popupWindow_view
				.findViewById(R.id.cancelImageView);
		cancelImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				activityInfoPopup.dismiss();
			}
		});
		activityWebView = (CircleWebView) popupWindow_view.findViewById(R.id.activityWebView);
		// Without a URL the web view stays hidden, and the popup shows only the close button and
		// its layout.
		if (!StringUtil.stringEmpty(activityInfo.getUrl())) {
			activityWebView.getSettings().setJavaScriptEnabled(true);
			activityWebView.loadUrl(activityInfo.getUrl());
			activityWebView.setVisibility(View.VISIBLE);
			activityWebView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri uri = Uri.parse(url);
					// 如果是调用系统拨号界面
					if ("tel".equals(uri.getScheme())) {
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
						return true;
					}
					// 交给WebView内部加载数据
					view.loadUrl(url);
					return false;
				}
			});
		}else {
			activityWebView.setVisibility(View.GONE);
		}
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// The popup is as wide as the screen, its height fits the content, and it is focusable so
		// taps outside can close it.
		activityInfoPopup = new PopupWindow(popupWindow_view, size.x,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);// 宽，高
		activityInfoPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}



}
