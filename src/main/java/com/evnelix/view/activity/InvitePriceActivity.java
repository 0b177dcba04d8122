/*
 * Shows one web page in a WebView, chosen by the "helpName" intent extra or, when that is blank,
 * the invite-reward page. initTitleBar picks the title and URL, then installs the WebView settings
 * and a JsBridgeClient. loadPageUrl adds user-agent headers to every load, and adds user id and
 * token headers only for the app's own domain. JsBridgeClient routes each navigation: it swallows
 * the close scheme, sends the bridge scheme to WebViewBridge, lets login and API links be handled
 * elsewhere, and reloads anything else through loadPageUrl. A bridge call from the page posts to
 * messageHandler to set the right button, and load errors swap the WebView for error views whose
 * image retries the load.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.link.ApiParser;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.view.bridge.WebViewBridge;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.custom.MyWebView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请奖励、规则页面
 */
public class InvitePriceActivity extends BaseActivity {
	/**
	 * Set from the "callback" field of the page's latest setNavigationButton call; stays empty
	 * until one succeeds.
	 */
	String callbackName = "";
	private WebViewBridge webClient;

	private MyWebView webView;
	TextView errorText;
	ImageView errorImage;
	/**
	 * Read once in onCreate; blank selects the invite page, and a non-blank value that matches no
	 * branch in initTitleBar loads no page.
	 */
	private String helpName;
	private String inviteTitle;
	private String inviteUrl;
	TextView titleView;
	private Button rightButton;

	/**
	 * handler消息处理
	 * 
	 * @category WebViewJavascriptBridge
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Bridge handlers post here so the button is changed on the handler's looper thread;
			// what 1 carries the label in obj, where 0 is View.VISIBLE and 4 is View.INVISIBLE, so
			// a blank label hides the button but keeps its space.
			switch (msg.what) {
			case 1:// 设置右侧按钮名称
				String btnName = (String) msg.obj;
				if (!ConstellationUtils.isBlank(btnName)) {
					rightButton.setText(btnName);
					rightButton.setVisibility(0);
				} else {
					rightButton.setVisibility(4);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_prize);
		helpName = getIntent().getStringExtra("helpName");
		inviteTitle = "邀请奖励";
		inviteUrl = "http://m.chatapp.example/invite/";
		titleView = (TextView) findViewById(R.id.view_help_title);
		errorText = (TextView) findViewById(R.id.tv_loading_fail);
		errorImage = (ImageView) findViewById(R.id.img_loading_fail);
		rightButton = (Button) findViewById(R.id.rightButton);
		findViewById(R.id.view_help_button_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(final View v) {
						finish();
					}
				});
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Without a network the error views stay up and nothing is reloaded.
				if (!NetworkUtils.isNetworkAvailable()) {
					ToastUtil.getInstance();
					ToastUtil.updateText("网络异常，请检查网络");
					return;
				}
				errorImage.setVisibility(View.GONE);
				errorText.setVisibility(View.GONE);
				// initTitleBar doubles as the retry path, making the WebView visible again and
				// reloading the chosen page.
				initTitleBar();
			}
		});

		webView = (MyWebView) findViewById(R.id.set_help_webview);
		// A non-blank page title replaces whatever title initTitleBar set, once the page reports
		// it.
		webView.setChromeClient(new WebChromeClient() {
			@Override
			public final void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!ConstellationUtils.isBlank(title)) {
					titleView.setText(title);
				}
			}
		});
		initTitleBar();
		rightButton.setOnClickListener(ruleClickListener);
	}

	/**
	 * 初始化标题
	 */
	public final void initTitleBar() {
		// Undoes the GONE set by onReceivedError when this runs as a retry.
		webView.setVisibility(View.VISIBLE);
		if (!ConstellationUtils.isBlank(helpName)) {
			if (helpName.equals("agree")) {
				titleView.setText("聊吧协议");
				loadPageUrl("http://user.chatapp.example/policy.php");
				// 协议页不再设置WebSettings和WebViewClient
				return;
			} else if (helpName.equals("good")) {
				loadPageUrl("http://setting.chatapp.example/help.php?act=flowers");
			} else if (helpName.equals("tuhao")) {
				loadPageUrl("http://setting.chatapp.example/help.php?act=tuhao#tuhao");
			} else if (helpName.equals("star")) {
				loadPageUrl("http://setting.chatapp.example/help.php?act=star#star");
			} else if (helpName.equals("voice_value")) {
				loadPageUrl("http://setting.chatapp.example/help.php?act=voice_value#voice_value");
			} else if (helpName.equals("charm")) {
				loadPageUrl("http://setting.chatapp.example/help.php?act=charm");
			} else if (helpName.equals("express")) {
				loadPageUrl("http://setting.chatapp.example/help.php?act=experience#experience");
			} else if (helpName.equals("PointsMall")) {
				titleView.setText("积分兑换");
				// Reads ApplicationBase.loginInfo, so this branch and daily_task need a logged-in
				// user.
				loadPageUrl("http://mall.chatapp.example/index.php?userid="
						+ ApplicationBase.loginInfo.getUserid());
			} else if (helpName.equals("GoldList")) {
				titleView.setText("金币清单");
				loadPageUrl("http://payment.chatapp.example/credit_list.php?type=goldcoin");
			} else if (helpName.equals("PointList")) {
				titleView.setText("积分清单");
				loadPageUrl("http://payment.chatapp.example/credit_list.php?type=jifen");
			} else if (helpName.equals("mycredit")) {
				loadPageUrl("http://setting.chatapp.example/help.php?act=mycredit#mycredit");
			} else if (helpName.equals("callcharge")) {
				loadPageUrl("http://setting.chatapp.example/help.php?act=callcharge#callcharge");
			} else if (helpName.equals("weibo")) {
				titleView.setText("微博分享");
				loadPageUrl(ServerApi.shareUrl());
			} else if (helpName.equals("watch")) {
				loadPageUrl("http://setting.chatapp.example/help.php?act=watch#watch");
			} else if (helpName.equals("makemoneystrategy")) {
				titleView.setText("赚钱攻略");
				loadPageUrl("http://m.chatapp.example/guide/");
			} else if (helpName.equals("daily_task")) {
				titleView.setText(inviteTitle);
				loadPageUrl("http://activity.chatapp.example/daily_sign/daily_index.php?userid="
						+ ApplicationBase.loginInfo.getUserid()
						+ "&token="
						+ ApplicationBase.loginInfo.getToken());
			} else if (helpName.equals("video")) {
				titleView.setText(inviteTitle);
				loadPageUrl("http://user.chatapp.example/help.php?act=video");
			}
		} else {
			// onCreate always sets both fields, so this shows the invite title and URL; the blank
			// fallbacks apply only after onDestroy clears inviteTitle.
			if (!ConstellationUtils.isBlank(inviteTitle)) {
				titleView.setText(inviteTitle);
			} else {
				titleView.setText("");
			}
			if (!ConstellationUtils.isBlank(inviteUrl)) {
				loadPageUrl(inviteUrl);
			} else {
				loadPageUrl("http://user.chatapp.example/help.php");
			}
		}

		// Applied after the load has been started; each call, including every retry, replaces the
		// previous WebViewClient with a new JsBridgeClient.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);

		webClient = new JsBridgeClient(webView);
		webView.setWebViewClient(webClient);
	}

