/*
 * Shows an incoming order from the MatchChatUser in the "matchChatUser" extra and lets the user
 * try to grab it before a countdown runs out. initTitleBar fills the views and restarts a
 * CountdownThread, whose per-second ticks reach handler12 on the UI thread. Grabbing starts
 * GrabOrderTask with this activity as callback, and onResult then either opens a match chat or
 * shows the too-slow notice. onNewIntent either marks the current order as lost or loads a new
 * one.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.chat.launch.ChatLauncher;
import com.evnelix.chatmatch.entity.MatchChatUser;
import com.evnelix.chatmatch.view.activity.SelectTopicAcivity;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.util.SoundManager;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.task.GrabOrderTask;
import com.evnelix.view.task.SetAnchorRaderTask;
import com.evnelix.view.task.StopOrderTask;

import java.util.Map;

/**
 * Receives the grab outcome through onResult, because GrabOrderTask is constructed with this
 * activity.
 */
public class IncomeOrderActivity extends BaseActivity implements View.OnClickListener,
		TaskCallback {
	private MatchChatUser chatUser = null;
	private ImageView avatarView;
	private TextView nicknameView;
	private LinearLayout priceLayout;
	private TextView priceTitleView;
	private TextView priceView;
	private TextView raisePriceView;
	private ImageView callImageView;
	private TextView timeView;
	private TextView ageView;
	private TextView sexView;
	private TextView topicTitleView;
	private TextView topicView;
	private RelativeLayout getOrderButton;
	private TextView statusView;
	private TextView closeOrderButton;
	private LinearLayout stopOrderButton;

	private CountdownThread countdownThread;
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true).cacheOnDisc(true).displayer(new ImageDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY).build();
	/**
	 * Seconds left; reset by initTitleBar on the UI thread and decremented by CountdownThread,
	 * which uses it as its loop bound.
	 */
	public int roberTime = 60;
	private String userId;
	/**
	 * Sent with userId as the pair GrabOrderTask receives.
	 */
	private String topicId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_income_order);

		avatarView = (ImageView) findViewById(R.id.avatar);
		nicknameView = (TextView) findViewById(R.id.nickname);
		priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
		priceTitleView = (TextView) findViewById(R.id.price_t);
		priceView = (TextView) findViewById(R.id.price);
		raisePriceView = (TextView) findViewById(R.id.price2);
		callImageView = (ImageView) findViewById(R.id.callImageView);
		timeView = (TextView) findViewById(R.id.time_str);
		ageView = (TextView) findViewById(R.id.age);
		sexView = (TextView) findViewById(R.id.sex);
		topicTitleView = (TextView) findViewById(R.id.topic_name_t);
		topicView = (TextView) findViewById(R.id.topic_name);
		getOrderButton = (RelativeLayout) findViewById(R.id.getOrder_button);
		getOrderButton.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.statu_tv);
		closeOrderButton = (TextView) findViewById(R.id.close_order);
		closeOrderButton.setOnClickListener(this);
		stopOrderButton = (LinearLayout) findViewById(R.id.stop_order);
		stopOrderButton.setOnClickListener(this);

		chatUser = (MatchChatUser) getIntent().getSerializableExtra("matchChatUser");
		initTitleBar();
		SoundManager.getInstance().stopSound();
		SoundManager.getInstance().playSound(49, 1);
	}

	private void initTitleBar() {
		// Read from "competition_max_time" with default "60"; a parsed result of 0 falls back to
		// 60 so the timer does not end immediately.
		roberTime = ConstellationUtils.safeParseInt(SharedPrefsHelper.getString(
				"competition_max_time", "60"));
		if (roberTime == 0) {
			roberTime = 60;
		}
		this.userId = chatUser.getUserid();
		this.topicId = chatUser.getTopic_id();
		ImageLoader.getInstance().displayImage(chatUser.getAvatar(), avatarView,
				imageOptions);
		nicknameView.setText(chatUser.getNickname());
		priceTitleView.setText(chatUser.getPrice_t());
		priceView.setText(chatUser.getPrice());
		
		// Both branches set every price-row property, because onNewIntent reuses these views for a
		// different order.
		if (chatUser.getRaise_price() != null && chatUser.getRaise_price().length() > 0) {
			priceLayout.setBackgroundResource(R.drawable.xiaofeijiagfe);
			priceView.setGravity(Gravity.CENTER);
			raisePriceView.setVisibility(View.VISIBLE);
			raisePriceView.setText(" " + chatUser.getRaise_price() + " ");
		} else {
			priceLayout.setBackgroundDrawable(null);
			priceView.setGravity(Gravity.LEFT);
			raisePriceView.setVisibility(View.GONE);
			raisePriceView.setText("");
		}
		ageView.setText(chatUser.getAge());
		sexView.setText(chatUser.getSex());
		topicTitleView.setText(chatUser.getTopic_name_t());
		topicView.setText(chatUser.getTopic_name());
		getOrderButton.setVisibility(View.VISIBLE);
		if (chatUser.getIsvideo()) {
			callImageView.setBackgroundResource(R.drawable.shipin);
		}
		timeView.setText(roberTime + "");
		getOrderButton.setOnClickListener(this);
		// Clears any too-slow notice left from a previous order so the new one starts with the
		// grab button showing.
		statusView.setVisibility(View.GONE);
		statusView.setText("");

		// Interrupting makes the old thread's sleep throw and end its loop before a new thread
		// counts down from the reset roberTime.
		if (null != countdownThread) {
			countdownThread.interrupt();
			countdownThread = null;
		}
		countdownThread = new CountdownThread();
		countdownThread.start();/* 启动倒数线程 */
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A "failedTopicId" extra matching the topic and user on screen marks this order as lost:
		// the button gives way to the too-slow notice while the timer keeps running. Any other
		// intent, including one without that extra, replaces the order through initTitleBar. The
		// null check guards the comparisons when no order has been read.
		if (!ConstellationUtils.isBlank(getIntent().getStringExtra("failedTopicId")) && chatUser != null &&
				chatUser.getTopic_id().equals(getIntent().getStringExtra("failedTopicId")) &&
				chatUser.getUserid().equals(getIntent().getStringExtra("failedUserId"))) {
			this.getOrderButton.setVisibility(View.GONE);
			this.statusView.setVisibility(View.VISIBLE);
			statusView.setText("亲！手慢了，下次要快点抢喔。");
		} else  {
			chatUser = (MatchChatUser) getIntent().getSerializableExtra("matchChatUser");
			initTitleBar();
		}
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> result) {
		// Only task ID 1 is handled. It re-enables the close and stop buttons disabled in onClick,
		// then the Boolean under "result" chooses success or failure.
		if (taskID == 1) {
			dismissLoading();
			closeOrderButton.setEnabled(true);
			stopOrderButton.setEnabled(true);
			boolean resultState = (Boolean) result.get("result");
			if (resultState) {
				getOrderButton.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				statusView.setText("");
				// On success the requester is cached as a UserInfo, with the large avatar made by
				// swapping "avatar/s" for "avatar/l" and distance and gold coins "0". The match
				// chat then opens before this screen finishes.
				UserInfo user = new UserInfo();
				user.setUserid(chatUser.getUserid());
				user.setAge(chatUser.getAge());
				user.setAvatar(chatUser.getAvatar());
				user.setAvatar_large(chatUser.getAvatar().replace("avatar/s", "avatar/l"));
				user.setDistance("0");
				user.setNickname(chatUser.getNickname());
				user.setGoldcoin("0");
				new UserFacade().cacheUserInfo(user);
				ChatLauncher.startMatchChat(user, "", chatUser.getIsvideo());
				finish();
			} else {
				// On failure the screen stays open with the too-slow notice, and the countdown
				// stops so the timer text freezes.
				getOrderButton.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				statusView.setText("亲！手慢了，下次要快点抢喔。");
				if (null != countdownThread) {
					countdownThread.interrupt();
					countdownThread = null;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Stops the countdown so it posts no further ticks after destruction.
			if (null != countdownThread) {
				countdownThread.interrupt();
				countdownThread = null;
			}

		} catch (Exception e) {
			AppLogs.printException("", e);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.getOrder_button) {
			DorrerelInterface.endCall();
			// The loading indicator shows while GrabOrderTask runs with {topicId, userId}. The
			// grab button is hidden, and close and stop stay disabled until onResult re-enables
			// them, so the order cannot be left mid-request.
			showLoading(true, true);
			new GrabOrderTask(this).executeTask(new String[] { this.topicId, this.userId });
			getOrderButton.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("");
			stopOrderButton.setEnabled(false);
			closeOrderButton.setEnabled(false);
		}
		if (v.getId() == R.id.close_order) {
			// Closing sends userId through SetAnchorRaderTask, and stopping runs StopOrderTask
			// with no arguments. Both get the value of SelectTopicAcivity.initStatusBarTint() and
			// finish at once without waiting for a result.
			new SetAnchorRaderTask(SelectTopicAcivity.initStatusBarTint()).executeTask(new String[] { userId });
			finish();
		}
		if (v.getId() == R.id.stop_order) {
			new StopOrderTask(SelectTopicAcivity.initStatusBarTint())
					.executeTask(new Void[0]);
			finish();
		}
	}

	/**
	 * Each loop sleeps one second, decrements roberTime and posts it as what 1 under
	 * "roberTimeNow". From 60 it posts 59 down to 0, then -1, after which the loop ends; an
	 * interrupt during sleep ends it early.
	 */
	private final class CountdownThread extends Thread {
		@Override
		public final void run() {
			try {
				while (roberTime >= 0) {
					sleep(1000);
					roberTime--;
					Message msg = new Message();
					msg.what = 1;
					Bundle b = new Bundle();
					b.putInt("roberTimeNow", roberTime);
					msg.setData(b);
					handler12.sendMessage(msg);
				}
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Unlike the answering screen, a tick of 0 does not finish the activity. It only swaps the
	 * grab button for the too-slow notice, and the trailing -1 tick just updates the text.
	 */
	private Handler handler12 = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int time = msg.getData().getInt("roberTimeNow");
				timeView.setText(String.valueOf(time));
				if (time == 0) {
					getOrderButton.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					statusView.setText("亲！手慢了，下次要快点抢喔。");
				}
				break;
			}
		}
	};

}
