/*
 * Renders the settings screen opened from the "more" page. It shows the do-not-disturb state and
 * the about red dot, opens a sub-screen for each tapped row and runs logout. The per-user UserSet
 * is the shared state: it is loaded in onCreate, reloaded in every onResume and reloaded again
 * when the do-not-disturb broadcast arrives, and each load is followed by findContentView to
 * repaint. The receiver is registered in onCreate and unregistered in onDestroy, so the two calls
 * must stay paired.
 */
package com.evnelix.more.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.common.SessionCache;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.UserSet;
import com.evnelix.more.notify.RedDotStore;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.activity.SetAboutActivity;
import com.evnelix.view.activity.SetChangePWDActivity;
import com.evnelix.view.activity.SetNotDisturbActivity;
import com.evnelix.view.activity.SystemSettingsActivity;

/**
 * more界面第一层的设置按钮
 */
public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView disturbText;// 免打扰时间
	private DisturbReceiver disturbReceiver;// 设置完成免打扰时间广播

	private ImageView updateBadge;

	/**
	 * Settings of the current user, passed as the "userSet" extra to the system settings and
	 * do-not-disturb screens. onCreate and onResume replace a null load with an empty UserSet.
	 */
	private UserSet userSet = null;

	/**
	 * Source of the about red dot, read by findContentView and cleared when the about row is
	 * tapped.
	 */
	RedDotStore redDotManager = new RedDotStore();


	/**
	 * Handles the do-not-disturb action registered in onCreate. Only a "type" extra of 5 reloads
	 * and repaints; a missing extra reads as 0 and is ignored.
	 */
	private final class DisturbReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final int type = intent.getIntExtra("type", 0);
			if ( type == 5 ) {
				userSet = UserSetDao.loadSettings(ApplicationBase.userInfo.getUserid());
				findContentView();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting_activity);

		// The first load uses userInfo's id. An empty UserSet is used when nothing is stored, so
		// the click handlers still pass a non-null object.
		userSet = UserSetDao.loadSettings(ApplicationBase.userInfo.getUserid());
		if ( userSet == null ) {
			userSet = new UserSet();
		}

		disturbText = (TextView) findViewById(R.id.text_disturb_text);

		updateBadge = (ImageView) findViewById(R.id.img_check_update_newico);

		findContentView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evnelix.setting.disturb.action");
		disturbReceiver = new DisturbReceiver();
		registerReceiver(disturbReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so changes saved in a sub-screen show up. This
		// load takes the id from loginInfo.
		userSet = UserSetDao.loadSettings(ApplicationBase.loginInfo.getUserid());
		if ( userSet == null ) {
			userSet = new UserSet();
		}
		findContentView();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(disturbReceiver);
		super.onDestroy();
	}


	/**
	 * Label rules: "所有人" when Not_Disturb_Start_Boolean is 1 and m_not_disturb_all is 1, "陌生人"
	 * when it is enabled otherwise, and "未开启" when it isn't 1. The badge follows redDotManager.
	 * With a null userSet nothing changes, badge included.
	 */
	private void findContentView() {

		if ( userSet != null ) {

			if ( 1 == userSet.Not_Disturb_Start_Boolean ) {

				if ( 1 == userSet.m_not_disturb_all ) {
					disturbText.setText("所有人");
				}
				else {
					disturbText.setText("陌生人");
				}
			}
			else {
				disturbText.setText("未开启");
			}

			if ( redDotManager.isAboutNew() ) {
				updateBadge.setVisibility(View.VISIBLE);
			}else {
				updateBadge.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.leftButton: {
				finish();
			}
				break;

			case R.id.rl_new_im: {
				EventTracker.trackEvent(61);
				Intent intent = new Intent(this, SystemSettingsActivity.class);
				intent.putExtra("userSet", userSet);
				startActivity(intent);
			}
				break;

			case R.id.rl_block_layout: {

				EventTracker.trackEvent(63);
				Intent intent = new Intent(this, BlackListActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.receive_not_disturb_layout: {
				EventTracker.trackEvent(62);
				Intent intent = new Intent(this, SetNotDisturbActivity.class);
				intent.putExtra("userSet", userSet);
				startActivity(intent);
			}
			break;

			case R.id.rl_login_out: {
				EventTracker.trackEvent(64);
				//isFirstRegiser 有值时走修改密码流程
				if (!ConstellationUtils.isBlank(SharePreferenceHelp.getInstance(this).getStringValue("isFirstRegiser"))){
					startActivity(new Intent(this, SetChangePWDActivity.class));
					finish();
				}else {//正常退出
					final CustomizeDialog2 customizeDialogs=new CustomizeDialog2(this);
					customizeDialogs.setTitle("确定要退出吗？");
					customizeDialogs.setMessageLeft("退出后不会删除历史数据，下次登录时需要手动输入账号和密码");
					customizeDialogs.setCancelable(true);
					customizeDialogs.setButtonTexts("退出", "取消", null);
					customizeDialogs.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {
						@Override
						public void onPick(CustomzieHelp.DialogPick pickType, CustomizeDialog2 thisDialogs) {
							// Only the ok pick acts; cancel leaves the session intact. It
							// broadcasts to close the main tab, resets SIP message state, drops
							// the in-memory login and user info and the cached id, token and
							// nickname, blanks the stored gender, then finishes.
							if(CustomzieHelp.DialogPick.ok.equals(pickType)){
								BroadcastSender.sendCloseMainTab("");
								SipMessageHandler.reset();
								ApplicationBase.loginInfo = null;
								ApplicationBase.userInfo = null;
								SessionCache.cachedUserId="";
								SessionCache.cachedToken="";
								SessionCache.cachedNickname="";
								SharedPrefsHelper.saveString("mygender", "");
								finish();
							}
						}
					});
					customizeDialogs.show();
				}
			}
			break;

			case R.id.tableRow_about: {
				EventTracker.trackEvent(51);
				// Cleared before opening the about screen, so the next onResume hides the badge.
				redDotManager.setAboutNew(false);
				final Intent intent = new Intent(this, SetAboutActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.vipRightsSettingsBar: {
				ActivityLauncher.openVipRightsSettings(this);
			}
			break;

		}
	}

}
