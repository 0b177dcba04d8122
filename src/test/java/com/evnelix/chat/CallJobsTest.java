package com.evnelix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevik.dorrerel.sua.ShadowPjsua;
import com.evnelix.chat.activity.EvaluateActivity;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chat.activity.VideoChatActivity;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.tencent.callsdk.ILVCallManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.AppService;
import standin.CallService;
import standin.CommonService;
import standin.StartApp;

/** Voice and video calls from the logged-in start, with the stand-in server and SIP engine running. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

	/** Each test starts as a new process of the app would: no call screen nor call listeners left from another. */
	@Before
	public void newProcess() {
		// The instance fields are static, so a call screen from an earlier test would otherwise
		// still be seen.
		ILVCallManager.reset();
		ShadowPjsua.reset();
		NewChatActivity.instance = null;
		VideoChatActivity.instance = null;
	}

	@Test
	public void anIncomingCallIsDeclinedThenACallOutIsHungUpAndRated() throws Exception {
		AppService.addUser("13800000011", "123456", "Bella", "2");
		JSONObject peer = AppService.addUser("13800000012", "123456", "Alan", "1");
		Activity main = StartApp.loginToMain("13800000011", "123456");

		ShadowPjsua.deliverIncomingCall(0, peer.getString("userid"), "Alan", "call-1", "N", "");
		ShadowLooper.idleMainLooper();
		Activity ringing = StartApp.launch(StartApp.awaitNext(main));
		assertTrue(ringing instanceof NewChatActivity);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View head = StartApp.find(ringing, "callUserHead");
		assertEquals(View.VISIBLE, StartApp.find(ringing, "answerCall").getVisibility());
		// the user slides the caller's head up to the decline button
		slide(head, -head.getTop() - head.getHeight());
		ShadowLooper.idleMainLooper();
		// Declining answers with SIP 486 Busy Here.
		assertEquals(Arrays.asList(486), ShadowPjsua.answers);
		assertTrue(StartApp.texts(ringing), !StartApp.texts(ringing).contains("下滑接听"));

		Activity profile = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class)
				.putExtra("userid", peer.getString("userid")));
		StartApp.find(profile, "ll_call").performClick();
		Activity chat = StartApp.deliver(StartApp.awaitNext(profile));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StartApp.settle();
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("[结束]"));
		StartApp.find(chat, "btn_call").performClick();
		ShadowLooper.idleMainLooper();
		// The call ran under ten seconds of simulated time.
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).matches("(?s).*\\[00:00:0\\d\\].*"));
		Activity rate = StartApp.launch(StartApp.awaitNext(chat));
		assertTrue(rate instanceof EvaluateActivity);
		StartApp.find(rate, "pingjia4").performClick();
		StartApp.find(rate, "submit").performClick();
		StartApp.settle();
		assertTrue(rate.isFinishing());
		// The rating is 4 because pingjia4 was chosen.
		JSONObject score = stored(false, "to", peer.getString("userid"));
		assertEquals(peer.getString("userid"), score.getString("to"));
		assertEquals(4, score.getInt("score"));
	}

	@Test
	public void aVideoCallOutIsAcceptedEndedAndRecorded() throws Exception {
		JSONObject me = AppService.addUser("13800000021", "123456", "Bill", "1");
		// Ada charges 2 coins a minute and Bill holds 100, so a call shorter than a minute leaves
		// 100 - 2 = 98.
		JSONObject peer = AppService.addUser("13800000022", "123456", "Ada", "2").put("video_mode", "2").put("videocoin", "2");
		CommonService.credit(me.getString("userid"), 100);
		StartApp.loginToMain("13800000021", "123456");

		Activity profile = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class)
				.putExtra("userid", peer.getString("userid")));
		StartApp.find(profile, "ll_call_v").performClick();
		Activity chat = StartApp.deliver(StartApp.awaitNext(profile));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Activity video = StartApp.launch(StartApp.awaitNext(chat));
		assertTrue(video instanceof VideoChatActivity);
		// the app asks the server for the call plan to this callee first
		java.util.List<java.util.Map<String, String>> plans = AppService.requests("im/video_plan_client_ten.php");
		assertEquals(peer.getString("userid"), plans.get(plans.size() - 1).get("to"));
		StartApp.settle();
		assertTrue(StartApp.texts(video), StartApp.texts(video).matches(".*\\[00:00:0\\d\\].*"));

		StartApp.find(video, "caller_end_btn").performClick();
		Activity record = StartApp.deliver(StartApp.awaitNext(video));
		// Ending the call returns to the same chat screen, not a new one.
		assertTrue(record == chat);
		String row = rows(record);
		assertTrue(row, row.matches(".*\\[嗨聊\\s00:00:0\\d\\].*"));
		assertEquals("200", stored(true, "to", peer.getString("userid")).getString("close_reason"));
		assertEquals("98", AppService.user(me.getString("userid")).getString("balance"));
	}

	@Test
	public void anIncomingVideoCallIsRefusedAndRecorded() throws Exception {
		JSONObject me = AppService.addUser("13800000023", "123456", "Bill", "1");
		JSONObject peer = AppService.addUser("13800000024", "123456", "Ada", "2");
		Activity main = StartApp.loginToMain("13800000023", "123456");
		// the main tabs listen for iLive calls a moment after they open
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

		CallService.peerVideoCall(peer.getString("userid"), me.getString("userid"));
		StartApp.settle();
		Activity video = StartApp.launch(StartApp.awaitNext(main));
		assertTrue(StartApp.texts(video), StartApp.texts(video).contains("[Ada]"));
		StartApp.find(video, "refuse_btn").performClick();
		Activity record = StartApp.deliver(StartApp.awaitNext(video));
		String row = rows(record);
		// The row's text holds a line break.
		assertTrue(row, row.contains("[拒绝\n通话]"));
		assertEquals("485", stored(true, "from", peer.getString("userid")).getString("close_reason"));
	}

	@Test
	public void aRefusedVoiceCallAndAVideoCallWithoutCoinsDontConnect() throws Exception {
		AppService.addUser("13800000025", "123456", "Bill", "1");
		JSONObject peer = AppService.addUser("13800000026", "123456", "Ada", "2").put("video_mode", "2").put("videocoin", "5");
		StartApp.loginToMain("13800000025", "123456");
		Activity profile = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class)
				.putExtra("userid", peer.getString("userid")));

		// her SIP server refuses the call: the row says so and the engine is free again
		ShadowPjsua.calleeAnswers(603);
		StartApp.find(profile, "ll_call").performClick();
		Activity chat = StartApp.deliver(StartApp.awaitNext(profile));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String rows = rows(chat);
		assertTrue(rows, rows.contains("[对方\n正忙]"));
		// After SIP 603 Decline the engine holds no call.
		assertTrue(!ShadowPjsua.getCurrent().isInCall());

		// a video call at 5 coins a minute with none: the plan answers 619 and the payment dialog shows its offers
		StartApp.find(profile, "ll_call_v").performClick();
		StartApp.deliver(StartApp.awaitNext(profile));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Activity video = StartApp.launch(StartApp.awaitNext(chat));
		assertTrue(video instanceof VideoChatActivity);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// At 5 coins a minute with a balance of 0, the payment screen opens from the chat.
		Activity pay = StartApp.launch(StartApp.awaitNext(chat));
		assertTrue(StartApp.texts(pay), StartApp.texts(pay).contains("视频通话5金币/分钟，您的金币余额0，请充值"));
		assertEquals("619", stored(true, "to", peer.getString("userid")).getString("close_reason"));
	}

	/** The newest call record (else rating) the stand-in stored whose key has the value, waiting for the app's upload. */
	static JSONObject stored(boolean record, String key, String value) throws Exception {
		// Up to five passes, with a settle after each miss. The newest match wins, because the
		// list is scanned from its end.
		for (int wait = 0; wait < 5; wait++, StartApp.settle()) {
			java.util.List<JSONObject> list = record ? CallService.records() : CallService.scores();
			for (int i = list.size() - 1; i >= 0; i--) {
				if (value.equals(list.get(i).optString(key))) {
					return list.get(i);
				}
			}
		}
		throw new AssertionError("nothing stored with " + key + "=" + value);
	}

	/** The texts of the chat screen's rows, each in brackets. */
	static String rows(Activity chat) {
		// getView(i, null, list) builds every row, including rows not on screen.
		ListView list = (ListView) StartApp.find(chat, "list");
		String rows = "";
		for (int i = 0; i < list.getCount(); i++) {
			rows += texts(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The texts a row shows, each in brackets. */
	static String texts(View view) {
		// A hidden view and everything inside it gives "".
		String texts = view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0 ? " [" + ((TextView) view).getText() + "]" : "";
		for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	/** A drag of the view by dy pixels, as a finger gives it. */
	static void slide(View view, int dy) {
		// DOWN at the view's centre, then ten moves 20 ms apart, each a tenth of dy further, then
		// UP at 220 ms. With dy = -300, each step moves -30.
		long now = SystemClock.uptimeMillis();
		int y = view.getTop() + view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			// dy * i is multiplied before dividing, so a small dy still moves at every step.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}
}
