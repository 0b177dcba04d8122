package com.evnelix.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.ConstellationUtils;

/**
 * Description:中间有个button的弹出框
 */
public class CommonHintMsgDialogActivity extends Activity {

	private LinearLayout contentLayout,buttonLayout;
	private TextView buttonText,closeText;
	WebView contentWebView;
	/**
	 * Used directly as a layout height, so it is in pixels.
	 */
	private int highHeight;
	private String htmlUrl;
	private String buttonName,buttonUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.common_hint_msg_dialog_layout);
		
		contentLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLinearLayout);
		buttonLayout.setOnClickListener(clickListener);
		
		buttonText = (TextView) findViewById(R.id.buttonTextView);
		contentWebView = (WebView) findViewById(R.id.contentWebView);
		closeText = (TextView) findViewById(R.id.closeTextView);
		closeText.setOnClickListener(clickListener);
		
		contentWebView.getSettings().setJavaScriptEnabled(true);// 启用js
		contentWebView.setBackgroundColor(0); // 设置背景色
		// A background colour of 0 is fully transparent, and alpha 0 on the 0–255 scale clears the
		// drawable as well, so the dialog's own layout shows through.
		contentWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
		contentWebView.setVisibility(View.VISIBLE);
		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false; // 在同一个webview继续
				} else {
					// Returning true stops the WebView from loading the link after the app's
					// handler has taken it.
					ApiParser.handleUrl(url, CommonHintMsgDialogActivity.this);
					finish();
					return true; // 交给应用自己的协议处理
				}
			}

			 @Override  
             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
                 super.onReceivedError(view, errorCode, description, failingUrl);
                 // The four-argument callback is raised for failures of the main page, and the
                 // dialog closes instead of showing an error page.
                 contentWebView.setVisibility(View.GONE);
                 finish();
             }  
			
		});
		
		// Runs after the client is set, so the first load already routes links through it.
		loadContent();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in loadContent would still return the first intent and
		// reload the old content.
		setIntent(intent);
		loadContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	/**
	 * 弹窗单击事件
	 * 按钮ID
	 * 按钮弹窗类型
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.buttonLinearLayout:
				// With no button URL, tapping the button only closes the dialog.
				if (!ConstellationUtils.isBlank(buttonUrl)) {
					ApiParser.handleUrl(buttonUrl, CommonHintMsgDialogActivity.this);
				}
				finish();
				break;
			case R.id.closeTextView:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private void loadContent(){
		// Only a positive value resizes the content; otherwise the XML heights stay.
		highHeight = ConstellationUtils.safeParseInt(getIntent().getStringExtra("high"));
		htmlUrl = getIntent().getStringExtra("html_url");
		// The extra keys are spelled "botton_name" and "botton_url", and senders must use the same
		// spelling.
		buttonName = getIntent().getStringExtra("botton_name");
		buttonUrl = getIntent().getStringExtra("botton_url");
		
		if (highHeight > 0) {
			ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
			lp.height = highHeight;
			contentLayout.setLayoutParams(lp);
			// The container and the WebView both get the same height, so the page fills the box
			// exactly.
			lp = contentWebView.getLayoutParams();
			lp.height = highHeight;
			contentWebView.setLayoutParams(lp);
		}
		
		contentWebView.loadUrl(htmlUrl);
		if (!ConstellationUtils.isBlank(buttonName)) {
			buttonText.setText(buttonName);
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}
	
}
