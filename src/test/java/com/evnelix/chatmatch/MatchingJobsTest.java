package com.evnelix.chatmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chatmatch.view.activity.ChatMatchingActivity;
import com.evnelix.chatmatch.view.activity.MultiSelectActivity;
import com.evnelix.view.activity.IncomeOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppService;
import standin.CommonService;
import standin.HomeService;
import standin.StartApp;

/** Chat matching from the home tab's match icon, with the stand-in matching requests to users taking orders. */
@RunWith(RobolectricTestRunner.class)
public class MatchingJobsTest {

	@Before
	public void seed() {
		AppService.reset();
		HomeService.reset();
	}

	@Test
	public void aGirlTakingOrdersGetsABoysRequestGrabsItAndCallsHim() throws Exception {
		AppService.setDistributer("topic", new org.json.JSONArray().put(new org.json.JSONObject().put("topic_id", "0")
				.put("topic_name", "随便聊聊").put("coin", "10").put("video_coin", "20").put("earnings", "8").put("v_earnings", "16")));
		AppService.addUser("13820000001", "123456", "Hank", "1").put("balance", "50");
		AppService.addUser("13820000002", "123456", "Mia", "2").put("avatar_verify", "1");
		TabActivity main = (TabActivity) StartApp.loginToMain("13820000002", "123456");
		// a woman's first start shows the guide once
		assertEquals(com.evnelix.common.activity.PictureDialogActivity.class.getName(), StartApp.awaitNext(main).getComponent().getClassName());

		StartApp.find(main.getLocalActivityManager().getCurrentActivity(), "enter_match_ico").performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		((CheckBox) types.findViewById(com.evnelix.R.id.audio_type)).setChecked(true);
		((CheckBox) types.findViewById(com.evnelix.R.id.video_type)).setChecked(false);
		types.findViewById(com.evnelix.R.id.confirmLinearLayout).performClick();
		Activity waiting = StartApp.launch(StartApp.awaitNext(main));
		assertTrue(waiting instanceof ChatMatchingActivity);
		assertEquals("0", AppService.requests("chat/start_orders.php").get(0).get("orders_type"));
		// she leaves the screen and opens it again at once: Android destroys the old one after the new one is created
		waiting.finish();
		waiting = StartApp.launch(new Intent(waiting, ChatMatchingActivity.class));
		// the server's hint about the orders reaches the open screen
		org.json.JSONObject hint = new org.json.JSONObject().put("cmd", "orders_hint").put("MsgID", "10000-hint-1")
				.put("content", "3位男士在线").put("data", new org.json.JSONObject());
		com.calmevik.dorrerel.sua.ShadowPjsua.deliverMessage("10000", "100002", java.util.Base64.getEncoder().encodeToString(hint.toString().getBytes("UTF-8")), "");
		StartApp.settle();
		assertTrue(StartApp.texts(waiting), StartApp.texts(waiting).contains("[3位男士在线]"));

		// Hank asks for a chat on his phone: the stand-in offers it to Mia
		assertEquals(0, HomeService.requestChat("100001", "", "", "0"));
		Activity order = StartApp.launch(StartApp.awaitNext(waiting));
		assertTrue(order instanceof IncomeOrderActivity);
		assertTrue(StartApp.texts(order), StartApp.texts(order).contains("[Hank]"));
		// her earnings beside their title, his sex as a word
		assertTrue(StartApp.texts(order), StartApp.texts(order).contains("[收益：] [8积分/分钟]") && StartApp.texts(order).contains("[男]"));

		StartApp.find(order, "getOrder_button").performClick();
		// the push brought the app to the front first (its launcher, as the task's root), then the order
		assertEquals(com.evnelix.view.activity.AppStartViewPager.class.getName(), StartApp.awaitNext(order).getComponent().getClassName());
		Intent call = StartApp.awaitNext(order);
		assertEquals(NewChatActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("100001", call.getStringExtra("userid"));
		assertEquals("rob_success", HomeService.pushesTo("100001").get(0).optString("cmd"));
		assertEquals("Mia", HomeService.pushesTo("100001").get(0).optJSONObject("data").optString("nickname"));
	}
	@Test
	public void aBoysRequestIsTakenByAGirlAndHisMatchingScreenShowsHer() throws Exception {
		AppService.setDistributer("topic", new org.json.JSONArray().put(new org.json.JSONObject().put("topic_id", "0")
				.put("topic_name", "随便聊聊").put("coin", "10").put("video_coin", "20").put("earnings", "8").put("v_earnings", "16")));
		AppService.addUser("13820000011", "123456", "Hank", "1");
		AppService.addUser("13820000012", "123456", "Mia", "2").put("avatar_verify", "1").put("signtext", "hi there");
		assertEquals(0, HomeService.takeOrders("100002", "[]", "2"));
		TabActivity main = (TabActivity) StartApp.loginToMain("13820000011", "123456");
		View match = StartApp.find(main.getLocalActivityManager().getCurrentActivity(), "enter_match_ico");
		match.performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		types.findViewById(com.evnelix.R.id.confirmLinearLayout).performClick();
		// too few coins for the topic: the server's 104 offers coins
		Intent alert = StartApp.awaitNext(main);
		assertEquals(com.evnelix.common.activity.AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
		assertTrue(alert.getExtras().toString(), alert.getExtras().toString().contains("获取金币"));
		assertEquals(0, HomeService.pushesTo("100002").size());

		CommonService.credit("100001", 10);
		match.performClick();
		Activity waiting = StartApp.launch(StartApp.awaitNext(main));
		assertTrue(waiting instanceof MultiSelectActivity);

		// Mia, taking orders on her phone, is offered the request; her grab goes to Hank
		assertEquals("chat_success", HomeService.pushesTo("100002").get(0).optString("cmd"));
		assertEquals(0, HomeService.robOrder("100002", "100001"));
		StartApp.settle();
		assertTrue(StartApp.texts(waiting), StartApp.texts(waiting).contains("[Mia]") && StartApp.texts(waiting).contains("[hi there]"));
		assertTrue(StartApp.texts(waiting), StartApp.texts(waiting).contains("[女  "));
	}
}
