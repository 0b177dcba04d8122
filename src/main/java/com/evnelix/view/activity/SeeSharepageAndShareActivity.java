/*
 * Shows a share or invite page in a web view under a sheet of share targets, and sends the chosen
 * content through ShareManager or the Weibo SDK. onCreate resolves the ShareEntity first, either
 * taken from the intent or built from the stored share configuration plus the passed user's data.
 * It then loads the entity's URL with API headers and downloads its image, replacing the image URL
 * with a local scaled copy once saved. Every share handler reads that same shareEntity, so its
 * fields must be settled before a target is tapped. The page talks back through a JavaScript
 * bridge whose setNavigationButton call reaches rightButton via handler, and link taps are routed
 * by JsWebViewClient.
 */
package com.evnelix.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.api.share.l;
import com.evnelix.R;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.ImageSaveUtil;
import com.evnelix.common.util.QrCodeUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.more.notify.ShareManager;
import com.evnelix.more.view.bridge.WebViewBridge;
import com.evnelix.more.weibo.WeiboTokenStore;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.custom.MyWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 查看邀请页或分享页 */
@SuppressLint("SetJavaScriptEnabled")
public class SeeSharepageAndShareActivity extends BaseActivity implements e.a_2 {
	/** webview 组件 */
	private MyWebView webView;
	/** WebViewClient */
	private WebViewBridge webViewClient;
	/** 标题 */
	private TextView titleText;
	/** 找不到网页 */
	TextView loadingFailText;
	/** 找不到网页图片 */
	ImageView loadingFailImage;
	/** 右边部分 */
	private Button rightButton;

	/** 自定义的、需要显示的分享内容 */
	ShareEntity shareEntity;
	/**
	 * Read from the intent only when no shareEntity was passed; its nickname, avatar and user id
	 * are merged into the stored share configuration.
	 */
	private UserInfo userInfo;
	/**
	 * Share targets from ShareManager; only entries of type "weixin" feed their appid and the user
	 * data into shareEntity.
	 */
	private List<ShareEntity> shareList;

	/**
	 * Options for the first share image download: cached in memory and on disc, scaled exactly and
	 * decoded as RGB_565.
	 */
	private DisplayImageOptions imageOptions = null;
	/** 是否来自私密视频 */
	private boolean fromPrivateVideo = false;

	/**
	 * Message code the bridge's setNavigationButton handler posts to handler.
	 */
	private static final int SHARE_SETNAVIATIONBACK = 1;

	// 分享部分
	private TextView weixinFriendText;
	private TextView weixinText;
	private TextView qqText;
	private TextView qqZoneText;
	private TextView sinaText;
	private TextView qrCodeText;
	/** 取消 */
	RelativeLayout cancelLayout;

	private LinearLayout showViewLayout;
	private RelativeLayout baseViewLayout;

	/**
	 * Built in onCreate from the app key, redirect URL and scope list; shareToWeibo passes it to
	 * the ssoHandler it creates.
	 */
	private com.sina.weibo.sdk.a.a_2 weiboAuthInfo;
	private com.sina.weibo.sdk.a.b_2 weiboToken;
	/**
	 * Created only when shareToWeibo finds no usable token; onActivityResult forwards results to
	 * it while it is set.
	 */
	private com.sina.weibo.sdk.a.a.a_2 ssoHandler;
	/**
	 * Assigned on every shareToWeibo call; sendWeiboRequest sends through this same instance.
	 */
	private f weiboShareApi;

	RelativeLayout qrCodeBox;
	private ImageView qrCodeImage;
	private ImageView qrCodeCloseImage;
	private Button qrCodeSaveButton;

	/**
	 * Last QR code made from shareEntity's URL; the save button writes it to the gallery and does
	 * nothing while it is null.
	 */
	Bitmap qrCodeBitmap;

	/**
	 * Filled from the "callback" field of a setNavigationButton payload; starts empty.
	 */
	String callbackName = "";

