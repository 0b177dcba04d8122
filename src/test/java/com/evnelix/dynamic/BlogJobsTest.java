package com.evnelix.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.dynamic.view.BlogShareView;
import com.evnelix.dynamic.view.DynamicActivity;
import com.evnelix.dynamic.view.Dynamic_CommentsList;
import com.evnelix.dynamic.view.Dynamic_Details_Activity;
import com.evnelix.dynamic.view.Dynamic_Multipic_Activity;
import com.evnelix.dynamic.view.Dynamic_PublicActivity;
import com.evnelix.dynamic.view.MyBlogActivity;
import com.evnelix.dynamic.view.PubVideoBlogActivity;
import com.evnelix.dynamic.view.VideoRecordActivity;
import com.evnelix.ranking.views.activitys.PlayVideoActiviy;
import com.evnelix.more.view.MyInfoActivity;
import com.evnelix.view.activity.SeeSharepageAndShareActivity;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppService;
import standin.BlogService;
import standin.CommonService;
import standin.Gallery;
import standin.StartApp;

/** The blog feed's jobs, from the logged-in start with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class BlogJobsTest {

	@Before
	public void emptyServer() {
		AppService.reset();
		BlogService.reset();
		CommonService.reset();
	}

	/**
	 * A viewer (mobile prefix + 1), Lily (+ 2) and Nina (+ 3), a photo post each, and the chat tab's banner that opens
	 * the feed; returns Lily's post.
	 */
	private static String twoPosts(String mobiles) throws Exception {
		AppService.addUser(mobiles + "1", "123456", "Ivy", "1");
		JSONObject lily = AppService.addUser(mobiles + "2", "123456", "Lily", "2");
		JSONObject nina = AppService.addUser(mobiles + "3", "123456", "Nina", "2");
		String voice = "http://img.chatapp.example/avatar/" + lily.getString("userid") + ".png";
		String lilysPost = BlogService.addPhotoBlog(lily.getString("userid"), voice, "12", voice).getString("id");
		BlogService.addPhotoBlog(nina.getString("userid"), voice, "8", voice);
		CommonService.addAd("msg", "liaoba://communityblog", "http://img.chatapp.example/avatar/1.png", "动态", 0, 0);
		return lilysPost;
	}

	@Test
	public void theChatTabsBannerOpensTheFeedWhoseRowOpensTheBlogsDetails() throws Exception {
		String lilysPost = twoPosts("1380001920");
		BlogService.addComment(lilysPost, AppService.userByMobile("13800019203").getString("userid"), "真美", null);
		Activity feed = feed((TabActivity) StartApp.loginToMain("13800019201", "123456"));
		String shown = StartApp.texts(feed);
		assertTrue(shown, shown.contains("[Lily]") && shown.contains("[Nina]") && shown.contains("[刚刚]"));

		ListView list = ((com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView) StartApp.find(feed, "plv_blog_list")).getRefreshableView();
		View row = rowOf(feed, R.id.plv_blog_list, "Lily");
		list.performItemClick(row, list.getPositionForView(row), 0);
		Activity details = StartApp.launch(StartApp.awaitNext(feed));
		assertTrue(details instanceof Dynamic_Details_Activity);
		shown = StartApp.texts(details);
		assertTrue(shown, shown.contains("[Lily]") && shown.contains("[Nina]"));
		assertEquals(lilysPost, AppService.requests("blog/blog_detail.php").get(0).get("blog_id"));

		// the first play tap downloads the post's voice
		StartApp.find(details, "img_play").performClick();
		StartApp.settle();
		assertTrue(com.evnelix.control.tools.MediaManager.getAudioFullPaths(lilysPost).length() > 0);
	}

	@Test
	public void theNewestTabTappedTwiceShowsEachPostOnce() throws Exception {
		twoPosts("1380001980");
		Activity feed = feed((TabActivity) StartApp.loginToMain("13800019801", "123456"));
		for (int tap = 0; tap < 2; tap++) {
			StartApp.find(feed, "img_blog_title_two").performClick();
			StartApp.settle();
		}
		ListView list = ((com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView) StartApp.find(feed, "plv_blog_list")).getRefreshableView();
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof com.evnelix.dynamic.entity.BlogEntity) {
				rows += "[" + ((com.evnelix.dynamic.entity.BlogEntity) list.getAdapter().getItem(i)).getNickname() + "]";
			}
		}
		assertEquals("[Nina][Lily]", rows);
	}

	@Test
	public void aFeedRowsShareOpensThePostsSharePage() throws Exception {
		String post = twoPosts("1380001981");
		Activity feed = feed((TabActivity) StartApp.loginToMain("13800019811", "123456"));
		rowOf(feed, R.id.plv_blog_list, "Lily").findViewById(R.id.layout_blog_share).performClick();
		Activity share = StartApp.launch(StartApp.awaitNext(feed));
		assertTrue(share instanceof SeeSharepageAndShareActivity);
		WebView page = (WebView) StartApp.find(share, "set_help_webview");
		assertEquals("http://share.chatapp.example/blog.php?id=" + post, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aVoiceAndPhotoPostReachesTheFeed() throws Exception {
		JSONObject me = AppService.addUser("13800019501", "123456", "Fay", "2");
		Gallery.add("beach.png");
		Gallery.add("hill.jpg");
		CommonService.addAd("msg", "liaoba://communityblog", "http://img.chatapp.example/avatar/1.png", "动态", 0, 0);
		Activity feed = feed((TabActivity) StartApp.loginToMain("13800019501", "123456"));
		StartApp.find(feed, "rightButton").performClick();
		Activity picker = StartApp.launch(StartApp.awaitNext(feed));
		assertTrue(picker instanceof Dynamic_Multipic_Activity);
		StartApp.find(picker, "id_total_done").performClick();
		assertTrue(ShadowToast.showedToast("请至少选择一张图片"));
		GridView grid = (GridView) StartApp.find(picker, "id_gridView");
		grid.getChildAt(0).findViewById(R.id.id_item_select).performClick();
		grid.getChildAt(1).findViewById(R.id.id_item_select).performClick();
		StartApp.settle();
		StartApp.find(picker, "id_total_done").performClick();
		Activity compose = StartApp.launch(StartApp.awaitNext(picker));
		assertTrue(compose instanceof Dynamic_PublicActivity);

		StartApp.find(compose, "tv_audio_start").performClick();
		StartApp.settle();
		// three seconds of talking: the device's clock goes on a tenth of a second at a time, from when the recorder's thread starts its count
		for (int wait = 0; wait < 100 && !StartApp.texts(compose).contains("[00:03]"); wait++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		StartApp.find(compose, "tv_audio_start").performClick();
		StartApp.settle();
		StartApp.find(compose, "tv_audio_public").performClick();
		StartApp.settle();
		StartApp.settle();
		JSONObject post = null;
		for (Map<String, String> request : AppService.requests("blog/blog_publish.php")) {
			post = new JSONObject(request);
		}
		assertTrue(String.valueOf(post), post != null && post.getString("sound").startsWith("http://img.chatapp.example/file/"));
		assertEquals(3, AppService.requests("blog/upload.php").size());
		String shown = StartApp.texts(feed);
		assertTrue(shown, shown.contains("[Fay]"));
		assertEquals(1, BlogService.blogsOf(me.getString("userid")).size());
		org.json.JSONArray images = BlogService.blogsOf(me.getString("userid")).get(0).getJSONArray("images");
		assertEquals(images.toString(), 2, images.length());
		assertTrue(images.toString(), images.getString(0).startsWith("http://img.chatapp.example/file/")
				&& images.getString(1).startsWith("http://img.chatapp.example/file/") && !images.getString(0).equals(images.getString(1)));
	}

	@Test
	public void aCommentIsPostedRepliedToAndDeletedOnMyBlog() throws Exception {
		JSONObject me = AppService.addUser("13800019101", "123456", "Bella", "2");
		JSONObject alan = AppService.addUser("13800019102", "123456", "Alan", "1");
		String blogId = AppService.addBlog(me.getString("userid"), "我的第一个视频").getString("id");
		for (int i = 1; i <= 4; i++) {
			BlogService.addComment(blogId, alan.getString("userid"), "好看" + i, null);
		}
		Activity blog = myBlog((TabActivity) StartApp.loginToMain("13800019101", "123456"));
		String shown = StartApp.texts(blog);
		assertTrue(shown, shown.contains("[我的第一个视频]") && shown.contains("好看4"));
		find(blog, R.id.layout_dynamic_comment_footview).performClick();
		Activity comments = StartApp.launch(StartApp.awaitNext(blog));
		assertTrue(comments instanceof Dynamic_CommentsList);
		assertTrue(StartApp.texts(comments), StartApp.texts(comments).contains("[好看1]"));

		send(comments, "谢谢大家");
		assertTrue(StartApp.texts(comments), StartApp.texts(comments).contains("[谢谢大家]"));
		rowOf(comments, R.id.lv_comments_list, "好看2").findViewById(R.id.comments_ll).performClick();
		assertEquals("@Alan:", ((EditText) StartApp.find(comments, "et_input_text")).getText().toString());
		send(comments, "@Alan:你也好看");
		JSONObject reply = BlogService.commentsOf(blogId).get(5);
		assertEquals("你也好看", reply.getString("content"));
		assertEquals(alan.getString("userid"), reply.getString("replyto_userid"));
		assertTrue(StartApp.texts(comments), StartApp.texts(comments).contains("@Alan:"));

		rowOf(comments, R.id.lv_comments_list, "谢谢大家").findViewById(R.id.comments_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.control_customize_dialog_button_ok).performClick();
		StartApp.settle();
		assertTrue(StartApp.texts(comments), !StartApp.texts(comments).contains("[谢谢大家]"));
		assertEquals(5, BlogService.commentsOf(blogId).size());
	}

	@Test
	public void aRecordedVideoIsPublishedPlaysFromMyBlogAndIsShared() throws Exception {
		AppService.addUser("13800019401", "123456", "Eva", "2");
		TabActivity main = (TabActivity) StartApp.loginToMain("13800019401", "123456");
		StartApp.find(main, "radio_button1").performClick();
		StartApp.settle();
		Activity videos = main.getLocalActivityManager().getCurrentActivity();
		StartApp.find(videos, "rightButton").performClick();
		Activity recorder = StartApp.launch(StartApp.awaitNext(videos));
		assertTrue(recorder instanceof VideoRecordActivity);
		StartApp.find(recorder, "record_shutter").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		StartApp.find(recorder, "record_shutter").performClick();
		Activity publish = StartApp.launch(StartApp.awaitNext(recorder));
		assertTrue(publish instanceof PubVideoBlogActivity);
		StartApp.find(publish, "rightButton").performClick();
		assertEquals("请填写描述信息", ShadowToast.getTextOfLatestToast());
		((EditText) StartApp.find(publish, "video_descripe")).setText("周末跳舞");
		StartApp.find(publish, "rightButton").performClick();
		StartApp.settle();
		assertTrue(publish.isFinishing());

		Activity blog = myBlog(main);
		assertTrue(StartApp.texts(blog), StartApp.texts(blog).contains("[周末跳舞]"));
		find(blog, R.id.video_play_btn).performClick();
		Activity player = StartApp.launch(StartApp.awaitNext(blog));
		assertTrue(player instanceof PlayVideoActiviy);
		StartApp.settle();
		assertEquals(View.GONE, StartApp.find(player, "progressView").getVisibility());
		android.media.MediaPlayer media = org.robolectric.util.ReflectionHelpers.getField(StartApp.find(player, "video_view"), "mediaPlayer");
		assertTrue(shadowOf(media).isReallyPlaying());

		// 分享 on it in the 私房 tab: the share page opens and stays open (it reads the post's cover, which the server made)
		StartApp.find(main, "radio_button1").performClick();
		StartApp.settle();
		rowOf(videos, R.id.plv_blog_list, "周末跳舞").findViewById(R.id.layout_blog_comment).performClick();
		Activity share = StartApp.launch(StartApp.awaitNext(videos));
		assertTrue(share instanceof SeeSharepageAndShareActivity);
		assertTrue(!share.isFinishing());
	}

	@Test
	public void aVideoPickedFromTheGalleryIsPublishedWithItsFirstFrameAsCover() throws Exception {
		JSONObject me = AppService.addUser("13800019601", "123456", "Gina", "2");
		AppService.addBlog(me.getString("userid"), "第一个");
		android.net.Uri video = Gallery.addVideo("party.mp4");
		Activity blog = myBlog((TabActivity) StartApp.loginToMain("13800019601", "123456"));
		StartApp.find(blog, "rightButton").performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.control_dialogmenu_list);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(blog).getNextStartedActivityForResult();
		assertEquals(android.content.Intent.ACTION_CHOOSER, pick.intent.getAction());
		// the gallery app answers with the video the user picked
		shadowOf(blog).receiveResult(pick.intent, Activity.RESULT_OK, new android.content.Intent().setData(video));
		Activity publish = StartApp.launch(StartApp.awaitNext(blog));
		assertTrue(publish instanceof PubVideoBlogActivity);
		((EditText) StartApp.find(publish, "video_descripe")).setText("生日聚会");
		StartApp.find(publish, "rightButton").performClick();
		StartApp.settle();
		assertTrue(publish.isFinishing());
		JSONObject posted = BlogService.blogsOf(me.getString("userid")).get(1);
		assertEquals("生日聚会", posted.getString("video_desc"));
		assertEquals("-1", posted.getString("camera"));
		assertTrue(posted.toString(), posted.getString("video_photo").startsWith("http://img.chatapp.example/file/"));
	}

	/** The chat tab's banner, whose link names the blog feed: the feed. */
	private static Activity feed(TabActivity main) throws Exception {
		StartApp.find(main, "radio_button2").performClick();
		StartApp.settle();
		Activity chats = main.getLocalActivityManager().getCurrentActivity();
		ViewPager banners = (ViewPager) StartApp.find(chats, "vp_hot_ad");
		banners.getChildAt(banners.getCurrentItem()).performClick();
		Activity feed = StartApp.launch(StartApp.awaitNext(chats));
		assertTrue(feed instanceof DynamicActivity);
		return feed;
	}

	/** 我的 → my profile → its 动态 row: my blog. */
	private static Activity myBlog(TabActivity main) throws Exception {
		StartApp.find(main, "radio_button3").performClick();
		StartApp.settle();
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		StartApp.find(more, "more_set_icon_rel").performClick();
		Activity info = StartApp.launch(StartApp.awaitNext(more));
		assertTrue(info instanceof MyInfoActivity);
		assertEquals(View.VISIBLE, StartApp.find(info, "rl_blog").getVisibility());
		StartApp.find(info, "rl_blog").performClick();
		Activity blog = StartApp.launch(StartApp.awaitNext(info));
		assertTrue(blog instanceof MyBlogActivity);
		return blog;
	}

	private static void send(Activity comments, String text) throws Exception {
		((EditText) StartApp.find(comments, "et_input_text")).setText(text);
		StartApp.find(comments, "sendbutton").performClick();
		StartApp.settle();
	}

	@Test
	public void theInvitePageLeadsToTheSharePageWithTheServersShareRows() throws Exception {
		JSONObject me = AppService.addUser("13800019301", "123456", "Dora", "2");
		BlogService.addShareTarget("weixin", "聊吧", "来聊吧找我", "20");
		BlogService.addShareTarget("qq", "聊吧", "来聊吧找我", "10");
		TabActivity main = (TabActivity) StartApp.loginToMain("13800019301", "123456");
		StartApp.find(main, "radio_button3").performClick();
		StartApp.settle();
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		StartApp.find(more, "recommend_layout").performClick();
		Activity invite = StartApp.launch(StartApp.awaitNext(more));
		WebView page = (WebView) StartApp.find(invite, "set_help_webview");
		assertEquals("http://m.chatapp.example/invite/", shadowOf(page).getLastLoadedUrl());
		assertEquals(me.getString("userid"), shadowOf(page).getLastAdditionalHttpHeaders().get("X-API-USERID"));

		// the page's share link, tapped by the user
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "liaoba://share");
		Activity share = StartApp.launch(StartApp.awaitNext(invite));
		String shown = StartApp.texts(share);
		assertTrue(shown, shown.contains("[微信群]") && shown.contains("[QQ好友]") && shown.contains("[20]"));
		assertTrue(shown, shown.contains("[每次分享最多得20金币]"));
		StartApp.find(share, "layout0").performClick();
		StartApp.settle();
		assertEquals("分享前,请安装聊吧辅助插件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myProfilesShareSheetSharesMyInviteLinkByQrCodeAndWeChat() throws Exception {
		JSONObject me = AppService.addUser("13800019701", "123456", "Hana", "2");
		BlogService.addShareTarget("weixin", "聊吧", "来聊吧找我", "20");
		TabActivity main = (TabActivity) StartApp.loginToMain("13800019701", "123456");
		StartApp.find(main, "radio_button3").performClick();
		StartApp.settle();
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		StartApp.find(more, "more_set_icon_rel").performClick();
		Activity info = StartApp.launch(StartApp.awaitNext(more));
		StartApp.find(info, "rightButton").performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.control_dialogmenu_list);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Activity sheet = StartApp.launch(StartApp.awaitNext(info));
		assertTrue(sheet instanceof BlogShareView);

		StartApp.find(sheet, "tv_qrcode").performClick();
		assertEquals(View.VISIBLE, StartApp.find(sheet, "qrCodeBox").getVisibility());
		StartApp.find(sheet, "tv_weixin_friend").performClick();
		StartApp.settle();
		assertEquals("分享前,请安装聊吧辅助插件", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isFinishing());
	}

	/** The first view with that id on the screen. */
	static View find(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("nothing with id " + id + ":" + StartApp.texts(activity));
		}
		return view;
	}

	/** The list row that shows the text. */
	static View rowOf(Activity activity, int listId, String text) {
		ViewGroup list = ((com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView) find(activity, listId)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder texts = new StringBuilder();
			collect(list.getChildAt(i), texts);
			if (texts.toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + ":" + StartApp.texts(activity));
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
