package com.evnelix.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.AppService;
import standin.StartApp;

/** Faults that stopped jobs in every area: tasks given plain arguments, and the login form's country. */
@RunWith(RobolectricTestRunner.class)
public class SharedFaultsTest {

	@Test
	public void theMyTabRefreshesTheProfileFromTheServer() throws Exception {
		AppService.addUser("13800000011", "123456", "Dora", "2");
		TabActivity main = (TabActivity) StartApp.loginToMain("13800000011", "123456");
		// Only getinfo requests made after the tab switch count.
		int before = AppService.requests("user/getinfo.php").size();

		main.findViewById(R.id.radio_button3).performClick();
		StartApp.settle();

		List<Map<String, String>> asked = AppService.requests("user/getinfo.php");
		assertTrue(asked.size() > before);
		// The newest getinfo request must be for the logged-in user.
		assertEquals(AppService.userByMobile("13800000011").getString("userid"), asked.get(asked.size() - 1).get("userid"));
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(more instanceof MoreSetActivity);
		// the refreshed profile (avatar_verify 0, a woman) brings the verification entry
		assertEquals(View.VISIBLE, more.findViewById(R.id.rl_enter_work).getVisibility());
		assertEquals("真人认证", ((TextView) more.findViewById(R.id.txt_enter_work)).getText().toString());
	}

	@Test
	public void aTypedPhoneAndPasswordEnableLoginWithTheDefaultCountry() throws Exception {
		// The login screen of a returning install.
		Activity login = StartApp.launch(StartApp.awaitNext(StartApp.launch(StartApp.prepare(true))));
		View button = login.findViewById(R.id.login_user_btn);
		// With no country picked, the form shows the default.
		assertEquals("中国", ((TextView) login.findViewById(R.id.user_register_countries)).getText().toString());

		((EditText) login.findViewById(R.id.login_phone)).setText("13800000012");
		// A phone number alone leaves the button disabled. It is enabled only once both fields are
		// filled.
		assertFalse(button.isEnabled());
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		assertTrue(button.isEnabled());
	}
}
