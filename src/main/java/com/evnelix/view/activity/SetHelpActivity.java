/*
 * Shows a help or web page in a WebView and picks its address and title from the launching
 * intent's extras. initTitleBar chooses the URL and sets the title, then enables JavaScript and
 * installs a HelpWebViewClient bridge. loadUrl adds user-agent headers, plus login headers when
 * someone is logged in. The page can ask for a title-bar button through the bridge's
 * setNavigationButton call; handler14 then shows that button, and clickListener calls back into
 * the page by the callback name the page supplied. Load errors swap the WebView for a retry image,
 * and tapping that image runs initTitleBar again.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHelpActivity extends BaseActivity {
	private MyWebView webView;
	/**
	 * Any of these three extras may be absent and then stay null; every read goes through isBlank
	 * or equals on a non-null value.
	 */
	private String helpName;
	private String title;
	private String url;
	TextView titleText6;
	TextView errorText;
	ImageView failImage;
	private Button rightButton;
	private WebViewBridge bridge;
	
	/**
	 * Holds the name of the page handler that the right button calls. It stays empty until
	 * setNavigationButton sets it, and each new registration replaces it.
	 */
	String callbackName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_help);

		Intent intent = getIntent();
		helpName = intent.getStringExtra("helpName");
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");

		titleText6 = (TextView) findViewById(R.id.view_help_title);
		errorText = (TextView) findViewById(R.id.tv_loading_fail);
		failImage = (ImageView) findViewById(R.id.img_loading_fail);
		rightButton = (Button) findViewById(R.id.rightButton);
		findViewById(R.id.view_help_button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Retry only runs when the network is up. It hides the failure views and reruns
		// initTitleBar, which shows the WebView again, reloads the page and installs a new client.
		failImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable()) {
					ToastUtil.getInstance().updateText("网络异常，请检查网络");
					return;
				}
				failImage.setVisibility(View.GONE);
				errorText.setVisibility(View.GONE);
				initTitleBar();
			}
		});

		webView = (MyWebView) findViewById(R.id.set_help_webview); // 获取布局文件中的WebView
		// A non-blank page title replaces any fixed title that initTitleBar set, so the page's own
		// title wins once it arrives.
		webView.setChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(!ConstellationUtils.isBlank(title)){
					titleText6.setText(title);
				}
			}
		});
		initTitleBar();
	}

	/**
	 * The initial load and every retry call this. When helpName is unknown, no page is loaded, but
	 * the settings and client below are still applied.
	 */
	public void initTitleBar() {
		webView.setVisibility(View.VISIBLE);
		if (!ConstellationUtils.isBlank(helpName)) {
			if (helpName.equals("agree")) {
				titleText6.setText("聊吧协议");
				loadUrl("http://user.app-host.example/policy.php");
				// 协议页面直接返回，不再设置WebView
				return;
			} else if (helpName.equals("good")) {// 鲜花的用途
				loadUrl("http://setting.app-host.example/help.php?act=flowers");
			} else if (helpName.equals("tuhao")) {// 土豪的用途
				loadUrl("http://setting.app-host.example/help.php?act=tuhao#tuhao");
			} else if (helpName.equals("star")) {// 明星的用途
				loadUrl("http://setting.app-host.example/help.php?act=star#star");
			} else if (helpName.equals("voice_value")) {
				loadUrl("http://setting.app-host.example/help.php?act=voice_value#voice_value");
			} else if (helpName.equals("charm")) {// 魅力值介绍
				loadUrl("http://setting.app-host.example/help.php?act=charm");
			} else if (helpName.equals("express")) {
				loadUrl("http://setting.app-host.example/help.php?act=experience#experience");
			} else if (helpName.equals("PointsMall")) {// 积分商城
				titleText6.setText("积分兑换");
				// The current login's user id is added to the query string.
				loadUrl("http://mall.app-host.example/index.php?userid=" + ApplicationBase.loginInfo.getUserid());
			} else if (helpName.equals("GoldList")) {// 金币清单
				titleText6.setText("金币清单");
				loadUrl("http://payment.app-host.example/credit_list.php?type=goldcoin");
			} else if (helpName.equals("PointList")) {// 积分清单
				titleText6.setText("积分清单");
				loadUrl("http://payment.app-host.example/credit_list.php?type=jifen");
			} else if (helpName.equals("mycredit")) {
				loadUrl("http://setting.app-host.example/help.php?act=mycredit#mycredit");
			} else if (helpName.equals("callcharge")) {// 通话资费
				loadUrl("http://setting.app-host.example/help.php?act=callcharge#callcharge");
			} else if (helpName.equals("weibo")) {// 微博分享
				titleText6.setText("微博分享");
				loadUrl(ServerApi.shareUrl());
			} else if (helpName.equals("watch")) {// 观看帮助
				loadUrl("http://setting.app-host.example/help.php?act=watch#watch");
			} else if (helpName.equals("makemoneystrategy")) {
				titleText6.setText("赚钱攻略");
				loadUrl("http://m.app-host.example/guide/");
			} else if (helpName.equals("incentivesystem")) {
				titleText6.setText("奖励机制");
				loadUrl("http://activity.app-host.example/girl_rule.php");
			} else if (helpName.equals("daily_task")) {
				titleText6.setText(title);
				// The page gets both user id and token in the query string, as well as in the
				// headers that loadUrl adds.
				loadUrl("http://activity.app-host.example/daily_sign/daily_index.php?userid=" + ApplicationBase.loginInfo.getUserid() + "&token=" + ApplicationBase.loginInfo.getToken());
			} else if (helpName.equals("video")) {
				titleText6.setText(title);
				loadUrl("http://user.app-host.example/help.php?act=video");
			}
		} else {
			// A blank title leaves the bar empty until onReceivedTitle fills it from the page.
			if (!ConstellationUtils.isBlank(title)) {
				titleText6.setText(title);
			} else {
				titleText6.setText("");
			}
			if (!ConstellationUtils.isBlank(url)) {
				loadUrl(url);
			} else {
				loadUrl("http://user.app-host.example/help.php");
			}
		}

		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);// 支持JavaScript
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setAllowFileAccess(true);
		setting.setSupportZoom(false);// 不支持缩放
		// Each call builds a new bridge and replaces the field, so clickListener always calls into
		// the most recently installed client.
		bridge = new HelpWebViewClient(webView);
		webView.setWebViewClient(bridge);

	}

	/**
	 * Every page this activity opens itself goes through here. Both user-agent headers carry the
	 * same value.
	 */
	public void loadUrl(String url) {// 加载URL
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("User-Agent", HttpHelper.getUserAgent());
		extraHeaders.put("X-API-UA", HttpHelper.getUserAgent());
		// The agreement page opens from the register screen, before anyone is logged in.
		if (ApplicationBase.loginInfo != null) {
			extraHeaders.put("X-API-USERID", ApplicationBase.loginInfo.getUserid());
			extraHeaders.put("X-API-TOKEN", ApplicationBase.loginInfo.getToken());
		}
		webView.loadUrl(url, extraHeaders);
	}

	/**
	 * Only handles the login page on app hosts. The auth query goes right after the '?', ahead of
	 * any existing parameters: for example "weblogin.php?a=1" becomes "weblogin.php?<auth>&a=1",
	 * and a URL with no '?' just gets "?<auth>" added. It returns true only when it has loaded the
	 * new URL itself. Any exception, such as a URL with no path making getPath null, is swallowed
	 * and yields false.
	 */
	public static boolean handleWebLogin(WebView wv, String url) {
		try {
			Uri uri = Uri.parse(url);
			if (isAppHost(uri) && uri.getPath().equals("/weblogin.php")) {
				int qi = url.indexOf("?");
				if (qi < 0) {
					wv.loadUrl(url + "?" + ServerApi
							.buildAuthQuery(ApplicationBase.loginInfo));
				} else {
					wv.loadUrl(url.substring(0, qi + 1)
							+ ServerApi.buildAuthQuery(ApplicationBase.loginInfo) + "&"
							+ url.substring(qi + 1));
				}
				return true;
			}
		} catch (Exception ex) {

		}
		return false;
	}

	/**
	 * Matches the two domains exactly, or any subdomain of them. The leading dot in endsWith means
	 * "m.app-host.example" matches, while "fooapp-host.example" does not.
	 */
	private static boolean isAppHost(Uri uri) {
		String host = uri.getHost();
		return host != null && (host.equals("app-host.example") || host.endsWith(".app-host.example")
				|| host.equals("chatapp.example") || host.endsWith(".chatapp.example"));
	}

	/**
	 * The default bridge handler ignores messages. Only setNavigationButton is acted on.
	 */
	final class HelpWebViewClient extends WebViewBridge {
		public HelpWebViewClient(WebView webView) {
			super(webView, new BridgeHandler() {

				@Override
				public void handle(Object data) {
				}
			});
			registerHandler("setNavigationButton", new BridgeHandler() {
				@Override
				public void handle(Object data) {
					// The page must send JSON with "name" and "callback". If either key is
					// missing, a JSONException is logged and the button stays as it was. The
					// change is posted through handler14 so that the button is updated by that
					// handler's loop rather than inside the bridge call.
					JSONObject params = JsonHelper.parseObject(data.toString());
					try {
						String name = params.getString("name");
						callbackName = params.getString("callback");
						Message msg = new Message();
						msg.what=1;
						msg.obj=name;
						handler14.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// All load errors are treated the same way: the page is hidden and the retry image and
			// text are shown.
			SetHelpActivity.this.webView.setVisibility(View.GONE);
			failImage.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The checks run in order. The close scheme is swallowed, bridge messages go to
			// WebViewBridge, login and app-level links are consumed, and anything else is loaded
			// here.
			if (!ConstellationUtils.isBlank(url)) {
				if (url.startsWith("liaoba://close")) {
					return true;
				}
				if (url.startsWith("wvjbscheme")) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				if (handleWebLogin(view, url)
						|| ApiParser.handleUrl(url, SetHelpActivity.this)) {
					return true;
				}
				// A new page has to register its button again, so the old one is hidden. App-host
				// pages are loaded with the auth headers, while other hosts get a plain load.
				if (SetHelpActivity.this.webView != null) {
					rightButton.setVisibility(View.INVISIBLE);
					if (isAppHost(Uri.parse(url))) {
						SetHelpActivity.this.loadUrl(url);
					} else {
						SetHelpActivity.this.webView.loadUrl(url);
					}
					SetHelpActivity.this.webView.requestFocus();
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Message 1 carries the button label. A blank label hides the button; any other label shows it
	 * and wires it to clickListener.
	 */
	Handler handler14 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String name = (String)msg.obj;
				
				if(!ConstellationUtils.isBlank(name)){
					rightButton.setText(name);
					rightButton.setVisibility(View.VISIBLE);
					rightButton.setOnClickListener(clickListener);
				}else{
					rightButton.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			try {
				// Calls the page's handler with an empty object and ignores the reply. If
				// callbackName was never set, the call uses the empty name.
				bridge.callHandler(callbackName, new JSONObject("{}"), new WebViewBridge.ResponseCallback() {
					@Override
					public void handle(Object data) {

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history and only leaves the activity when there
		// is nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		title = "";
	}

}
