package com.evnelix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calmevik.dorrerel.sua.ShadowPjsua;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.model.service.IICallService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppService;
import standin.StartApp;

/** The SIP account, the call service and what the server pushes through SIP, from the logged-in start. */
@RunWith(RobolectricTestRunner.class)
public class SipJobsTest {

	@Test
	public void theSipAccountRegistersAtLoginAndAgainAfterANetworkChange() throws Exception {
		JSONObject me = AppService.addUser("13800000031", "123456", "Bill", "1");
		StartApp.loginToMain("13800000031", "123456");
		Application app = RuntimeEnvironment.getApplication();
		int registered = ShadowPjsua.registrations.size();
		assertTrue(ShadowPjsua.registrations.toString(), ShadowPjsua.registrations.get(registered - 1).startsWith(me.getString("userid") + "@127.0.0.1:"));
		assertTrue(SharePreferenceHelp.getInstance(app).getBooleanValue("online"));
		// the call service took the first foreground broadcast
		assertEquals(1, IICallService.backgroundState);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StartApp.settle();
		assertTrue(ShadowPjsua.registrations.toString(), ShadowPjsua.registrations.size() > registered);
		assertTrue(ShadowPjsua.getCurrent().isUserRegistered());
	}
}