	/**
	 * Bound to the thread that creates the activity, so bridge callbacks post here rather than
	 * touching rightButton themselves.
	 */
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg_) {
			super.handleMessage(msg_);
			switch (msg_.what) {
			case SHARE_SETNAVIATIONBACK:

				String buttonName = (String) (msg_.obj);
				// A blank name keeps the button's current text.
				if (!ConstellationUtils.isBlank(buttonName)) {
					rightButton.setText(buttonName);

				}
				rightButton.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Shared by the rule button, the cancel area and every share target; dispatches on the clicked
	 * view's id.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public final void onClick(View v_) {
			Intent intent = null;
			switch (v_.getId()) {
			case R.id.rightButton:
				intent = new Intent(SeeSharepageAndShareActivity.this, SetHelpActivity.class);
				intent.putExtra("name", "");
				intent.putExtra("title", "查看规则");
				intent.putExtra("url", "http://m.example/invite/rule/");
				startActivity(intent);
				break;
			case R.id.layout_cancel:
				finish();
				break;
			case R.id.tv_qrcode:
				// The QR code encodes shareEntity's URL; when creation returns null the overlay
				// stays hidden.
				qrCodeBitmap = QrCodeUtils.createQrCode(shareEntity.getUrl());
				if (qrCodeBitmap != null) {
					qrCodeBox.setVisibility(View.VISIBLE);
					qrCodeImage.setImageBitmap(qrCodeBitmap);

				}
				break;
			case R.id.tv_weixin_friend: {
				// Blank title or body fall back to fixed text; the moments share defaults to an
				// empty body while the chat share below defaults to a promo line.
				String title = ConstellationUtils.isBlank(shareEntity.getTitle()) ? "如此之快你敢试吗？" : shareEntity.getTitle();
				String body = ConstellationUtils.isBlank(shareEntity.getBody()) ? "" : shareEntity.getBody();
				ShareManager.shareToPlugMoments(SeeSharepageAndShareActivity.this, shareEntity.getUrl(), title, body, shareEntity.getImgurl());
				// The activity closes right after handing off the share, whereas the QQ and Weibo
				// targets leave it open.
				finish();
				break;
			}
			case R.id.tv_weixin: {
				String title = ConstellationUtils.isBlank(shareEntity.getTitle()) ? "如此之快你敢试吗？" : shareEntity.getTitle();
				String body = ConstellationUtils.isBlank(shareEntity.getBody()) ? "最真实、最即时的语音社区APP-聊吧，我都被它惊呆了！" : shareEntity.getBody();
				ShareManager.shareToPlugChat(SeeSharepageAndShareActivity.this, shareEntity.getUrl(), title, body, shareEntity.getImgurl());
				finish();
				break;
			}
			case R.id.tv_qq:
				shareToQq();
				break;
			case R.id.tv_qq_zone:
				shareToQzone();
				break;
			case R.id.tv_sina:
				shareToWeibo();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seesharepageandshare);

		// An entity passed by the caller is used as is; the block below builds one only when none
		// was passed.
		shareEntity = (ShareEntity) getIntent().getSerializableExtra("shareEntity");

		if (shareEntity == null) {
			if (getIntent().getSerializableExtra("userInfo") != null) {
				userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
			}
			shareList = ShareManager.getShareEntities();
			Gson gson = new Gson();
			// The stored configuration is a JSON ShareEntity that Gson maps onto the class;
			// placeholders in it are filled from the user below.
			String shareConf = SharedPrefsHelper.getString("share_conf", "");
			if (!ConstellationUtils.isBlank(shareConf)) {
				shareEntity = gson.fromJson(shareConf, ShareEntity.class);
			}

			// For each weixin entry the appid is copied, "{nickname}" in the title becomes the
			// nickname, the avatar becomes the image, and the user id is appended to the URL, e.g.
			// a URL ending in "/u/" with user id "42" ends in "/u/42".
			for (int i = 0; i < shareList.size(); i++) {
				ShareEntity entity = shareList.get(i);
				if (entity != null && entity.getType().equals("weixin")) {
					shareEntity.setAppid(entity.getAppid());
					// 设置自定义分享的用户信息
					shareEntity.setTitle(shareEntity.getTitle().replace("{nickname}", userInfo.getNickname()));
					shareEntity.setImgurl(userInfo.getAvatar());
					shareEntity.setUrl(shareEntity.getUrl() + userInfo.getUserid());
				}
			}
		}
		fromPrivateVideo = getIntent().getBooleanExtra("fromPrivateVideo", false);

		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		titleText = (TextView) findViewById(R.id.view_help_title);
		loadingFailText = (TextView) findViewById(R.id.tv_loading_fail);
		loadingFailImage = (ImageView) findViewById(R.id.img_loading_fail);

		rightButton = (Button) findViewById(R.id.rightButton);
		// Hidden at start; only the setNavigationButton message touches it again.
		rightButton.setVisibility(View.GONE);
		findViewById(R.id.view_help_button_return).setOnClickListener(new OnClickListener() {

			public final void onClick(View v) {
				finish();
			}
		});

		loadingFailImage.setOnClickListener(new OnClickListener() {

			public final void onClick(View v) {
				// Retry reloads only when a network is available; otherwise it toasts and leaves
				// the error views showing.
				if (!NetworkUtils.isNetworkAvailable()) {
					ToastUtil.getInstance();
					ToastUtil.updateText("网络异常，请检查网络");
				} else {
					loadingFailImage.setVisibility(View.GONE);
					loadingFailText.setVisibility(View.GONE);
					initWebView();
				}
			}
		});

		webView = (MyWebView) findViewById(R.id.set_help_webview);
		webView.setChromeClient(new WebChromeClient() {

			@Override
			public final void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				ConstellationUtils.isBlank(title);
			}
		});
		// initWebView reads shareEntity's URL, so the entity must be resolved above before this
		// call.
		initWebView();

		rightButton.setOnClickListener(clickListener);

		qrCodeText = (TextView) findViewById(R.id.tv_qrcode);

		showViewLayout = (LinearLayout) findViewById(R.id.layout_showView);
		baseViewLayout = (RelativeLayout) findViewById(R.id.laylout_baseview);

		weixinFriendText = (TextView) findViewById(R.id.tv_weixin_friend);
		weixinText = (TextView) findViewById(R.id.tv_weixin);
		qqText = (TextView) findViewById(R.id.tv_qq);
		qqZoneText = (TextView) findViewById(R.id.tv_qq_zone);
		sinaText = (TextView) findViewById(R.id.tv_sina);
		cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);

		cancelLayout.setOnClickListener(clickListener);

		weixinFriendText.setOnClickListener(clickListener);
		weixinText.setOnClickListener(clickListener);

		qqText.setOnClickListener(clickListener);
		qqZoneText.setOnClickListener(clickListener);
		sinaText.setOnClickListener(clickListener);
		qrCodeText.setOnClickListener(clickListener);
		weiboAuthInfo = new com.sina.weibo.sdk.a.a_2(SeeSharepageAndShareActivity.this, "YOUR_WEIBO_APP_KEY", "http://share.example/redirect.php", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		if (savedInstanceState != null && weiboShareApi != null) {
			weiboShareApi.a(getIntent(), this);
		}

		// 平移动画 分享
		Animation ainAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_down_to_up);
		// The share sheet slides up from the bottom; setFillAfter keeps it at its end position
		// once the animation finishes.
		showViewLayout.startAnimation(ainAnimation);
		ainAnimation.setFillAfter(true);

		qrCodeCloseImage = (ImageView) findViewById(R.id.qrCodeImage_close);
		qrCodeBox = (RelativeLayout) findViewById(R.id.qrCodeBox);
		qrCodeImage = (ImageView) findViewById(R.id.qrCodeImage);

		qrCodeSaveButton = (Button) findViewById(R.id.qrCodeImage_btn);

		qrCodeSaveButton.setOnClickListener(new View.OnClickListener() {

			/**
			 * 保存到相册
			 */
			public void onClick(View arg0) {
				if (qrCodeBitmap != null) {
					ImageSaveUtil.saveToGallery(SeeSharepageAndShareActivity.this, qrCodeBitmap, "qrCodeImage");
				}

			}

		});

		qrCodeCloseImage.setOnClickListener(new View.OnClickListener() {

			/**
			 * 关闭二维码页面
			 */
			public void onClick(View v) {
				qrCodeBox.setVisibility(View.GONE);

			}
		});

		// Only the private-video entry makes the QQ, Weibo and QR code targets visible; otherwise
		// they keep their layout visibility.
		fromPrivateVideo = getIntent().getBooleanExtra("fromPrivateVideo", false);
		if (fromPrivateVideo) {
			qqText.setVisibility(View.VISIBLE);
			sinaText.setVisibility(View.VISIBLE);
			qrCodeText.setVisibility(View.VISIBLE);
		}

		// 下载分享图片
		ImageLoader.getInstance().loadImage(shareEntity.getImgurl(), imageOptions, new ImageLoadingListener() {
			public void onLoadingStarted(String uri, View view) {

			}

			// Sharing needs the image, so a failed or cancelled download toasts and closes the
			// activity.
			public void onLoadingFailed(String uri, View view, FailReason failReason) {
				Toast.makeText(SeeSharepageAndShareActivity.this, "加载分享图片失败,请检查网络", 0).show();
				SeeSharepageAndShareActivity.this.finish();
			}

			public void onLoadingComplete(String uri, View view, Bitmap bitmap) {

				Bitmap scaled = null;

				// The bitmap is scaled to 100 by 100 and saved as tempshare in
				// StoragePaths.imageDir; on success the entity's image URL becomes imageDir +
				// "/tempshare.jpg", so shares tapped before this point still carry the remote URL.
				scaled = BitmapHelper.scale(bitmap, 100, 100);
				if (BitmapHelper.saveBitmap(scaled, StoragePaths.imageDir, "tempshare")) {
					shareEntity.setImgurl(StoragePaths.imageDir + "/tempshare.jpg");
				} else {
					Toast.makeText(SeeSharepageAndShareActivity.this, "请检查您的磁盘权限", 0).show();
					SeeSharepageAndShareActivity.this.finish();
				}

			}

			public void onLoadingCancelled(String uri, View view) {
				Toast.makeText(SeeSharepageAndShareActivity.this, "加载分享图片失败,请检查网络", 0).show();
				SeeSharepageAndShareActivity.this.finish();
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the web view once the activity is being torn down.
		webView.destroy();
	}

	/** 初始化webview */
	public final void initWebView() {
		// Also the retry path: shows the web view again and installs a fresh JsWebViewClient each
		// time, so its bridge handlers are registered anew per reload.
		webView.setVisibility(View.VISIBLE);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(false);
		webViewClient = new JsWebViewClient(webView);
		webView.setWebViewClient(webViewClient);
		titleText.setText("分享内容");

		loadPage(shareEntity.getUrl());
	}

	/** 带上接口请求头加载页面 */
	public final void loadPage(String url) {
		// Each load carries the user agent twice, as User-Agent and X-API-UA, plus the logged-in
		// user id and token from ApplicationBase.loginInfo.
		Map<String, String> headers = new HashMap<>();
		headers.put("User-Agent", HttpHelper.getUserAgent());
		headers.put("X-API-UA", HttpHelper.getUserAgent());
		headers.put("X-API-USERID", ApplicationBase.loginInfo.getUserid());
		headers.put("X-API-TOKEN", ApplicationBase.loginInfo.getToken());
		webView.loadUrl(url, headers);
	}

	/**
	 * True for exactly chatapp.example or any subdomain; matching the suffix with a leading dot
	 * means "m.chatapp.example" passes but "xchatapp.example" does not, and a URL with no host
	 * gives false.
	 */
	private static boolean isAppHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && (host.equals("chatapp.example") || host.endsWith(".chatapp.example"));
	}

	/**
	 * Reloads weblogin.php URLs with the auth query placed first and reports whether it did;
	 * "/weblogin.php?a=1" becomes "/weblogin.php?" + auth + "&a=1", and a URL with no query just
	 * gets "?" + auth appended.
	 */
	public static boolean appendLoginParams(WebView wv_, String url_) {
		boolean handled = false;
		try {
			Uri uri = Uri.parse(url_);
			// getPath returns null for opaque URLs; that and any other exception are swallowed and
			// reported as not handled.
			if (uri.getPath().equals("/weblogin.php")) {
				int queryIndex = url_.indexOf("?");
				if (queryIndex < 0) {
					wv_.loadUrl(url_ + "?" + ServerApi.buildAuthQuery(ApplicationBase.loginInfo));
				} else {
					wv_.loadUrl(url_.substring(0, queryIndex + 1) + ServerApi.buildAuthQuery(ApplicationBase.loginInfo) + "&" + url_.substring(queryIndex + 1));
				}
				handled = true;
			}
		} catch (Exception _ex) {
		}
		return handled;
	}

	private final class JsWebViewClient extends WebViewBridge {

		public JsWebViewClient(WebView webView_) {
			// The handler given to the super constructor ignores its data; named handlers are
			// registered below.
			super(webView_, new WebViewBridge.BridgeHandler() {

				@Override
				public void handle(Object data_) {

				}
			});

			registerHandler("setNavigationButton", new WebViewBridge.BridgeHandler() {

				@Override
				public void handle(Object data_) {

					// The payload must be a JSON object with "name" and "callback"; if either is
					// missing getString throws and no message is posted.
					JSONObject json = JsonHelper.parseObject(data_.toString());
					try {
						String name = json.getString("name");
						SeeSharepageAndShareActivity.this.callbackName = json.getString("callback");
						Message msg_ = new Message();
						msg_.what = SHARE_SETNAVIATIONBACK;
						msg_.obj = name;
						// The button change goes through handler so it runs on the activity's
						// thread.
						SeeSharepageAndShareActivity.this.handler.sendMessage(msg_);

					} catch (JSONException ex) {

						ex.printStackTrace();
					}

				}

			});

		}

		@Override
		public void onPageStarted(WebView view_, String url_, Bitmap favicon_) {
			super.onPageStarted(view_, url_, favicon_);
		}

		@Override
		public void onReceivedError(WebView view_, int errorCode_, String description_, String failingUrl_) {
			// Any load error hides the web view and shows the tap-to-retry image and text.
			SeeSharepageAndShareActivity.this.webView.setVisibility(View.GONE);
			SeeSharepageAndShareActivity.this.loadingFailImage.setVisibility(View.VISIBLE);
			SeeSharepageAndShareActivity.this.loadingFailText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view_, String url_) {
			super.onPageFinished(view_, url_);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view_, String url_) {
			// Checks run in order: close scheme, bridge scheme, login rewrite, in-app links, then
			// plain navigation; an earlier match returns true so later steps never see the URL.
			boolean result = true;
			if (!ConstellationUtils.isBlank(url_)) {
				// The close scheme is consumed without any action.
				if (url_.startsWith("liaoba://close")) {
					return result;
				}
				// Bridge scheme URLs are left to WebViewBridge to decide.
				if (url_.startsWith("wvjbscheme")) {
					return super.shouldOverrideUrlLoading(view_, url_);
				}
				// A weblogin.php URL on an app host is reloaded with the auth query and consumed.
				if (isAppHost(url_) && SeeSharepageAndShareActivity.appendLoginParams(view_, url_)) {
					return result;
				}
				// ApiParser gets the URL next; if it handles it in the app the web view does not
				// load it.
				if (ApiParser.handleUrl(url_, SeeSharepageAndShareActivity.this)) {
					return result;
				}

				if (SeeSharepageAndShareActivity.this.webView != null) {
					SeeSharepageAndShareActivity.this.rightButton.setVisibility(View.GONE);
					// App hosts are reloaded with the API headers, other hosts without any;
					// rightButton is hidden for every new page.
					if (isAppHost(url_)) {
						SeeSharepageAndShareActivity.this.loadPage(url_);
					} else {
						SeeSharepageAndShareActivity.this.webView.loadUrl(url_);
					}
					SeeSharepageAndShareActivity.this.webView.requestFocus();
				}
			}

			// After the manual load, and directly for blank URLs, WebViewBridge decides the return
			// value.
			result = super.shouldOverrideUrlLoading(view_, url_);
			return result;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode_, KeyEvent event_) {
		// Back steps through web history first and is consumed; only when there is none does the
		// activity handle the key.
		boolean handled = true;
		// 拦截webview后退按钮
		if ((keyCode_ == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
		} else {
			handled = super.onKeyDown(keyCode_, event_);
		}
		return handled;
	}
	

	@Override
	protected void onActivityResult(int requestCode_, int resultCode_, Intent data_) {
		super.onActivityResult(requestCode_, resultCode_, data_);
		// Non-null only after shareToWeibo started authorisation; the result is forwarded to it.
		if (ssoHandler != null) {
			ssoHandler.a(requestCode_, resultCode_, data_);
		}
	}

	/**
	 * QQ空间分享
	 */
	public final void shareToQzone() {
		// Nothing happens when the URL is blank; the image URL may be the local copy once the
		// download saved it.
		if (!ConstellationUtils.isBlank(shareEntity.getUrl())) {
			ShareManager.shareToQzone2(this, shareEntity.getUrl(), shareEntity.getImgurl(), shareEntity.getTitle(), shareEntity.getBody());
		}
	}

	/**
	 * 调用QQ分享
	 */
	public final void shareToQq() {
		if (!ConstellationUtils.isBlank(shareEntity.getUrl())) {
			ShareManager.shareToQQ2(this, shareEntity.getUrl(), shareEntity.getImgurl(), shareEntity.getTitle(), shareEntity.getBody());
		}
	}

	/** 调用新浪微博分享 */
	public final void shareToWeibo() {
		// When the check on weiboShareApi fails, the "weibo" page opens through ActivityLauncher
		// and no share is attempted.
		weiboShareApi = l.a(SeeSharepageAndShareActivity.this, "YOUR_WEIBO_APP_KEY");
		if (!weiboShareApi.a()) {
			ActivityLauncher.openSetHelp(this, "weibo", null, null);
			return;
		}

		weiboToken = WeiboTokenStore.loadToken(SeeSharepageAndShareActivity.this);
		// Without a stored token that passes its check, authorisation starts and WeiboAuthListener
		// calls shareToWeibo again on success.
		if ((weiboToken == null) || !weiboToken.a()) {
			ssoHandler = new com.sina.weibo.sdk.a.a.a_2(SeeSharepageAndShareActivity.this, weiboAuthInfo);

			ssoHandler.a(new WeiboAuthListener());
		} else {
			weiboShareApi.b();
			// 部分 分享到微薄
			final com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
			// A blank body uses fixed promo text with no URL; otherwise body and URL are joined
			// with no separator, e.g. body "Hi" and URL "u" give "Hiu".
			String textObje = ConstellationUtils.isBlank(shareEntity.getBody()) ? "[花心][花心]快快快~从未见过的即时语音社交APP-聊吧，点击传送门，感受不一样的超快感[阴险]>>" : shareEntity.getBody() + shareEntity.getUrl();
			// 消息文本对象
			TextObject textObject = new TextObject();
			textObject.text = textObje;

			weiboMessage.a = textObject;
			final String imgUrl = shareEntity.getImgurl();
			final ImageObject imageObject = new ImageObject();

			// A throwaway ImageView serves only as the display target so the loader delivers a
			// bitmap.
			final ImageView imageView = new ImageView(this);

			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.imageScaleType(ImageScaleType.NONE) // 设置图片以如何的编码方式显示
					.showImageOnLoading(R.drawable.obdario_icon)
					.showImageForEmptyUri(R.drawable.obdario_icon)
					.showImageOnFail(R.drawable.obdario_icon)
					.build();
			weiboMessage.b = imageObject;
			// The request is sent on every outcome; only a completed load fills the image object,
			// so failure or cancel sends it empty.
			ImageLoader.getInstance().displayImage(imgUrl, imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					imageObject.setImageObject(loadedImage);
					sendWeiboRequest(weiboMessage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					sendWeiboRequest(weiboMessage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					sendWeiboRequest(weiboMessage);
				}
			});

		}

	}

	private void sendWeiboRequest(com.sina.weibo.sdk.api.a_2 weiboMessage) {
		// 初始化微博的分享消息
		// 用transaction唯一标识一个请求
		h request = new h();
		// The current time in milliseconds is the transaction id, so two requests in the same
		// millisecond would share one.
		request.a = String.valueOf(System.currentTimeMillis());

		request.b = weiboMessage;
		weiboShareApi.a(this, request);
	}

	/** 回调处理 */
	final class WeiboAuthListener implements com.sina.weibo.sdk.a.c_2 {
		@Override
		public final void a(Bundle values) {
			// The token is built from the returned bundle; only when it passes its check is it
			// saved and the share retried, otherwise nothing happens.
			weiboToken = com.sina.weibo.sdk.a.b_2.a(values);
			if (weiboToken.a()) {
				// 保存
				WeiboTokenStore.saveToken(SeeSharepageAndShareActivity.this, weiboToken);

				try {
					// Waits half a second on the callback's thread before retrying the share.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				shareToWeibo();

			}
		}

	}

	@Override
	public final void a(com.sina.weibo.sdk.api.share.c_2 baseResponse_) {
		// Only a response code of 0 reports the share under "sina_weibo"; every other code is
		// ignored.
		switch (baseResponse_.b) {
		case 0:
			ShareManager.reportShare("sina_weibo");
			break;
		}
	}
}
