package com.evnelix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.calmevik.dorrerel.sua.ShadowPjsua;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.activity.AlertDialogActivity;
import com.evnelix.common.activity.CommonHintMsgDialogActivity;
import com.evnelix.common.activity.UserUpgradeActivity;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.view.activity.LoginActivity;
import com.evnelix.model.service.IICallService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.AppService;
import standin.CallService;
import standin.CommonService;
import standin.StartApp;

/** The SIP account, the call service and what the server pushes through SIP, from the logged-in start. */
@RunWith(RobolectricTestRunner.class)
public class SipJobsTest {

	@Test
	public void theSipAccountRegistersAtLoginAndAgainAfterANetworkChange() throws Exception {
		JSONObject me = AppService.addUser("13800000031", "123456", "Bill", "1");
		StartApp.loginToMain("13800000031", "123456");
		Application app = RuntimeEnvironment.getApplication();
		// The colon ends the user id, so a registration is counted for any port but never for a
		// longer id that starts with this one.
		String mine = me.getString("userid") + "@127.0.0.1:";
		// Counted before the broadcast, so the later check needs at least one registration made
		// after the network change, not only the one from login.
		int registered = registrationsOf(mine);
		assertTrue(ShadowPjsua.registrations.toString(), registered > 0);
		assertTrue(SharePreferenceHelp.getInstance(app).getBooleanValue("online"));
		// the call service took the first foreground broadcast
		assertEquals(1, IICallService.backgroundState);

		// A connectivity broadcast with no extras stands for the network change. Settling lets its
		// work finish before the count is taken again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StartApp.settle();
		assertTrue(ShadowPjsua.registrations.toString(), registrationsOf(mine) > registered);
		assertTrue(ShadowPjsua.getCurrent().isUserRegistered());
	}

	/**
	 * How many recorded registrations start with the account prefix.
	 */
	private static int registrationsOf(String account) {
		int count = 0;
		// Counts over a snapshot of the list rather than the live list.
		for (String registration : new java.util.ArrayList<String>(ShadowPjsua.registrations)) {
			count += registration.startsWith(account) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theServerPushesAHintAndThenABanShowsOneLoginScreen() throws Exception {
		JSONObject me = AppService.addUser("13800000032", "123456", "Bill", "1");
		Activity main = StartApp.loginToMain("13800000032", "123456");
		Application app = RuntimeEnvironment.getApplication();

		CallService.operatorHint(me.getString("userid"), 300, "http://help.app.example/notice.html", "去看看", "http://help.app.example/event.html");
		// The pushed hint must be handled on the main looper before the next started screen is
		// asked for.
		ShadowLooper.idleMainLooper();
		Activity hint = StartApp.launch(StartApp.awaitNext(main));
		assertTrue(hint instanceof CommonHintMsgDialogActivity);
		assertTrue(StartApp.texts(hint), StartApp.texts(hint).contains("[去看看]"));
		assertEquals("http://help.app.example/notice.html", shadowOf((WebView) StartApp.find(hint, "contentWebView")).getLastLoadedUrl());

		CallService.ban(me.getString("userid"), "账号因违规已被封禁");
		// the user goes through the 我的, ranking and messages tabs, whose requests now find the session ended
		StartApp.find(main, "radio_button3").performClick();
		StartApp.find(main, "radio_button_rank").performClick();
		StartApp.find(main, "radio_button2").performClick();
		// A set, so getting the same login screen back more than once still counts as one, while
		// two different login screens fail the check below.
		java.util.Set<Activity> logins = new java.util.HashSet<Activity>();
		// A second round catches screens started by work that the first round's screens began,
		// such as a late request finding the session ended.
		for (int round = 0; round < 2; round++) {
			StartApp.settle();
			// Drains every screen the application started, not only those started from main.
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
					logins.add(StartApp.deliver(next));
				} else {
					// the login screen shows the server's reason
					Activity error = StartApp.launch(next);
					assertTrue(StartApp.texts(error), StartApp.texts(error).contains("账号因违规已被封禁"));
				}
			}
		}
		// Three tabs each hit the ended session, yet exactly one login screen may open.
		assertEquals(1, logins.size());
		Activity login = logins.iterator().next();
		assertTrue(login instanceof LoginActivity);
	}

	@Test
	public void aCallTheCoinsNoLongerPayIsEndedAndTheCoinsSpentRaiseTheLevel() throws Exception {
		JSONObject me = AppService.addUser("13800000033", "123456", "Bill", "1");
		JSONObject peer = AppService.addUser("13800000034", "123456", "Ada", "2").put("goldcoin", "100");
		// 150 pays for the first 100-coin minute but not a second.
		CommonService.credit(me.getString("userid"), 150);
		StartApp.loginToMain("13800000033", "123456");
		Application app = RuntimeEnvironment.getApplication();
		Activity profile = StartApp.launch(new Intent(app, UserInfoDetailActivity.class).putExtra("userid", peer.getString("userid")));
		StartApp.find(profile, "ll_call").performClick();
		StartApp.deliver(StartApp.awaitNext(profile));
		// One second on the looper clock lets the call connect before it is checked.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(ShadowPjsua.getCurrent().isInCall());

		// a minute at her 100 coins a minute leaves 50: the server says the coins run out, and the 100 spent reach level 2
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		StartApp.settle();
		assertTrue(!ShadowPjsua.getCurrent().isInCall());
		assertEquals("50", AppService.user(me.getString("userid")).getString("balance"));
		// Keyed by class name, so only the last intent of each screen is kept. A screen that never
		// opened gives null below.
		java.util.Map<String, Intent> opened = new java.util.HashMap<String, Intent>();
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			opened.put(next.getComponent().getClassName(), next);
		}
		assertEquals("2", opened.get(UserUpgradeActivity.class.getName()).getStringExtra("level"));
		Activity noMoney = StartApp.launch(opened.get(AlertDialogActivity.class.getName()));
		assertTrue(StartApp.texts(noMoney), StartApp.texts(noMoney).contains("获取金币"));
		assertTrue(StartApp.texts(noMoney), StartApp.texts(noMoney).contains("您的金币余额50，不够继续通话，请充值"));
	}
}
