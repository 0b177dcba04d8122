package com.evnelix.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelix.view.activity.MoreSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import standin.AppService;
import standin.HostMedia;
import standin.StartApp;

/** The 我的 tab and what it leads to, from the logged-in start with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {

	/** Logs in and opens the 我的 tab. */
	static Activity myTab(String mobile, String password) throws Exception {
		TabActivity main = (TabActivity) StartApp.loginToMain(mobile, password);
		StartApp.camera();
		StartApp.find(main, "radio_button3").performClick();
		StartApp.settle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The screen that from starts next, launched. */
	static Activity next(Activity from) throws Exception {
		return StartApp.launch(StartApp.awaitNext(from));
	}

	static void tap(Activity activity, String id) throws Exception {
		StartApp.find(activity, id).performClick();
		quick();
	}

	/** Runs what the main looper was given, letting the app's threads have a moment too. */
	static void quick() throws Exception {
		for (int i = 0; i < 3; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits, running the main looper, until the condition holds (at most 20 s). */
	static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			quick();
		}
		assertTrue(condition.call());
	}

	/** Taps the row with the text in the menu dialog that shows. */
	static void menu(String label) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(dialog.getContext().getResources()
				.getIdentifier("control_dialogmenu_list", "id", dialog.getContext().getPackageName()));
		for (int i = 0; i < list.getCount(); i++) {
			if (label.equals(((com.evnelix.common.dialog.DialogMenuItem) list.getItemAtPosition(i)).oneText)) {
				list.performItemClick(null, i, i);
				quick();
				return;
			}
		}
		throw new AssertionError("no " + label + " in the menu");
	}

	/** Taps the first view under root that shows the text. */
	static void tapText(View root, String text) throws Exception {
		View view = withText(root, text);
		assertTrue("no " + text, view != null);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		quick();
	}

	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Hands the finished screen's result back to the screen that started it for one, as Android does. */
	static void returnTo(Activity parent, Activity child) throws Exception {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		quick();
	}

	@Test
	public void theTabShowsMyProfileCountsAndTheVerificationEntry() throws Exception {
		String me = AppService.addUser("13800000011", "123456", "Bella", "2").put("city", "北京").getString("userid");
		Activity tab = myTab("13800000011", "123456");
		assertTrue(tab instanceof MoreSetActivity);
		String texts = StartApp.texts(tab);
		assertTrue(texts, texts.contains("[Bella]") && texts.contains("[聊吧号:" + me + "]") && texts.contains("[真人认证]"));
	}

	@Test
	public void anEditedProfileWithAreaAndAvatarIsSaved() throws Exception {
		org.json.JSONObject me = AppService.addUser("13800000012", "123456", "Lily", "2").put("birthday", "1995-05-20");
		Activity tab = myTab("13800000012", "123456");
		tap(tab, "more_set_icon_rel");
		Activity myInfo = next(tab);
		tap(myInfo, "rightButton");
		menu("编辑");
		Activity edit = next(myInfo);

		tap(edit, "location_layout");
		Activity provinces = next(edit);
		tapText(provinces.getWindow().getDecorView(), "北京");
		Activity cities = next(provinces);
		tapText(cities.getWindow().getDecorView(), "海淀区");
		returnTo(provinces, cities);
		returnTo(edit, provinces);
		assertEquals("北京 海淀区", ((TextView) StartApp.find(edit, "et_location")).getText().toString());

		tap(edit, "rl_headpic");
		Activity notice = next(edit);
		tap(notice, "layout_btn2");
		menu("手机拍摄");
		assertTrue(StartApp.takePhoto(edit, Color.BLUE));
		Activity crop = next(edit);
		tap(crop, "crop_save");
		returnTo(edit, crop);
		until(() -> me.getString("avatar").contains("/file/"));

		tap(edit, "button_right");
		until(() -> "海淀区".equals(me.getString("city")));
		assertEquals("北京", me.getString("province"));
	}

	/** Drags the grid's cell from onto the cell to, as a finger would. */
	static void drag(android.widget.GridView grid, int from, int to) throws Exception {
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		long now = android.os.SystemClock.uptimeMillis();
		grid.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, a.getLeft() + a.getWidth() / 2, a.getTop() + a.getHeight() / 2, 0));
		grid.onTouchEvent(android.view.MotionEvent.obtain(now, now + 900, android.view.MotionEvent.ACTION_UP, b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2, 0));
		quick();
	}

	static void longPress(android.widget.GridView grid, int position) throws Exception {
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
		quick();
	}

	@Test
	public void twoPhotosUploadedSortedOneMadePrivateOneDeleted() throws Exception {
		org.json.JSONObject me = AppService.addUser("13800000013", "123456", "Mia", "2");
		Activity tab = myTab("13800000013", "123456");
		HostMedia.addPhoto("red", Color.RED);
		HostMedia.addPhoto("green", Color.GREEN);
		tap(tab, "more_set_icon_rel");
		Activity myInfo = next(tab);
		tap(myInfo, "rl_picture");
		Activity album = next(myInfo);

		tap(album, "add_friend_button_user_photot");
		menu("本地图片");
		Activity picker = next(album);
		android.widget.GridView images = (android.widget.GridView) StartApp.find(picker, "id_gridView");
		assertEquals(2, images.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			images.getAdapter().getView(i, null, images).findViewById(com.evnelix.R.id.id_item_select).performClick();
		}
		tap(picker, "id_total_done");
		Activity upload = next(picker);
		until(() -> upload.isFinishing());
		StartApp.comeBack(album);
		java.util.List<org.json.JSONObject> photos = standin.ProfileService.photosOf(me.getString("userid"));
		assertEquals(2, photos.size());
		String second = photos.get(1).getString("id");

		android.widget.GridView grid = (android.widget.GridView) StartApp.find(album, "user_photo_gridview");
		assertEquals(2, grid.getChildCount());
		drag(grid, 0, 1);
		until(() -> second.equals(photos.get(0).getString("id")));

		longPress(grid, 0);
		menu("设为私照");
		until(() -> "1".equals(photos.get(0).getString("private")));
		longPress(grid, 1);
		menu("删除照片");
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		until(() -> photos.size() == 1);
	}

	@Test
	public void theUploadTipTurnedWithTheScreenStillOpensThePicker() throws Exception {
		AppService.addUser("13800000016", "123456", "Mia", "2");
		Activity tab = myTab("13800000016", "123456");
		tap(tab, "more_set_icon_rel");
		Activity myInfo = next(tab);
		tap(myInfo, "rl_picture");
		Activity album = next(myInfo);
		tap(album, "btn_upload_picture");
		org.robolectric.android.controller.ActivityController<com.evnelix.common.activity.PictureDialogActivity> tip =
				org.robolectric.Robolectric.buildActivity(com.evnelix.common.activity.PictureDialogActivity.class, StartApp.awaitNext(album)).setup();
		tip.recreate();
		tap(tip.get(), "layout_btn2");
		menu("本地图片");
	}

	@Test
	public void aVerificationIsSubmittedAndShowsUnderReview() throws Exception {
		org.json.JSONObject me = AppService.addUser("13800000014", "123456", "Nora", "2");
		Activity tab = myTab("13800000014", "123456");
		tap(tab, "rl_enter_work");
		Activity apply = next(tab);

		tap(apply, "imageView_photograph");
		assertTrue(StartApp.takePhoto(apply, Color.YELLOW));
		Activity crop = next(apply);
		tap(crop, "crop_save");
		returnTo(apply, crop);
		until(() -> me.optString("verify_avatar").contains("/file/"));

		tap(apply, "btn_sub");
		until(() -> StartApp.texts(tab).contains("[真人认证审核中]"));
		assertEquals("提交成功,请等待审核", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("3", me.getString("avatar_verify"));

		// once the stand-in's reviewer passes it, the tab's next profile refresh drops the entry
		standin.ProfileService.review(me.getString("userid"), true);
		tab.sendBroadcast(new android.content.Intent("RE_FETCH_MYINFO"));
		until(() -> StartApp.find(tab, "rl_enter_work").getVisibility() == View.GONE);
	}

	/** The rows of a list (a PullToRefresh list's own list view inside) that show a user, by nickname. */
	static View row(android.widget.ListView list, String nickname) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			if (withText(view, nickname) != null) {
				return view;
			}
		}
		return null;
	}

	static int position(android.widget.ListView list, String nickname) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.evnelix.nearby.entity.UserBaseInfo && nickname.equals(((com.evnelix.nearby.entity.UserBaseInfo) item).getNickname())) {
				return i;
			}
		}
		throw new AssertionError("no " + nickname + " in the list");
	}

	static android.widget.ListView listIn(Activity activity) {
		return listIn(activity.getWindow().getDecorView());
	}

	static android.widget.ListView listIn(View view) {
		if (view instanceof android.widget.ListView && view.getVisibility() == View.VISIBLE) {
			return (android.widget.ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.widget.ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list's rows, less its header and footer. */
	static int rows(android.widget.ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void longPress(android.widget.ListView list, String nickname) throws Exception {
		int position = position(list, nickname);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		quick();
	}

	@Test
	public void fansGreetedOneUnfollowedOneUnblockedVisitorsListed() throws Exception {
		String me = AppService.addUser("13800000015", "123456", "Olga", "2").getString("userid");
		String ann = AppService.addUser("13900000021", "123456", "Ann", "1").getString("userid");
		String ben = AppService.addUser("13900000022", "123456", "Ben", "1").getString("userid");
		String cal = AppService.addUser("13900000023", "123456", "Cal", "1").getString("userid");
		String dan = AppService.addUser("13900000024", "123456", "Dan", "1").getString("userid");
		AppService.follow(ann, me);
		AppService.follow(ben, me);
		AppService.follow(me, ben);
		AppService.follow(me, cal);
		standin.CommonService.blacksOf(me).add(dan);
		standin.ProfileService.visit(ben, me);
		Activity tab = myTab("13800000015", "123456");

		tap(tab, "more_set_icon_rel");
		Activity myInfo = next(tab);
		tap(myInfo, "rl_fans");
		Activity fans = next(myInfo);
		until(() -> StartApp.texts(fans).contains("[粉丝(2)]"));
		assertEquals(2, rows(listIn(fans)));
		tap(fans, "rightButton");
		Activity hello = next(fans);
		android.widget.ListView fanList = listIn(hello);
		for (String fan : new String[] {"Ann", "Ben"}) {
			((android.widget.CheckBox) row(fanList, fan).findViewById(com.evnelix.R.id.select_hello)).setChecked(true);
		}
		((TextView) StartApp.find(hello, "hello_content")).setText("你好");
		tap(hello, "hello_button");
		until(() -> standin.ProfileService.greetings().size() == 2);

		tap(myInfo, "rl_follow");
		Activity follows = next(myInfo);
		until(() -> StartApp.texts(follows).contains("[我的关注(2)]"));
		assertEquals(2, rows(listIn(follows)));
		longPress(listIn(follows), "Cal");
		menu("取消关注");
		until(() -> StartApp.texts(follows).contains("[我的关注(") && !StartApp.texts(follows).contains("[Cal]"));
		assertTrue(AppService.requests("friend/delfollow.php").get(0).containsValue(cal));

		tap(tab, "tableRow_set");
		Activity settings = next(tab);
		tap(settings, "rl_block_layout");
		Activity blocked = next(settings);
		assertTrue(StartApp.texts(blocked), StartApp.texts(blocked).contains("[Dan]"));
		longPress(listIn(blocked), "Dan");
		menu("取消拉黑");
		until(() -> standin.CommonService.blacksOf(me).isEmpty());
		// the last one taken off leaves no row behind
		until(() -> !StartApp.texts(blocked).contains("[Dan]"));

		tap(tab, "rl_visitor_record");
		Activity visitors = next(tab);
		android.widget.ListView visitMe = (android.widget.ListView) StartApp.find(visitors, "lv_visitor_list");
		assertTrue(visitMe.getAdapter() != null && row(visitMe, "Ben") != null);
	}
}
