package com.obdario.pushlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppService;
import standin.CallService;
import standin.StartApp;

/** Each ROM's push service: the app uploads its token, and a notice pushed through it becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	@Test
	public void onEmuiTheTokenIsUploadedAndAHuaweiPushIsShown() throws Exception {
		uploadAndShow("emui", "hw-", "13800000041");
	}

	@Test
	public void onMiuiTheTokenIsUploadedAndAXiaomiPushIsShown() throws Exception {
		uploadAndShow("miui", "xm-", "13800000042");
	}

	@Test
	public void onFlymeTheTokenIsUploadedAndAMeizuPushIsShown() throws Exception {
		uploadAndShow("flyme", "mz-", "13800000043");
	}

	/**
	 * Each ROM uses its own mobile number, so the three tests work with different users.
	 */
	private static void uploadAndShow(String rom, String tokenPrefix, String mobile) throws Exception {
		JSONObject me = AppService.addUser(mobile, "123456", "Bill", "1");
		// The ROM is set before login, so login goes through that ROM's push service.
		StartApp.rom(rom);
		StartApp.loginToMain(me.getString("mobile"), "123456");
		// The token is read from the user's server record, so its prefix shows the upload came
		// from the right push service.
		String token = me.optString("pushtoken");
		assertTrue(token, token.startsWith(tokenPrefix));
		assertEquals(PushClient.pushToken, token);

		CallService.pushNotice(me.getString("userid"), "", "系统通知", "今晚八点有活动");
		// Lets delivery finish before the notification is looked up.
		StartApp.settle();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The pushed notice is expected under notification id 100004.
		Notification shown = shadowOf(manager).getNotification(100004);
		assertEquals("系统通知", shadowOf(shown).getContentTitle().toString());
		assertEquals("今晚八点有活动", shadowOf(shown).getContentText().toString());
	}
}
