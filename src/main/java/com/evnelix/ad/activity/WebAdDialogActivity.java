/*
 * Shows a full-screen ad by borrowing the single web view kept statically in MainTabActivity,
 * detaching it from whatever layout holds it and placing it in this screen's ad box. The
 * "duration" intent extra, in seconds, decides when the close text appears: at once for "0",
 * otherwise after that delay. The back key is consumed, so the close text is the only way out. The
 * static instance is set in onCreate and cleared in onDestroy, where the web view is released.
 */
package com.evnelix.ad.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.view.DeviceUtils;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.activity.MainTabActivity;

public class WebAdDialogActivity extends BaseActivity {
	private TextView closeButton;
	private RelativeLayout adBox;
	/**
	 * Points at the live screen between onCreate and onDestroy; null otherwise.
	 */
	public static WebAdDialogActivity instance = null;
	private String duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DeviceUtils.isTablet()) {
			setFullScreenFlag();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.web_ad_dialog);
		this.setContentFitsSystemWindows(false);
		this.getTitleBar().setStatusBarTintEnabled(false);
		instance = this;

		// The extra must be present, since equals is called on it below without a null check.
		duration = this.getIntent().getStringExtra("duration");
		adBox = (RelativeLayout) findViewById(R.id.ad_box);

		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// A view can have only one parent, so it is taken off its current RelativeLayout first;
		// adding it while still attached would throw.
		if (MainTabActivity.adWebView.getParent() != null) {
			((RelativeLayout) MainTabActivity.adWebView.getParent())
					.removeView(MainTabActivity.adWebView);
		}
		adBox.removeAllViews();
		adBox.addView(MainTabActivity.adWebView, adLayoutParams);

		closeButton = (TextView) findViewById(R.id.close);
		if (duration.equals("0")) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			// For duration "5" the close text becomes visible after 5 * 1000 = 5000 ms.
			closeButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeButton.setVisibility(View.VISIBLE);
				}
			}, ConstellationUtils.safeParseInt(duration) * 1000);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows the back key, so the ad can't be dismissed before the close text
		// appears.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// Releases the shared web view so another layout can take it as its child.
		adBox.removeAllViews();
		super.onDestroy();
	}

}
