package com.evnelix.anchors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevik.dorrerel.sua.ShadowPjsua;
import com.evnelix.more.view.MyInfoActivity;
import com.evnelix.nearby.view.LevelActivity;
import com.evnelix.nearby.view.NearbyFilterActivity;
import com.evnelix.view.activity.MoreSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.AppService;
import standin.CommonService;
import standin.HomeService;
import standin.StartApp;

/** The tab host, the home tab, the level screen, the ranking tab and another user's profile, from the logged-in start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void seed() {
		AppService.reset();
		CommonService.reset();
		HomeService.reset();
	}

	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " [" + ((TextView) view).getText() + "]" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	@Test
	public void theMoreDotFollowsWhatIsNewAndTheTabsSwitch() throws Exception {
		AppService.setDistributerConfig("share_tips_interval", "1");
		AppService.addUser("13810000011", "123456", "Hank", "1").put("city", "上海").put("signtext", "hi");
		TabActivity main = (TabActivity) StartApp.loginToMain("13810000011", "123456");
		View dot = StartApp.find(main, "more_red_new");
		assertEquals(View.VISIBLE, dot.getVisibility());

		StartApp.find(main, "radio_button3").performClick();
		StartApp.settle();
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(more instanceof MoreSetActivity);
		StartApp.find(more, "recommend_layout").performClick();
		StartApp.find(more, "upgrade_vip_layout").performClick();
		StartApp.settle();
		assertEquals(View.GONE, dot.getVisibility());

		String task = "{\"cmd\":\"finish_task\",\"MsgID\":\"t1\",\"errno\":0,\"data\":{\"type\":\"daily\"}}";
		ShadowPjsua.deliverMessage("10000", "100001", java.util.Base64.getEncoder().encodeToString(task.getBytes("UTF-8")), "");
		StartApp.settle();
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void theHomeListFollowsTheFilterAndASearchMissSaysSo() throws Exception {
		AppService.addUser("13810000001", "123456", "Hank", "1");
		AppService.addUser("13810000002", "123456", "Mia", "2");
		AppService.addUser("13810000003", "123456", "Nora", "2").put("avatar", "");
		org.json.JSONObject ben = AppService.addUser("13810000004", "123456", "Ben", "1");
		TabActivity main = (TabActivity) StartApp.loginToMain("13810000001", "123456");
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(StartApp.texts(main), StartApp.texts(main).contains("[Nora] [Mia]"));
		assertFalse(StartApp.texts(main).contains("[Ben]"));
		assertEquals(1, AppService.requests("friend/nearlist.php").size());

		StartApp.find(home, "leftButton").performClick();
		Intent started = StartApp.awaitNext(main);
		Activity filter = StartApp.launch(started);
		assertTrue(filter instanceof NearbyFilterActivity);
		((EditText) StartApp.find(filter, "search_edit")).setText("999999");
		StartApp.find(filter, "search_button").performClick();
		StartApp.settle();
		Dialog miss = ShadowDialog.getLatestDialog();
		assertTrue(texts(miss.getWindow().getDecorView()), texts(miss.getWindow().getDecorView()).contains("用户不存在"));
		miss.dismiss();

		StartApp.find(filter, "photo_button").performClick();
		StartApp.returnTo(main, started, filter);
		assertTrue(StartApp.texts(main), StartApp.texts(main).contains("[Mia]"));
		assertFalse(StartApp.texts(main).contains("[Nora]"));
		Map<String, String> last = AppService.requests("friend/nearlist.php").get(1);
		assertEquals("1", last.get("avatarstatus"));
		assertEquals("hot", last.get("tab"));
		assertEquals(2, AppService.requests("friend/nearlist.php").size());

		// 不限: the filter button says what the list holds
		assertEquals("搜索(女)", ((TextView) StartApp.find(home, "leftButton")).getText().toString());
		StartApp.find(home, "leftButton").performClick();
		started = StartApp.awaitNext(main);
		filter = StartApp.launch(started);
		StartApp.find(filter, "sex_button_nolimit").performClick();
		StartApp.returnTo(main, started, filter);
		assertEquals("搜索(全部)", ((TextView) StartApp.find(home, "leftButton")).getText().toString());

		// a filter that finds no one empties the list
		ben.put("avatar", "");
		int asked = AppService.requests("friend/nearlist.php").size();
		StartApp.find(home, "leftButton").performClick();
		started = StartApp.awaitNext(main);
		filter = StartApp.launch(started);
		StartApp.find(filter, "sex_button_boy").performClick();
		StartApp.returnTo(main, started, filter);
		assertEquals(asked + 1, AppService.requests("friend/nearlist.php").size());
		assertFalse(StartApp.texts(main), StartApp.texts(main).contains("[Ben]"));
	}

	@Test
	public void aLiveTopAdShowsItsPageOnTheHomeTab() throws Exception {
		CommonService.addAd("4", "http://ads.chatapp.example/top.html", "", "顶部", 0, 0);
		AppService.addUser("13810000051", "123456", "Hank", "1");
		TabActivity main = (TabActivity) StartApp.loginToMain("13810000051", "123456");
		android.webkit.WebView top = (android.webkit.WebView) find(main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), android.webkit.WebView.class);
		assertTrue(top.isShown());
		assertEquals("http://ads.chatapp.example/top.html", org.robolectric.Shadows.shadowOf(top).getLastLoadedUrl());
	}

	@Test
	public void theLevelScreenShowsMyExperience() throws Exception {
		AppService.addUser("13810000021", "123456", "Hank", "1").put("level", "12").put("experience", "120").put("nextexperience", "300");
		TabActivity main = (TabActivity) StartApp.loginToMain("13810000021", "123456");
		StartApp.find(main, "radio_button3").performClick();
		StartApp.settle();
		StartApp.find(main.getLocalActivityManager().getCurrentActivity(), "more_set_icon_rel").performClick();
		Activity info = StartApp.launch(StartApp.awaitNext(main));
		assertTrue(info instanceof MyInfoActivity);
		// a drag begun on scrolled content: the content reaches the top at 200, and the 10 dragged on stretch the header by 5
		View scroll = StartApp.find(info, "sl_content");
		View header = StartApp.find(info, "center_layout");
		int rest = header.getHeight();
		scroll.scrollTo(0, 40);
		long now = android.os.SystemClock.uptimeMillis();
		float[] drag = { 100, 200, 210 };
		for (int i = 0; i < drag.length; i++) {
			scroll.onTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, 50, drag[i], 0));
		}
		assertEquals(rest + 5, header.getLayoutParams().height);
		scroll.onTouchEvent(android.view.MotionEvent.obtain(now, now + 80, android.view.MotionEvent.ACTION_UP, 50, 210, 0));
		StartApp.find(info, "level_layout").performClick();
		Activity level = StartApp.launch(StartApp.awaitNext(info));
		assertTrue(level instanceof LevelActivity);
		assertTrue(StartApp.texts(level), StartApp.texts(level).contains("[120]"));
		assertTrue(StartApp.texts(level).contains("[300]"));
		assertTrue(StartApp.texts(level).contains("[每日可向20人打招呼]"));
	}
	@Test
	public void theRankingListsShowEachUserOnce() throws Exception {
		AppService.addUser("13810000031", "123456", "Hank", "1").put("charm", "5");
		AppService.addUser("13810000032", "123456", "Mia", "2").put("charm", "90");
		AppService.addUser("13810000033", "123456", "Nora", "2").put("charm", "40");
		HomeService.giftSent("100001", "100002", "1", 1, 30);
		HomeService.giftSent("100001", "100002", "1", 2, 60);
		HomeService.giftSent("100003", "100002", "1", 1, 10);
		Intent start = StartApp.prepare(true);
		AppService.setDistributer("ranklist", "[{\"name\":\"charm\",\"title\":\"魅力榜\"},{\"name\":\"love_new\",\"title\":\"真爱榜\"}]");
		Activity login = StartApp.launch(StartApp.awaitNext(StartApp.launch(start)));
		assertTrue(StartApp.fillLogin(login, "13810000031", "123456"));
		TabActivity main = (TabActivity) StartApp.launch(StartApp.awaitNext(login));
		StartApp.settle();

		StartApp.find(main, "radio_button_rank").performClick();
		StartApp.settle();
		String shown = StartApp.texts(main);
		assertTrue(shown, shown.contains("[1] [Mia] [90] [2] [Nora] [40]"));
		assertEquals(shown.indexOf("[Mia]"), shown.lastIndexOf("[Mia]"));
		assertEquals(1, AppService.requests("friend/ranklist/").size());

		click(main.getWindow().getDecorView(), "真爱榜");
		StartApp.settle();
		shown = StartApp.texts(main);
		assertTrue(shown, shown.contains("[1] [Hank] [Mia] [亲密度 90] [2] [Nora] [Mia] [亲密度 10] [魅力榜]"));
		assertEquals(2, AppService.requests("friend/ranklist/").size());
	}

	static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
	@Test
	public void onAnotherUsersProfileIFollowUnfollowBlacklistAndReport() throws Exception {
		AppService.addUser("13810000041", "123456", "Hank", "1");
		AppService.addUser("13810000042", "123456", "Mia", "2").put("signtext", "hello there");
		HomeService.giftSent("100001", "100002", CommonService.addGift("玫瑰", 10).getString("id"), 3, 30);
		TabActivity main = (TabActivity) StartApp.loginToMain("13810000041", "123456");
		StartApp.find(main.getLocalActivityManager().getCurrentActivity(), "picture_image").performClick();
		Activity profile = StartApp.launch(StartApp.awaitNext(main));
		for (int i = 0; i < 10 && !StartApp.texts(profile).contains("[玫瑰]"); i++) {
			StartApp.settle();
		}
		assertTrue(StartApp.texts(profile), StartApp.texts(profile).contains("[Mia]") && StartApp.texts(profile).contains("[玫瑰]"));

		StartApp.find(profile, "ll_focus").performClick();
		StartApp.settle();
		assertEquals(View.GONE, StartApp.find(profile, "ll_focus").getVisibility());
		assertEquals("100002", AppService.requests("friend/addfollow.php").get(0).get("userid"));
		StartApp.find(profile, "rightButton").performClick();
		pick("取消关注");
		StartApp.settle();
		assertEquals("成功取消关注", ShadowToast.getTextOfLatestToast());

		StartApp.find(profile, "rightButton").performClick();
		pick("举报");
		pick("恶意骚扰");
		Activity report = StartApp.launch(StartApp.awaitNext(profile));
		((EditText) StartApp.find(report, "et_report_desc")).setText("spam");
		StartApp.find(report, "button_right").performClick();
		StartApp.settle();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		StartApp.find(profile, "rightButton").performClick();
		pick("拉黑");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
		StartApp.settle();
		assertEquals(View.VISIBLE, StartApp.find(profile, "ll_remove_black").getVisibility());
	}

	@Test
	public void theGuardDialogOnAnotherUsersProfileAsksForMoreThanTheTopGuardGave() throws Exception {
		AppService.addUser("13810000051", "123456", "Hank", "1");
		AppService.addUser("13810000052", "123456", "Mia", "2");
		AppService.addUser("13810000053", "123456", "Ben", "1");
		String rose = CommonService.addGift("玫瑰", 10).getString("id");
		HomeService.giftSent("100003", "100002", rose, 12, 120);
		HomeService.giftSent("100001", "100002", rose, 3, 30);
		TabActivity main = (TabActivity) StartApp.loginToMain("13810000051", "123456");
		StartApp.find(main.getLocalActivityManager().getCurrentActivity(), "picture_image").performClick();
		Activity profile = StartApp.launch(StartApp.awaitNext(main));
		StartApp.settle();
		StartApp.find(profile, "guard_head_box").performClick();
		Activity guard = StartApp.launch(StartApp.awaitNext(profile));
		// Ben guards her with 120 coins; Hank's own 30 count towards taking his place
		assertEquals("赠送90金币以上的礼物，就能把他挤走", ((TextView) StartApp.find(guard, "txt_gurad_contact")).getText().toString());
	}

	/** Taps the row of the latest menu dialog that shows text. */
	static void pick(String text) {
		android.widget.ListView list = (android.widget.ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains("[" + text + "]")) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