	/**
	 * 加载URL
	 * 
	 * @param url
	 */
	public final void loadPageUrl(String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("User-Agent", HttpHelper.getUserAgent());
		map.put("X-API-UA", HttpHelper.getUserAgent());
		if (isAppHost(url)) {
			map.put("X-API-USERID", ApplicationBase.loginInfo.getUserid());
			map.put("X-API-TOKEN", ApplicationBase.loginInfo.getToken());
		}
		webView.loadUrl(url, map);
	}

	/**
	 * Matches the bare domain or any subdomain, ignoring case; a host such as xchatapp.example has
	 * no dot before the domain and does not match, and a URL with no host or one that fails to
	 * parse gives false.
	 */
	private static boolean isAppHost(String url) {
		try {
			String host = Uri.parse(url).getHost();
			if (host == null) {
				return false;
			}
			host = host.toLowerCase(Locale.US);
			return host.equals("chatapp.example")
					|| host.endsWith(".chatapp.example");
		} catch (Exception e) {
			return false;
		}
	}

	final class JsBridgeClient extends WebViewBridge {

		public JsBridgeClient(WebView webView) {
			// The default handler ignores messages that name no registered handler.
			super(webView, new BridgeHandler() {

				@Override
				public final void handle(Object data) {
				}
			});

			registerHandler("setNavigationButton", new BridgeHandler() {

				@Override
				public final void handle(Object data) {
					// Expects an object with string fields "name" and "callback"; if "name" is
					// missing nothing changes, and if only "callback" is missing callbackName
					// keeps its old value and no message is sent.
					JSONObject json = JsonHelper.parseObject(data.toString());
					try {
						String name = json.getString("name");
						callbackName = json.getString("callback");
						Message message = new Message();
						message.what = 1;
						message.obj = name;
						messageHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the page so the error image can take its place; tapping that image retries.
			InvitePriceActivity.this.webView.setVisibility(View.GONE);
			errorImage.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The order of checks matters: the bridge scheme must reach WebViewBridge before the
			// login and ApiParser checks, and a URL they consume is not reloaded here.
			if (!ConstellationUtils.isBlank(url)) {
				if (url.startsWith("liaoba://close")) {
					return true;
				} else if (url.startsWith("wvjbscheme")) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				if (handleLoginRedirect(view, url)
						|| ApiParser.handleUrl(url, InvitePriceActivity.this))
					return true;

				if (InvitePriceActivity.this.webView != null) {
					// Hidden before the next page loads, so that page must call
					// setNavigationButton again to show it.
					rightButton.setVisibility(View.INVISIBLE);
					// Reloading here sends the headers from loadPageUrl, including auth headers
					// for the app's own hosts.
					loadPageUrl(url);
					InvitePriceActivity.this.webView.requestFocus();
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private View.OnClickListener ruleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the fixed rule page in SetHelpActivity with an empty name.
			Intent intent = new Intent(InvitePriceActivity.this,
					SetHelpActivity.class);
			intent.putExtra("name", "");
			intent.putExtra("title", "查看规则");
			intent.putExtra("url", "http://m.chatapp.example/invite/rule/");
			startActivity(intent);
		}
	};

	public static boolean handleLoginRedirect(WebView webView, String url) {
		try {
			Uri uri = Uri.parse(url);
			if (isAppHost(url) && uri.getPath().equals("/weblogin.php")) {
				int pos = url.indexOf("?");
				if (pos < 0) {
					webView.loadUrl(url + "?"
							+ ServerApi.buildAuthQuery(ApplicationBase.loginInfo));
				} else {
					webView.loadUrl(url.substring(0, pos + 1)
							+ ServerApi.buildAuthQuery(ApplicationBase.loginInfo)
							+ "&" + url.substring(pos + 1));
				}
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and closes the activity only when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inviteTitle = "";
		// Releases the WebView after the activity is torn down.
		webView.destroy();
	}

}
