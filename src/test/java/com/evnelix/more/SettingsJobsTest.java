package com.evnelix.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calmevik.dorrerel.sua.ShadowPjsua;
import com.evnelix.ad.activity.WebAdDialogActivity;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.UserSet;

import standin.AppService;
import standin.CommonService;
import standin.StartApp;
import standin.WalletService;

/** Settings jobs from the 我的 tab of the logged-in start, with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Before
	public void emptyWallet() {
		WalletService.reset();
	}

	/** The main tabs of the last logged-in start. */
	static TabActivity main;

	/** The logged-in start's 我的 tab (of a user the stand-in is given unless a test seeded it). */
	static Activity myTab(String mobile, String gender) throws Exception {
		if (AppService.userByMobile(mobile) == null) {
			AppService.addUser(mobile, "123456", "Bella", gender);
		}
		main = (TabActivity) StartApp.loginToMain(mobile, "123456");
		StartApp.find(main, "radio_button3").performClick();
		StartApp.settle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the row and opens the screen it starts. */
	static Activity open(Activity from, String row) throws Exception {
		assertTrue(row, StartApp.find(from, row).performClick());
		return StartApp.launch(StartApp.awaitNext(from));
	}

	@Test
	public void feedbackIsStoredWithItsContentAndContact() throws Exception {
		Activity feedback = open(myTab("13800002001", "1"), "tableRow_liaoba_fankuei");
		StartApp.find(feedback, "view_fangkuei_button_send").performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(WalletService.feedbacks().isEmpty());

		((EditText) StartApp.find(feedback, "editText_description")).setText("通话时没有声音");
		((EditText) StartApp.find(feedback, "editText_contact")).setText("qq 12345");
		StartApp.find(feedback, "view_fangkuei_button_send").performClick();
		StartApp.settle();

		JSONObject stored = WalletService.feedbacks().get(WalletService.feedbacks().size() - 1);
		assertEquals("通话时没有声音", stored.getString("content"));
		assertEquals("qq 12345", stored.getString("contact"));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aNonVipsVipOnlySwitchRevertsAndOffersVip() throws Exception {
		Activity settings = open(open(myTab("13800002002", "1"), "tableRow_set"), "vipRightsSettingsBar");
		assertTrue(StartApp.texts(settings), StartApp.texts(settings).contains("[隐身访问]"));

		CheckBox vipOnly = switchOf(settings, "[隐身访问]");
		vipOnly.performClick();
		StartApp.settle();
		assertFalse(vipOnly.isChecked());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(StartApp.texts(dialog.getWindow().getDecorView()), StartApp.texts(dialog.getWindow().getDecorView()).contains("[此项特权需要开通会员后才能设置]"));
	}

	@Test
	public void aVipsSwitchIsSavedOnLeavingAndShownOnReturn() throws Exception {
		AppService.addUser("13800002004", "123456", "Vera", "1").put("vip_level", "1");
		Activity more = open(myTab("13800002004", "1"), "tableRow_set");
		Activity settings = open(more, "vipRightsSettingsBar");
		switchOf(settings, "[隐身访问]").performClick();
		StartApp.find(settings, "leftButton").performClick();
		StartApp.settle();
		assertEquals("1", AppService.settings(AppService.userByMobile("13800002004").getString("userid")).getString("invisible_visit"));

		assertTrue(switchOf(open(more, "vipRightsSettingsBar"), "[隐身访问]").isChecked());
	}

	@Test
	public void upgradeNowDownloadsTheNewVersionAndOffersItsInstall() throws Exception {
		byte[] apk = "PK new version".getBytes("UTF-8");
		AppService.setLatestVersion("99.0", "发现新版本", "修复了已知问题", apk);
		Activity main = StartApp.loginToMain(AppService.addUser("13800002006", "123456", "Bella", "1").getString("mobile"), "123456");
		// the start's version check: the upgrade prompt
		Activity upgrade = StartApp.launch(StartApp.awaitNext(main));
		assertTrue(StartApp.texts(upgrade), StartApp.texts(upgrade).contains("[修复了已知问题]"));
		StartApp.find(upgrade, "ll_upgrade").performClick();
		Intent install = StartApp.awaitNext(upgrade);
		assertEquals(com.evnelix.common.activity.InstallApkActivity.class.getName(), install.getComponent().getClassName());
		assertArrayEquals(apk, java.nio.file.Files.readAllBytes(new java.io.File(install.getStringExtra("m_strFileApk")).toPath()));

		// the system installer, another app, reads it through the app's provider: Android 7 on hands no file:// address to another app
		Activity confirm = StartApp.launch(install);
		StartApp.find(confirm, "control_customize_dialog_button_ok").performClick();
		Intent installer = org.robolectric.Shadows.shadowOf(confirm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("content", installer.getData().getScheme());
		assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(apk, confirm.getContentResolver().openInputStream(installer.getData()).readAllBytes());
	}

	@Test
	public void theMessageSoundPeriodTurnedOnKeepsItsStoredTimes() throws Exception {
		Activity system = open(open(myTab("13800002007", "1"), "tableRow_set"), "rl_new_im");
		String userid = AppService.userByMobile("13800002007").getString("userid");
		assertTrue(UserSetDao.updateSoundSettings(0, "23:30", "7:15"));
		Activity mute = open(system, "use_sound_of_layout");
		StartApp.find(mute, "receive_mute_sound_layout").performClick();
		assertTrue(StartApp.texts(mute), StartApp.texts(mute).contains("[23:30] [7:15]"));
		UserSet stored = UserSetDao.loadSettings(userid);
		assertEquals(1, stored.Sound_Of_Start_Boolean);
		assertEquals("23:30", stored.m_sound_of_start);
		assertEquals("7:15", stored.m_sound_of_end);
	}

	@Test
	public void doNotDisturbTurnedOnKeepsItsStoredTimesAndScope() throws Exception {
		Activity more = open(myTab("13800002008", "1"), "tableRow_set");
		String userid = AppService.userByMobile("13800002008").getString("userid");
		assertTrue(UserSetDao.updateDisturbSettings(0, 1, "23:00", "07:30"));
		Activity disturb = open(more, "receive_not_disturb_layout");
		StartApp.find(disturb, "receive_not_disturb_sound_layout").performClick();
		assertTrue(StartApp.texts(disturb), StartApp.texts(disturb).contains("[所有人]"));
		StartApp.find(disturb, "button_right_save").performClick();
		StartApp.settle();
		UserSet stored = UserSetDao.loadSettings(userid);
		assertEquals(1, stored.Not_Disturb_Start_Boolean);
		assertEquals(1, stored.m_not_disturb_all);
		assertEquals("23:00", stored.m_not_disturb_start);
		assertEquals("07:30", stored.m_not_disturb_end);
	}

	/** The switch of the settings row that shows the title. */
	private static CheckBox switchOf(Activity settings, String title) {
		ListView list = (ListView) StartApp.find(settings, "listView");
		for (int i = 0; i < list.getChildCount(); i++) {
			if (StartApp.texts(list.getChildAt(i)).contains(title)) {
				return (CheckBox) list.getChildAt(i).findViewById(com.evnelix.R.id.checkBox);
			}
		}
		return null;
	}

	@Test
	public void aPushedFullScreenAdShowsOnceWhenTheUserComesBack() throws Exception {
		String adid = CommonService.addAd("fullscreen", "http://ads.chatapp.example/new-year.html", "", "新年充值", 3, 0);
		pushAd("13800002003", adid);
		StartApp.leaveAndReturn(main);
		Intent ad = StartApp.awaitNext(main);
		assertEquals(WebAdDialogActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("3", ad.getStringExtra("duration"));
		assertEquals(adid, AppService.requests("webad/ad.php").get(AppService.requests("webad/ad.php").size() - 1).get("adid"));
		StartApp.launch(ad);
		assertNull(StartApp.awaitNext(main));
	}

	@Test
	public void anExpiredPushedAdIsDroppedUnseen() throws Exception {
		String adid = CommonService.addAd("fullscreen", "http://ads.chatapp.example/old.html", "", "旧活动", 3, 1);
		pushAd("13800002005", adid);
		StartApp.leaveAndReturn(main);
		assertEquals(1, AppService.requests("webad/ad.php").size() - requestsBefore);
		assertNull(StartApp.awaitNext(main));

		StartApp.leaveAndReturn(main);
		assertEquals(1, AppService.requests("webad/ad.php").size() - requestsBefore);
	}

	private int requestsBefore;

	/** The logged-in start, then the server pushes the full-screen ad over SIP. */
	private void pushAd(String mobile, String adid) throws Exception {
		main = (TabActivity) StartApp.loginToMain(AppService.addUser(mobile, "123456", "Bella", "1").getString("mobile"), "123456");
		requestsBefore = AppService.requests("webad/ad.php").size();
		String push = "{\"cmd\":\"ad_fullscreen\",\"data\":{\"adid\":\"" + adid + "\"}}";
		ShadowPjsua.deliverMessage("10000", AppService.userByMobile(mobile).getString("userid"),
				android.util.Base64.encodeToString(push.getBytes("UTF-8"), android.util.Base64.NO_WRAP), "");
		StartApp.settle();
	}
}
