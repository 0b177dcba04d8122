/*
 * Shows a short gift notice: who sent how many of which gift to whom, with the gift image sliding
 * across the screen. findContentView copies the intent extras into fields, and initTitleBar pushes
 * them into the views and loads the image. The load result decides when the activity closes.
 * onNewIntent replaces the intent and repeats both steps, so a new gift reuses the open tip.
 */
package com.evnelix.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.view.BaseActivity;

public class NewGiftMessageTip extends BaseActivity {

	/**
	 * Filled by findContentView from the intent extras and read only by initTitleBar.
	 */
	private String fromName = "";
	private String toName = "";
	private String giftUrl = "";
	private String giftNum = "";
	private String giftName = "";
	private ImageView giftImage;
	private TextView fromNameView;
	private TextView numView;
	private TextView toNameView;
	private TextView giftNameView;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newgiftmessagetip_layout);
		// The extras must be read before initTitleBar runs, and the views must be found before it
		// too, because it writes into both.
		findContentView();
		giftImage = (ImageView) findViewById(R.id.gift_img);
		fromNameView = (TextView) findViewById(R.id.from_name);
		numView = (TextView) findViewById(R.id.num);
		toNameView = (TextView) findViewById(R.id.to_name);
		giftNameView = (TextView) findViewById(R.id.gift_name);
		initTitleBar();
	}

	private void initTitleBar() {

		// The options are rebuilt on each call; they cache the gift image in memory and on disc.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		numView.setText("x" + giftNum);
		fromNameView.setText(fromName);
		toNameView.setText(toName);
		// Html.fromHtml puts a white-coloured word before the gift name.
		giftNameView.setText(Html.fromHtml("<font color='#ffffff'>" + "的" + "</font>" + giftName));

		// The bitmap is loaded through a listener instead of bound directly, so completion can
		// start the animation. Failure and cancellation close the tip at once.
		ImageLoader.getInstance().loadImage(giftUrl, imageOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				finish();
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				giftImage.setImageBitmap(arg2);
				// slide the gift image across the screen, then close the tip
				TranslateAnimation ani = new TranslateAnimation(-20, DisplayUtils.getScreenWidth() + 10, 0, 0);
				ani.setDuration(2500);
				ani.setRepeatCount(0);
				giftImage.setAnimation(ani);
				// The close is timed from load completion, so the 2500 ms slide ends about 2000 ms
				// before the tip closes at 4500 ms.
				giftImage.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 4500);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				finish();
			}

		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		findContentView();
		initTitleBar();
	}

	private void findContentView() {
		fromName = getIntent().getStringExtra("from_name");
		toName = getIntent().getStringExtra("to_name");
		giftUrl = getIntent().getStringExtra("url");
		giftNum = getIntent().getStringExtra("num");
		giftName = getIntent().getStringExtra("giftname");
	}

}
