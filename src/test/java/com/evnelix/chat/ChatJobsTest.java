package com.evnelix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calmevik.dorrerel.sua.ShadowPjsua;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chat.activity.RecentChatActivity;
import com.evnelix.common.event.AppEventHub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.AppService;
import standin.StartApp;

/** The chat's jobs, from the logged-in start, with peers writing through the SIP engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

	private static int next = 10;

	/** A new user and its peer; the user logged in, on the main tabs. */
	private JSONObject me;
	private JSONObject peer;
	private TabActivity main;

	private void start(String peerName) throws Exception {
		ShadowPjsua.sentMessages.clear();
		String n = String.valueOf(next++);
		me = AppService.addUser("137000000" + n, "123456", "Bella" + n, "2");
		peer = AppService.addUser("136000000" + n, "123456", peerName, "1");
		main = (TabActivity) StartApp.loginToMain(me.getString("mobile"), "123456");
	}

	/** A peer's ClientMsg, as the SIP server delivers it; returns its MsgID. */
	private String say(JSONObject from, String type, String message, long length) throws Exception {
		JSONObject body = new JSONObject().put("cmd", "ClientMsg").put("MsgType", type).put("nickname", from.getString("nickname"))
				.put("MsgID", from.getString("userid") + System.nanoTime()).put("Message", message).put("filelength", length)
				.put("Lon", 0).put("Lat", 0);
		ShadowPjsua.deliverMessage(from.getString("userid"), me.getString("userid"),
				java.util.Base64.getEncoder().encodeToString(body.toString().getBytes("UTF-8")), "");
		return body.getString("MsgID");
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** The message bodies the app sent to userid through the SIP engine. */
	private static List<JSONObject> sentTo(String userid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (ShadowPjsua.SentMessage m : new ArrayList<ShadowPjsua.SentMessage>(ShadowPjsua.sentMessages)) {
			if (m.to.equals(userid)) {
				list.add(new JSONObject(new String(android.util.Base64.decode(m.body, 0), "UTF-8")));
			}
		}
		return list;
	}

	/** Taps the view showing text (a list row through its list), as a user does. */
	private static boolean tap(View root, String text) {
		View view = withText(root, text);
		if (view == null) {
			// a list's rows that aren't laid out yet
			return tapRow(root, text);
		}
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			ViewParent parent = child.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				return list.performItemClick(child, position, list.getItemIdAtPosition(position));
			}
			if (child.isClickable()) {
				return child.performClick();
			}
		}
		return view.performClick();
	}

	private static boolean tapRow(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (withText(row, text) != null) {
					return list.performItemClick(row, i, list.getItemIdAtPosition(i));
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Activity messagesTab() throws Exception {
		StartApp.find(main, "radio_button2").performClick();
		StartApp.settle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void recentChatsListOpenAndDeleteARow() throws Exception {
		start("Pete");
		JSONObject other = AppService.addUser("13500000001", "123456", "Carl", "1");
		say(peer, "Text", "hi", 0);
		say(peer, "Text", "are you there", 0);
		say(other, "Text", "hello", 0);
		StartApp.settle();
		Activity recent = messagesTab();
		assertTrue(recent instanceof RecentChatActivity);
		String texts = StartApp.texts(recent);
		assertTrue(texts, texts.contains("[Pete]") && texts.contains("[Carl]"));

		assertTrue(tap(recent.getWindow().getDecorView(), "Pete"));
		Activity chat = StartApp.launch(StartApp.awaitNext(recent));
		assertTrue(chat instanceof NewChatActivity);
		// closed, the chat no longer gets near/far events: the event hub lets its listener go
		chat.finish();
		StartApp.settle();
		assertFalse(((List<?>) ReflectionHelpers.getField(AppEventHub.getInstance(), "callStateListeners"))
				.contains(ReflectionHelpers.getField(chat, "callStateListener")));

		View row = withText(recent.getWindow().getDecorView(), "Carl");
		AdapterView<?> list = (AdapterView<?>) StartApp.find(recent, "plv_datalist");
		// long press on Carl's row
		for (View child = row; child.getParent() != list; child = (View) child.getParent()) {
			row = (View) child.getParent();
		}
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(tap(menu.getWindow().getDecorView(), "删除该消息"));
		StartApp.settle();
		assertFalse(StartApp.texts(recent).contains("[Carl]"));
	}

	/** The peer writes first; the user opens the chat from the 消息 tab. */
	private NewChatActivity openChat() throws Exception {
		say(peer, "Text", "hi", 0);
		StartApp.settle();
		Activity recent = messagesTab();
		assertTrue(tap(recent.getWindow().getDecorView(), peer.getString("nickname")));
		return (NewChatActivity) StartApp.launch(StartApp.awaitNext(recent));
	}

	/** The peer's client reads a message: its ReadMsg, as the SIP server delivers it. */
	private void read(String msgId) throws Exception {
		JSONObject body = new JSONObject().put("cmd", "ReadMsg").put("MsgID", peer.getString("userid") + System.nanoTime()).put("ReadID", msgId);
		ShadowPjsua.deliverMessage(peer.getString("userid"), me.getString("userid"),
				java.util.Base64.getEncoder().encodeToString(body.toString().getBytes("UTF-8")), "");
	}

	private static AdapterView<?> firstList(View view) {
		if (view instanceof AdapterView && view.getVisibility() == View.VISIBLE) {
			return (AdapterView<?>) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AdapterView<?> list = firstList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void aCallToAPeerTheServerCannotDescribeSaysItFailed() throws Exception {
		start("Pete");
		// a message from a user the server holds no profile of
		JSONObject stranger = new JSONObject().put("userid", "109999").put("nickname", "Zed");
		say(stranger, "Text", "hi", 0);
		StartApp.settle();
		Activity recent = messagesTab();
		assertTrue(tap(recent.getWindow().getDecorView(), "Zed"));
		Activity chat = StartApp.launch(StartApp.awaitNext(recent));
		StartApp.find(chat, "btn_call").performClick();
		StartApp.settle();
		assertEquals("呼叫失败,请检查网络", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTextAndTwoFacesSentAndRead() throws Exception {
		start("Pete");
		NewChatActivity chat = openChat();
		String peerId = peer.getString("userid");
		int before = sentTo(peerId).size();
		android.widget.EditText edit = (android.widget.EditText) StartApp.find(chat, "editText");
		edit.setText("   ");
		StartApp.find(chat, "sendButton").performClick();
		StartApp.settle();
		assertEquals("a blank text sends nothing", before, sentTo(peerId).size());

		edit.setText("hello there");
		StartApp.find(chat, "sendButton").performClick();
		StartApp.settle();
		JSONObject text = sentTo(peerId).get(sentTo(peerId).size() - 1);
		assertEquals("LongText", text.getString("MsgType"));
		assertEquals("hello there", text.getString("Message"));
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("[hello there] [送达]"));
		read(text.getString("MsgID"));
		StartApp.settle();
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("[hello there] [已读]"));

		StartApp.find(chat, "expressCheckBox").performClick();
		StartApp.settle();
		AdapterView<?> faces = firstList(StartApp.find(chat, "expressPanel"));
		String names = "";
		for (int i = 0; i < 2; i++) {
			faces.performItemClick(faces.getAdapter().getView(i, null, faces), i, i);
			names += "[/" + ((com.evnelix.chat.view.gif.GifItem) faces.getAdapter().getItem(i)).name + "]";
		}
		StartApp.find(chat, "sendButton").performClick();
		StartApp.settle();
		JSONObject face = sentTo(peerId).get(sentTo(peerId).size() - 1);
		assertEquals(names, face.getString("Message"));

		read(face.getString("MsgID"));
		StartApp.settle();
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).endsWith("[已读]"));

		// a video call with the peer ended: the call screen hands its record to the chat, whose row offers a flower
		Intent record = new Intent(chat, NewChatActivity.class).putExtra("userid", peerId).putExtra("state", "16")
				.putExtra("callingSeconds", 65).putExtra("nickname", "Pete").putExtra("timeStr", "01:05")
				.putExtra("from", peerId).putExtra("to", me.getString("userid"));
		NewChatActivity afterCall = (NewChatActivity) StartApp.launch(record);
		android.widget.ListView calls = (android.widget.ListView) StartApp.find(afterCall, "list");
		calls.setSelection(calls.getCount() - 1);
		StartApp.settle();
		assertTrue(StartApp.texts(afterCall), withText(afterCall.getWindow().getDecorView(), "送花").performClick());
		StartApp.settle();
		JSONObject flower = sentTo(peerId).get(sentTo(peerId).size() - 1);
		assertEquals("flower", flower.getString("MsgType"));
		assertEquals("1", flower.getString("Message"));
	}

	/** Records each gift animation that the screen puts over its content. */
	private static List<View> giftAnimations(Activity activity) {
		final List<View> shown = new ArrayList<View>();
		((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child instanceof com.evnelix.chat.view.ChatGiftAnimation) {
					shown.add(child);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		return shown;
	}

	@Test
	public void aGiftSentWithItsCoinsAndAnimationAndOneReceived() throws Exception {
		start("Pete");
		JSONObject rose = standin.CommonService.addGift("玫瑰", 10);
		standin.CommonService.addGift("钻戒", 500);
		standin.WalletService.addProduct("600金币", "¥60", 600, "alipay,wxpay");
		standin.WalletService.addProduct("1200金币", "¥120", 1200, "alipay,wxpay");
		standin.CommonService.credit(me.getString("userid"), 100);
		NewChatActivity chat = openChat();
		StartApp.find(chat, "giftICO").performClick();
		Activity shop = StartApp.launch(StartApp.awaitNext(chat));
		assertTrue(StartApp.texts(shop), StartApp.texts(shop).contains("[我的金币：] [100]"));
		// the search bar opened and closed again leaves the shop as it was
		StartApp.find(shop, "rightButton").performClick();
		StartApp.find(shop, "rightButton").performClick();
		StartApp.settle();
		assertTrue(tap(shop.getWindow().getDecorView(), "玫瑰"));
		Activity detail = StartApp.launch(StartApp.awaitNext(shop));
		List<View> inShop = giftAnimations(shop);
		StartApp.find(detail, "gift_btn").performClick();
		StartApp.settle();
		assertEquals(1, inShop.size());
		// the shop's balance sync on resume races the gift's own update; coming back to it shows the balance as it stands
		StartApp.comeBack(shop);
		assertTrue(StartApp.texts(shop), StartApp.texts(shop).contains("[我的金币：] [90]"));
		assertEquals("90", me.getString("balance"));
		JSONObject gift = sentTo(peer.getString("userid")).get(sentTo(peer.getString("userid")).size() - 1);
		assertEquals("gift", gift.getString("MsgType"));
		assertEquals("玫瑰", new JSONObject(gift.getString("Message")).getString("name"));

		// back in the chat, the peer's gift plays there
		shop.onBackPressed();
		StartApp.settle();
		List<View> inChat = giftAnimations(chat);
		say(peer, "gift", rose.toString(), 1);
		StartApp.settle();
		assertEquals(1, inChat.size());
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("[亲密度 20.0]"));

		// a gift above the coins left: the pay screen lists the wallet's coin products
		StartApp.find(chat, "giftICO").performClick();
		shop = StartApp.launch(StartApp.awaitNext(chat));
		assertTrue(tap(shop.getWindow().getDecorView(), "钻戒"));
		StartApp.find(StartApp.launch(StartApp.awaitNext(shop)), "gift_btn").performClick();
		StartApp.settle();
		Activity pay = StartApp.launch(StartApp.awaitNext(shop));
		assertTrue(pay instanceof com.evnelix.common.activity.PayDialogActivity);
		assertTrue(StartApp.texts(pay), StartApp.texts(pay).contains("[600金币  ¥60] [1200金币  ¥120]"));
		assertEquals("90", me.getString("balance"));
	}

	private static void touch(View view, int action) {
		android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, 5, 5, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aVoiceSentAndOneReceivedPlayed() throws Exception {
		start("Pete");
		NewChatActivity chat = openChat();
		String peerId = peer.getString("userid");
		View record = StartApp.find(chat, "btn_record");
		touch(record, android.view.MotionEvent.ACTION_DOWN);
		// held while the device's clock goes on, a tenth of a second at a time, until the screen shows a second;
		// the recorder's thread starts its count when it gets to run, so a late start only delays the count
		for (int wait = 0; wait < 100 && !StartApp.texts(chat).contains("[0:01]"); wait++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		touch(record, android.view.MotionEvent.ACTION_UP);
		StartApp.settle();
		JSONObject voice = sentTo(peerId).get(sentTo(peerId).size() - 1);
		assertEquals("Sound", voice.getString("MsgType"));
		assertTrue(voice.getLong("filelength") >= 1000);
		assertEquals("sound", standin.ChatService.media(voice.getString("Message")).getString("mediatype"));
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("[1'']"));

		// the peer's voice: its client uploaded it, the message carries its mid; it is fetched and played here
		byte[] audio = new byte[32000];
		new java.util.Random(7).nextBytes(audio);
		String mid = standin.ChatService.upload(peerId, audio, ".aac", "sound");
		String msgId = say(peer, "Sound", mid, 3000);
		StartApp.settle();
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("[3'']"));
		// the voice saved is the audio the peer uploaded
		java.io.File saved = new java.io.File(com.evnelix.common.util.StoragePaths.audioDir + "/" + msgId + ".amr");
		assertTrue(java.util.Arrays.equals(audio, java.nio.file.Files.readAllBytes(saved.toPath())));
		AdapterView<?> list = (AdapterView<?>) StartApp.find(chat, "list");
		View received = null;
		for (int i = list.getChildCount() - 1; received == null && i >= 0; i--) {
			View image = list.getChildAt(i).findViewById(com.evnelix.R.id.image);
			received = image != null && image.getVisibility() == View.VISIBLE ? image : null;
		}
		received.performClick();
		StartApp.settle();
		assertEquals(mid, last(AppService.requests("message/geturl.php")).get("mid"));
		JSONObject receipt = sentTo(peerId).get(sentTo(peerId).size() - 1);
		assertEquals("ReadMsg", receipt.getString("cmd"));
		assertFalse(receipt.getString("ReadID").equals(voice.getString("MsgID")));
	}

	@Test
	public void aPrivateImageReceivedBurnsAfterItIsHeld() throws Exception {
		start("Pete");
		NewChatActivity chat = openChat();
		String peerId = peer.getString("userid");
		// the peer's private image: its client uploaded the photo, the message carries its mid
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF2266AA);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		String msgId = say(peer, "PrivateImage", standin.ChatService.upload(peerId, png.toByteArray(), ".png", "image"), 0);
		StartApp.settle();
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("[按住查看 10'']"));

		// held: it shows and counts down ten seconds, then burns and tells the peer it was read
		touch(visible((AdapterView<?>) StartApp.find(chat, "list"), "left_iv_private_image"), android.view.MotionEvent.ACTION_DOWN);
		for (int wait = 0; wait < 300 && !StartApp.texts(chat).contains("[已销毁]"); wait++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("[已销毁]"));
		JSONObject receipt = last(sentTo(peerId));
		assertEquals("ReadMsg", receipt.getString("cmd"));
		assertEquals(msgId, receipt.getString("ReadID"));
	}

	/** Picks an item of the screen's latest menu dialog. */
	private static void pick(String item) throws Exception {
		assertTrue(item, tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
		StartApp.settle();
	}

	@Test
	public void aReportAFollowAndABlockFromThePeerMenu() throws Exception {
		start("Pete");
		NewChatActivity chat = openChat();
		String peerId = peer.getString("userid");
		StartApp.find(chat, "rightImage").performClick();
		pick("举报");
		android.app.AlertDialog report = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		report.getListView().performItemClick(report.getListView().getAdapter().getView(5, null, report.getListView()), 5, 5);
		report.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		assertEquals("骚扰", last(AppService.requests("friend/report.php")).get("content"));
		assertEquals("举报成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		StartApp.find(chat, "rightImage").performClick();
		pick("关注");
		pick("关注");
		assertEquals(peerId, last(AppService.requests("friend/addfollow.php")).get("userid"));
		assertEquals("关注成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		StartApp.find(chat, "rightImage").performClick();
		pick("拉黑");
		assertTrue(standin.CommonService.blacksOf(me.getString("userid")).contains(peerId));
		assertEquals("拉黑成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(chat.isDestroyed());
	}

	@Test
	public void aMessageReceivedOutsideTheChatNotifiesAndItsTipOpensTheChat() throws Exception {
		start("Pete");
		JSONObject body = new JSONObject().put("cmd", "ClientMsg").put("MsgType", "Text").put("nickname", "Pete")
				.put("MsgID", peer.getString("userid") + System.nanoTime()).put("Message", "are you free tonight").put("filelength", 0);
		ShadowPjsua.deliverMessage(peer.getString("userid"), me.getString("userid"),
				java.util.Base64.getEncoder().encodeToString(body.toString().getBytes("UTF-8")),
				new JSONObject().put("istip", "1").put("avatar", peer.getString("avatar")).toString());
		StartApp.settle();
		android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		android.app.Notification note = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
		assertEquals("聊吧", note.extras.getString(android.app.Notification.EXTRA_TITLE));
		assertEquals("Pete发来are you free tonight", String.valueOf(note.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));

		Activity tip = StartApp.launch(StartApp.awaitNext(main));
		assertTrue(StartApp.texts(tip), tap(tip.getWindow().getDecorView(), "查看"));
		NewChatActivity chat = (NewChatActivity) StartApp.launch(StartApp.awaitNext(tip));
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("[are you free tonight]"));
		// a second later the chat tells the peer it was read
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		StartApp.settle();
		assertEquals(body.getString("MsgID"), sentTo(peer.getString("userid")).get(0).getString("ReadID"));
	}

	@Test
	public void aSecretaryTextShowsInTheSecretaryChat() throws Exception {
		start("Pete");
		JSONObject secretary = AppService.user("8000");
		say(secretary, "Text", "<tag url=\"liaoba://xiaomishu_offline\">欢迎来到聊吧</tag>", 0);
		StartApp.settle();
		Activity recent = messagesTab();
		assertTrue(tap(recent.getWindow().getDecorView(), secretary.getString("nickname")));
		Activity chat = StartApp.launch(StartApp.awaitNext(recent));
		assertTrue(chat instanceof com.evnelix.chat.activity.ChatActivity);
		assertTrue(StartApp.texts(chat), StartApp.texts(chat).contains("欢迎来到聊吧"));
	}

	/** The gallery answers the chat's pick with a photo from the device. */
	private static void gallery(Activity chat) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		java.io.File photo = new java.io.File(chat.getExternalCacheDir(), "DCIM" + System.nanoTime() + ".jpg");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF884422);
		java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
		StartApp.settle();
	}

	/** The chat's crop step (asked for without a crop rectangle, so it saves the whole photo), its result handed back to the chat. */
	private static void crop(Activity chat) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		Activity crop = StartApp.launch(request.intent);
		shadowOf(chat).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// the chat sends a quarter second later
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		StartApp.settle();
	}

	private static View visible(AdapterView<?> list, String id) {
		int res = list.getResources().getIdentifier(id, "id", list.getContext().getPackageName());
		for (int i = list.getChildCount() - 1; i >= 0; i--) {
			View view = list.getChildAt(i).findViewById(res);
			if (view != null && view.getVisibility() == View.VISIBLE) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void anImageAPrivateImageAndAShortVideoSentAndViewed() throws Exception {
		start("Pete");
		NewChatActivity chat = openChat();
		String peerId = peer.getString("userid");
		StartApp.find(chat, "plusCheckBox").performClick();
		StartApp.settle();
		AdapterView<?> functions = (AdapterView<?>) StartApp.find(chat, "functionGridView");
		functions.performItemClick(functions.getAdapter().getView(4, null, functions), 4, 4);
		Activity hint = StartApp.launch(StartApp.awaitNext(chat));
		StartApp.find(hint, "layout_btn2").performClick();
		StartApp.settle();
		gallery(chat);
		crop(chat);
		JSONObject image = sentTo(peerId).get(sentTo(peerId).size() - 1);
		assertEquals("Image", image.getString("MsgType"));
		assertNotNull(standin.ChatService.media(image.getString("Message")));

		visible((AdapterView<?>) StartApp.find(chat, "list"), "right_message_pic").performClick();
		Intent viewer = StartApp.awaitNext(chat);
		assertEquals(com.evnelix.more.view.PhotosActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getBooleanExtra("fromMessageList", false));

		// a private image: long press on the private-photo button
		StartApp.find(chat, "btn_function").performLongClick();
		hint = StartApp.launch(StartApp.awaitNext(chat));
		StartApp.find(hint, "layout_btn2").performClick();
		StartApp.settle();
		pick("本地图片");
		gallery(chat);
		crop(chat);
		JSONObject privateImage = sentTo(peerId).get(sentTo(peerId).size() - 1);
		assertEquals("PrivateImage", privateImage.getString("MsgType"));

		// a short video (the device's storage mounted): held on the recorder for two and a half seconds
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		StartApp.find(chat, "plusCheckBox").performClick();
		StartApp.settle();
		functions = (AdapterView<?>) StartApp.find(chat, "functionGridView");
		functions.performItemClick(functions.getAdapter().getView(3, null, functions), 3, 3);
		StartApp.settle();
		View shoot = StartApp.find(chat, "button_start");
		touch(shoot, android.view.MotionEvent.ACTION_DOWN);
		// the recorder times the press by the wall clock: the user holds it that long
		Thread.sleep(2500);
		touch(shoot, android.view.MotionEvent.ACTION_UP);
		StartApp.settle();
		JSONObject video = sentTo(peerId).get(sentTo(peerId).size() - 1);
		assertEquals("Video", video.getString("MsgType"));
		assertEquals("video", standin.ChatService.media(video.getString("Message")).getString("mediatype"));
		visible((AdapterView<?>) StartApp.find(chat, "list"), "right_video_pic").performClick();
		assertEquals(com.evnelix.ranking.views.activitys.PlayVideoActiviy.class.getName(), StartApp.awaitNext(chat).getComponent().getClassName());
	}
}
