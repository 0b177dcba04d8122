/*
 * Shows a one-second pop-up for an incoming chat message, with the sender's avatar, name and text.
 * initTitleBar reads the ChatMessage, avatar URL and content from the intent. onCreate then binds
 * them to the views and schedules the close. The see button opens a chat with the sender and
 * closes the tip.
 */
package com.evnelix.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.view.BaseActivity;

public class NewMessageTip extends BaseActivity {

	/**
	 * Must be present in the intent, because both the name text and the see button dereference it.
	 */
	private ChatMessage chatMessage = null;
	private String avatarUrl = "";
	private String content = "";

	private ImageView headView;
	private TextView nicknameView;
	private TextView contentView2;
	private DisplayImageOptions avatarOptions;

	private Button seeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newmessagetip_layout);
		// This call has to come before any view binding, because it fills chatMessage, avatarUrl
		// and content.
		initTitleBar();
		headView = (ImageView) findViewById(R.id.headpic);
		nicknameView = (TextView) findViewById(R.id.nickname);
		contentView2 = (TextView) findViewById(R.id.content_tv);

		seeButton = (Button) findViewById(R.id.seebutton);

		seeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the chat with the sender's id and show name. The null argument is passed
				// through as is.
				ActivityLauncher.openNewChat(NewMessageTip.this,
						chatMessage.getFromUserid(), null,
						chatMessage.getShowName());
				finish();
			}
		});

		nicknameView.setText(chatMessage.getShowName());
		contentView2.setText(content);

		// The corner radius of 7 dp is converted to pixels through the application instance.
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 7f)))
				.imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoader.getInstance().displayImage(avatarUrl, headView,
				avatarOptions);

		// close the tip automatically after one second
		contentView2.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initTitleBar();
	}

	private void initTitleBar() {

		chatMessage = (ChatMessage) getIntent().getSerializableExtra(
				"chatMessage");
		avatarUrl = getIntent().getStringExtra("avator");
		content = getIntent().getStringExtra("content");
	}

}
