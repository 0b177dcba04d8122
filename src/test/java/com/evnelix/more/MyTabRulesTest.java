package com.evnelix.more;

import static com.evnelix.more.MyTabJobsTest.menu;
import static com.evnelix.more.MyTabJobsTest.myTab;
import static com.evnelix.more.MyTabJobsTest.next;
import static com.evnelix.more.MyTabJobsTest.returnTo;
import static com.evnelix.more.MyTabJobsTest.tap;
import static com.evnelix.more.MyTabJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.evnelix.view.activity.GetMedalListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppService;
import standin.ProfileService;
import standin.StartApp;

/** The rules the 我的 tab's jobs rest on: what editing refuses or leaves alone, and lists built from what others did. */
@RunWith(RobolectricTestRunner.class)
public class MyTabRulesTest {

	@Test
	public void aClearedNicknameIsRefusedARetypedOneSavedAnAreaListClosedWithoutAPickChangesNothingAGalleryPhotoBecomesTheAvatar() throws Exception {
		// An area is seeded so that closing the area list without a pick can be checked to leave
		// it alone.
		JSONObject me = AppService.addUser("13800000031", "123456", "Lily", "2").put("birthday", "1995-05-20")
				.put("province", "上海").put("city", "徐汇区");
		Activity tab = myTab("13800000031", "123456");
		tap(tab, "more_set_icon_rel");
		Activity myInfo = next(tab);
		tap(myInfo, "rightButton");
		menu("编辑");
		Activity edit = next(myInfo);

		tap(edit, "nick_layout");
		Activity nick = next(edit);
		tap(nick, "clearNumberImageView");
		assertEquals("", ((TextView) StartApp.find(nick, "et_input")).getText().toString());
		// An empty nickname is refused with a toast, and the screen stays open.
		tap(nick, "button_left");
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		((TextView) StartApp.find(nick, "et_input")).setText("Lulu");
		tap(nick, "button_left");
		returnTo(edit, nick);

		tap(edit, "location_layout");
		Activity provinces = next(edit);
		// This closes the province list with no pick. returnTo still hands its result back.
		tap(provinces, "button_right");
		returnTo(edit, provinces);

		tap(edit, "rl_headpic");
		tap(next(edit), "layout_btn2");
		menu("本地图片");
		// pickPhoto answers edit's gallery request, so edit starts the crop screen.
		assertTrue(StartApp.pickPhoto(edit, standin.HostMedia.addPhoto("beach", android.graphics.Color.CYAN)));
		Activity crop = next(edit);
		tap(crop, "crop_save");
		returnTo(edit, crop);
		until(() -> me.getString("avatar").contains("/file/"));

		tap(edit, "button_right");
		until(() -> "Lulu".equals(me.getString("nickname")));
		// The seeded city survives the save unchanged.
		assertEquals("徐汇区", me.getString("city"));
	}

	@Test
	public void whoGaveMeGiftsGuardsMeAndIsMyChatPartnerGuardListsAndMyMedalsShow() throws Exception {
		String me = AppService.addUser("13800000032", "123456", "Mona", "2").getString("userid");
		String ann = AppService.addUser("13900000041", "123456", "Ann", "1").getString("userid");
		String ben = AppService.addUser("13900000042", "123456", "Ben", "1").getString("userid");
		// Ann gave me 100 and Ben 20. Ben's 50 went to Ann, not to me.
		ProfileService.giftSent(ann, me, 100);
		ProfileService.giftSent(ben, me, 20);
		ProfileService.giftSent(ben, ann, 50);
		ProfileService.addMedal("新人", "注册即得", "10");
		JSONObject owned = ProfileService.addMedal("土豪", "送出千元礼物", "100");
		// Only the 土豪 medal is given to me.
		AppService.user(me).put("medal_id", new JSONArray().put(owned.getString("id")));
		Activity tab = myTab("13800000032", "123456");

		tap(tab, "more_fans");
		Activity guards = next(tab);
		assertEquals("守护天使", ((TextView) StartApp.find(guards, "tv_watch_name")).getText().toString());
		// The 100 shown matches Ann's gift, the largest one to me.
		assertEquals("100", ((TextView) StartApp.find(guards, "experience_num")).getText().toString());

		// the two who gave gifts are my chat partners
		tap(tab, "rl_my_chatpartner");
		Activity partners = next(tab);
		android.widget.ListView partnerList = MyTabJobsTest.listIn(partners);
		assertTrue(MyTabJobsTest.row(partnerList, "Ann") != null && MyTabJobsTest.row(partnerList, "Ben") != null);

		// my angel's profile, and from its guard row the list of who guards them
		tap(guards, "watch_angel_head_layout");
		Activity angel = next(guards);
		tap(angel, "guard_rl");
		Activity angelsGuards = next(angel);
		assertTrue(StartApp.texts(angelsGuards), StartApp.texts(angelsGuards).contains("[Ann]"));
		// Exactly one row is expected.
		assertEquals(1, ((android.widget.ListView) StartApp.find(angelsGuards, "plv_guard_user_list")).getAdapter().getCount());

		// liaoba://modellist opens the medal list with no extra: the user's own medals are fetched
		Activity medals = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), GetMedalListActivity.class));
		GridView grid = (GridView) StartApp.find(medals, "meda_grid");
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(StartApp.texts(medals), StartApp.texts(medals).contains("Mona的勋章"));
	}
}
