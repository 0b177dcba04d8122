package com.evnelix.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evnelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppService;
import standin.StartApp;

/** The three ways into the app, from the manifest's launcher, with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Test
	public void aFirstRunStaysOnTheGuidePages() throws Exception {
		// prepare(false) means a first run. The guide shows 4 pages and starts nothing.
		Activity guide = StartApp.launch(StartApp.prepare(false));
		assertTrue(guide instanceof AppStartViewPager);
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.vp)).getAdapter().getCount());
		// null means no screen was started.
		assertNull(StartApp.awaitNext(guide));
	}

	@Test
	public void aReturningUserLogsInAndSeesTheHomeListFromTheServer() throws Exception {
		AppService.addUser("13800000001", "123456", "Bella", "2");
		// A second user gives the home list someone other than the logged-in user to show.
		AppService.addUser("13800000002", "654321", "Alan", "1");
		Activity guide = StartApp.launch(StartApp.prepare(true));
		Activity login = StartApp.launch(StartApp.awaitNext(guide));
		assertTrue(login instanceof LoginActivity);

		assertTrue(StartApp.fillLogin(login, "13800000001", "123456"));
		Intent next = StartApp.awaitNext(login);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		TabActivity main = (TabActivity) StartApp.launch(next);
		// settle lets the home tab load its list from the server before the texts are read.
		StartApp.settle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof com.evnelix.anchors.view.activity.AnchorsFragmentAcivity);
		// The other user's nickname must appear on the home screen.
		assertTrue(StartApp.texts(main), StartApp.texts(main).contains("[Alan]"));
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndStaysOnLogin() throws Exception {
		AppService.addUser("13800000003", "123456", "Cara", "2");
		Activity login = StartApp.launch(StartApp.awaitNext(StartApp.launch(StartApp.prepare(true))));

		assertTrue(StartApp.fillLogin(login, "13800000003", "1234567"));
		// A wrong password starts no screen.
		assertNull(StartApp.awaitNext(login));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}
}
