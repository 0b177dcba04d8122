/*
 * Shows a full-screen, title-less help dialog. It loads the current user's details and sets the
 * guard avatar image only when a user record comes back. Tapping the help button closes this
 * screen and opens the video help page through ActivityLauncher.
 */
package com.evnelix.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnelix.R;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;

public class ActivityVideoForbidHelp extends Activity {
	private ImageView guardHead;
	private LinearLayout helpLayout;

	private UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because it cannot be
		// changed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_video_forbid_help);
		helpLayout = (LinearLayout) findViewById(R.id.layout_btn2);
		helpLayout.setOnClickListener(clickListener);
		
		guardHead = (ImageView) findViewById(R.id.img_guard_head);
		new UserFacade();
		userInfo = UserFacade.getUserDetail("");
		if (userInfo != null) {
			guardHead.setImageResource(R.drawable.xiaomishu);
		}

	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_btn2:
				// finish() only marks this activity to close, so the launch on the next line still
				// runs from this context.
				finish();
				ActivityLauncher.openSetHelp(ActivityVideoForbidHelp.this, "video", "", "http://help.app.example/help_video.php");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


}
