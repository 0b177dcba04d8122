package com.evnelix.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.evnelix.more.view.ChargeSuccessActivity;
import com.evnelix.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.AppService;
import standin.StartApp;
import standin.WalletService;

/** Wallet, recharge and free-coin jobs from the 我的 tab of the logged-in start, with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	@Before
	public void emptyWallet() {
		WalletService.reset();
	}

	/** The 我的 tab of a user holding 30 coins, with two coin products on sale. */
	private static Activity myTabWithProducts(String mobile) throws Exception {
		// payScreen picks the first product, and only that one offers all three pay modes.
		WalletService.addProduct("100金币", "¥10", 100, "alipay,wxpay,unionpay");
		WalletService.addProduct("600金币", "¥60", 600, "alipay");
		WalletService.addMenu("收支记录", "webview://http://payment.chatapp.example/credit_list.php?title=收支记录");
		Activity myTab = SettingsJobsTest.myTab(mobile, "1");
		// The balance is set after login. A paid 100-coin order makes it 130.
		AppService.userByMobile(mobile).put("balance", "30");
		return myTab;
	}

	/** The recharge screen's first product, its pay screen open. */
	private static Activity payScreen(Activity myTab) throws Exception {
		Activity recharge = SettingsJobsTest.open(myTab, "rl_recharge_coins");
		assertTrue(StartApp.texts(recharge), StartApp.texts(recharge).contains("[100金币]") && StartApp.texts(recharge).contains("[600金币]"));
		ListView list = (ListView) StartApp.find(recharge, "lv_goldcoin_recharge");
		// Child 0 is the first product and must be laid out.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return StartApp.launch(StartApp.awaitNext(recharge));
	}

	private static String toastText() {
		// The pay toasts carry their own view, so their text is read from it.
		return StartApp.texts(ShadowToast.getLatestToast().getView());
	}

	private static JSONObject lastOrder() {
		List<JSONObject> orders = WalletService.orders();
		// This throws if no order was placed.
		return orders.get(orders.size() - 1);
	}

	@Test
	public void theWalletShowsTheBalanceAndARechargeStaysUnpaid() throws Exception {
		Activity myTab = myTabWithProducts("13800003001");
		Activity wallet = SettingsJobsTest.open(myTab, "rl_my_wallet");
		assertTrue(StartApp.texts(wallet), StartApp.texts(wallet).contains("[30]"));
		assertTrue(StartApp.texts(wallet), StartApp.texts(wallet).contains("[收支记录]"));

		Activity pay = payScreen(myTab);
		StartApp.find(pay, "rl_alipay").performClick();
		StartApp.settle();
		// A failed pay still records the order, unpaid, and the balance stays 30.
		assertTrue(toastText(), toastText().contains("[支付失败]"));
		assertEquals("alipay", lastOrder().getString("paymode"));
		assertFalse(lastOrder().getBoolean("paid"));
		assertEquals("30", AppService.userByMobile("13800003001").getString("balance"));
	}

	@Test
	public void weChatAndUnionPayAnswerUnpaidThroughTheAppsResultPaths() throws Exception {
		Activity pay = payScreen(myTabWithProducts("13800003002"));
		StartApp.find(pay, "rl_wechat_pay").performClick();
		StartApp.settle();
		Intent answer = StartApp.awaitNext(pay);
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Activity entry = StartApp.launch(answer);
		// The WeChat result returns to the pay screen as a new intent started by the entry screen.
		StartApp.newIntent(pay, StartApp.awaitNext(entry));
		assertTrue(toastText(), toastText().contains("[支付失败]"));
		assertEquals("wxpay", lastOrder().getString("paymode"));

		// The reset keeps the WeChat failure toast from satisfying the next check.
		ShadowToast.reset();
		StartApp.find(pay, "rl_uppay").performClick();
		StartApp.settle();
		assertTrue(toastText(), toastText().contains("[支付失败]"));
		assertEquals("unionpay", lastOrder().getString("paymode"));
		assertFalse(lastOrder().getBoolean("paid"));
	}

	@Test
	public void aPaymentATestSetsPaidShowsSuccessAndRaisesTheBalance() throws Exception {
		Activity myTab = myTabWithProducts("13800003003");
		Activity pay = payScreen(myTab);
		PayTask.setResultStatus("");
		try {
			StartApp.find(pay, "rl_alipay").performClick();
			StartApp.settle();
		} finally {
			// The status is restored even if the click throws, so later tests see the default.
			PayTask.setResultStatus(null);
		}
		assertEquals(ChargeSuccessActivity.class.getName(), StartApp.awaitNext(pay).getComponent().getClassName());
		// The success screen opens before the order is paid. Only setPaid raises the balance: 30 +
		// 100 = 130.
		WalletService.setPaid(lastOrder().getString("orderid"));

		Activity wallet = SettingsJobsTest.open(myTab, "rl_my_wallet");
		assertTrue(StartApp.texts(wallet), StartApp.texts(wallet).contains("[130]"));
	}

	@Test
	public void aDoneTaskClaimedFromTheWalletMenuJoinsTheBalance() throws Exception {
		WalletService.addMenu("免费金币", "liaoba://tasklist");
		JSONObject task = WalletService.addTask("daily", "每日登录", 20, "");
		WalletService.addTask("newbie", "上传头像", 50, "");
		Activity myTab = SettingsJobsTest.myTab("13800003004", "1");
		// Only the daily task is done. The newbie task stays open.
		WalletService.taskDone(AppService.userByMobile("13800003004").getString("userid"), task.getString("tid"));
		Activity wallet = SettingsJobsTest.open(myTab, "rl_my_wallet");
		ListView menu = (ListView) StartApp.find(wallet, "functionListView");
		// The task entry is the only menu row added, so it is child 0.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Activity tasks = StartApp.launch(StartApp.awaitNext(wallet));
		assertTrue(StartApp.texts(tasks), StartApp.texts(tasks).contains("[每日登录]"));

		ListView daily = (ListView) StartApp.find(tasks, "lv_daily_task");
		daily.getChildAt(0).findViewById(com.evnelix.R.id.btn_goldcoin).performClick();
		StartApp.settle();
		assertEquals("成功领取金币", ShadowToast.getTextOfLatestToast());
		assertEquals(android.view.View.VISIBLE, daily.getChildAt(0).findViewById(com.evnelix.R.id.iv_finish_get).getVisibility());
		// This user was not given 30 coins, so the balance is just the task's 20.
		assertEquals("20", AppService.userByMobile("13800003004").getString("balance"));
	}

	@Test
	public void aPriceSetIsSeenByACaller() throws Exception {
		WalletService.addPriceTier("1", 10, "新人推荐");
		WalletService.addPriceTier("1", 20, "");
		WalletService.addPriceTier("2", 30, "");
		Activity myTab = SettingsJobsTest.myTab("13800003005", "2");
		Activity prices = SettingsJobsTest.open(myTab, "rl_price_set");
		StartApp.find(prices, "set_audio_box").performClick();
		StartApp.settle();
		ListView audio = (ListView) StartApp.find(prices, "set_audio_listview");
		assertTrue(StartApp.texts(audio), StartApp.texts(audio).contains("[20金币/分钟]"));
		// Position 1 is the second tier under "1", the 20 one.
		audio.performItemClick(audio.getChildAt(1), 1, 1);
		StartApp.find(prices, "button_right").performClick();
		StartApp.settle();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("20", AppService.userByMobile("13800003005").getString("goldcoin"));
		assertEquals("1", AppService.userByMobile("13800003005").getString("check_voice"));

		// she logs out; a caller logs in and taps her in the home list: her profile shows the price
		AppService.addUser("13800003006", "123456", "Alan", "1");
		Activity settings = SettingsJobsTest.open(myTab, "tableRow_set");
		StartApp.find(settings, "rl_login_out").performClick();
		// Logging out needs the 退出 confirmation in the dialog.
		item(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "[退出]").performClick();
		StartApp.settle();
		Activity login = StartApp.launch(StartApp.awaitNext(SettingsJobsTest.main));
		assertTrue(StartApp.fillLogin(login, "13800003006", "123456"));
		Intent next = StartApp.awaitNext(login);
		// Login can start other screens before the main tabs, so those are skipped.
		while (!next.getComponent().getClassName().endsWith(".MainTabActivity")) {
			next = StartApp.awaitNext(login);
		}
		TabActivity main = (TabActivity) StartApp.launch(next);
		StartApp.settle();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		// The callee was added by myTab under the nickname Bella.
		View item = item(home.getWindow().getDecorView(), "[Bella]");
		item.findViewById(com.evnelix.R.id.picture_image).performClick();
		Activity profile = StartApp.launch(StartApp.awaitNext(home));
		assertTrue(StartApp.texts(profile), StartApp.texts(profile).contains("[20金币/分钟]"));
		StartApp.find(profile, "ll_say").performClick();
		Activity chat = StartApp.launch(StartApp.awaitNext(profile));
		StartApp.find(chat, "btn_call").performClick();
		StartApp.settle();
		// The call price shows in a popup window, not in the chat screen's views.
		View popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(StartApp.texts(popup), StartApp.texts(popup).contains("[20金币/分钟]"));
	}

	/** The row of a list or grid under root that shows the text, or the view itself that shows it. */
	private static View item(View root, String text) {
		// A single text view's texts() reads as a space and then the bracketed text, so this needs
		// the whole text to match.
		if (root instanceof android.widget.TextView && StartApp.texts(root).equals(" " + text)) {
			return root;
		} else if (root instanceof AdapterView) {
			for (int i = 0; i < ((AdapterView<?>) root).getChildCount(); i++) {
				if (StartApp.texts(((AdapterView<?>) root).getChildAt(i)).contains(text)) {
					return ((AdapterView<?>) root).getChildAt(i);
				}
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = item(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
