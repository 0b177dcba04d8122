package com.evnelix.privatevideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.privatevideos.activity.PrivatevideosActivity;
import com.evnelix.ranking.views.activitys.PlayVideoActiviy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppService;
import standin.BlogService;
import standin.CommonService;
import standin.StartApp;

/** The 私房 tab: another user's locked video unlocked with coins, then played, and praised. */
@RunWith(RobolectricTestRunner.class)
public class PrivateVideosJobsTest {

	@Before
	public void emptyServer() {
		AppService.reset();
		BlogService.reset();
		CommonService.reset();
	}

	@Test
	public void aLockedVideoIsUnlockedWithCoinsThenPlaysAndItsPraiseCountRises() throws Exception {
		JSONObject me = AppService.addUser("13800019001", "123456", "Mark", "1").put("balance", "30");
		JSONObject her = AppService.addUser("13800019002", "123456", "Lily", "2");
		JSONObject video = AppService.addBlog(her.getString("userid"), "海边的风").put("price", 20)
				.put("video", "http://img.chatapp.example/avatar/" + her.getString("userid") + ".png");
		TabActivity main = (TabActivity) StartApp.loginToMain("13800019001", "123456");

		StartApp.find(main, "radio_button1").performClick();
		StartApp.settle();
		Activity videos = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(videos instanceof PrivatevideosActivity);
		View row = row(videos, "Lily");
		String shown = StartApp.texts(videos);
		assertTrue(shown, shown.contains("[海边的风]") && shown.contains("[20金币解锁]") && shown.contains("[刚刚]"));

		row.findViewById(R.id.video_play_btn).performClick();
		StartApp.settle();
		assertEquals("10", me.getString("balance"));
		assertTrue(StartApp.texts(videos), !StartApp.texts(videos).contains("[20金币解锁]"));
		row(videos, "Lily").findViewById(R.id.video_play_btn).performClick();
		Intent play = StartApp.awaitNext(videos);
		assertEquals(PlayVideoActiviy.class.getName(), play.getComponent().getClassName());
		assertEquals(video.getString("video"), play.getStringExtra("file_path"));

		row(videos, "Lily").findViewById(R.id.layout_blog_share).performClick();
		StartApp.settle();
		assertEquals("1", ((TextView) row(videos, "Lily").findViewById(R.id.layout_blog_share_num)).getText().toString());
		assertEquals("1", video.getString("praise"));
	}

	@Test
	public void withTooFewCoinsTheUnlockOpensThePaymentDialogAndTheVideoStaysLocked() throws Exception {
		JSONObject me = AppService.addUser("13800019011", "123456", "Neil", "1").put("balance", "5");
		JSONObject her = AppService.addUser("13800019012", "123456", "Rose", "2");
		AppService.addBlog(her.getString("userid"), "雨天").put("price", 20);
		TabActivity main = (TabActivity) StartApp.loginToMain("13800019011", "123456");
		StartApp.find(main, "radio_button1").performClick();
		StartApp.settle();
		Activity videos = main.getLocalActivityManager().getCurrentActivity();

		row(videos, "Rose").findViewById(R.id.video_play_btn).performClick();
		Intent pay = StartApp.awaitNext(videos);
		assertEquals(com.evnelix.common.activity.PayDialogActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("解锁需要20金币，你还有5金币", pay.getStringExtra("titledesc"));
		assertEquals("5", me.getString("balance"));
		assertTrue(StartApp.texts(videos), StartApp.texts(videos).contains("[20金币解锁]"));
	}

	/** The list row showing the user's name. */
	static View row(Activity activity, String nickname) {
		ViewGroup list = ((com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView) StartApp.find(activity, "plv_blog_list")).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
			if (name != null && name.getText().toString().equals(nickname)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row of " + nickname + ":" + StartApp.texts(activity));
	}
}
