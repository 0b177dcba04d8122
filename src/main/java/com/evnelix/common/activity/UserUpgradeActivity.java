/*
 * Shows a full-screen upgrade notice for a user level passed in the "level" extra. The level's
 * last two decimal digits are drawn with one digit drawable each, and the level row is hidden when
 * the level is blank or both digits are zero. A sound is played once the dialog is built. onClick
 * handles the OK and cancel layouts: each logs its own event id, OK also opens the share screen,
 * and both close the dialog.
 */
package com.evnelix.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.util.SoundManager;
import com.evnelix.more.view.ShareUsActivity;
import com.evnelix.view.BaseActivity;

public class UserUpgradeActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout okLayout, cancelLayout, levelLayout;
	private ImageView tensImage, onesImage;
	/**
	 * Must parse as a long whenever it isn't blank; any other text makes Long.parseLong throw.
	 */
	private String levelValue = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reused for both digits: the tens switch sets it first, then the ones switch overwrites
		// it.
		int resId = 0;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.customize_upgrade_dialog);
		levelValue = getIntent().getStringExtra("level");

		levelLayout = (LinearLayout) findViewById(R.id.user_level);
		tensImage = (ImageView) findViewById(R.id.iv_user_level1);
		onesImage = (ImageView) findViewById(R.id.iv_user_level2);

		if (!ConstellationUtils.isBlank(levelValue)) {
			long level = Long.parseLong(levelValue);
			// Only two digits are shown. For example, level 27 gives one=7 and ten=2, and level
			// 105 gives ten=0 and one=5.
			int one = (int) (level % 10);
			int ten = (int) (level / 10 % 10);
			// Both digits are zero for any multiple of 100, such as 100 or 200, so the whole level
			// row is hidden.
			if (ten == 0 && one == 0) {
				levelLayout.setVisibility(View.GONE);
			} else {
				levelLayout.setVisibility(View.VISIBLE);
				tensImage.setVisibility(View.VISIBLE);
				onesImage.setVisibility(View.VISIBLE);
				switch (ten) {

				// Reached only when the ones digit isn't zero, for example level 5: the tens image
				// is hidden so a single digit shows.
				case 0:
					tensImage.setVisibility(View.GONE);
					resId = R.drawable.ms_clss_digital_0;
					break;
				case 1:
					resId = R.drawable.ms_clss_digital_1;
					break;
				case 2:
					resId = R.drawable.ms_clss_digital_2;
					break;
				case 3:
					resId = R.drawable.ms_clss_digital_3;
					break;
				case 4:
					resId = R.drawable.ms_clss_digital_4;
					break;
				case 5:
					resId = R.drawable.ms_clss_digital_5;
					break;
				case 6:
					resId = R.drawable.ms_clss_digital_6;
					break;
				case 7:
					resId = R.drawable.ms_clss_digital_7;
					break;
				case 8:
					resId = R.drawable.ms_clss_digital_8;
					break;
				case 9:
					resId = R.drawable.ms_clss_digital_9;
					break;
				}
				tensImage.setBackgroundResource(resId);
				switch (one) {
				case 0:
					resId = R.drawable.ms_clss_digital_0;

					break;
				case 1:
					resId = R.drawable.ms_clss_digital_1;
					break;
				case 2:
					resId = R.drawable.ms_clss_digital_2;
					break;
				case 3:
					resId = R.drawable.ms_clss_digital_3;
					break;
				case 4:
					resId = R.drawable.ms_clss_digital_4;
					break;
				case 5:
					resId = R.drawable.ms_clss_digital_5;
					break;
				case 6:
					resId = R.drawable.ms_clss_digital_6;
					break;
				case 7:
					resId = R.drawable.ms_clss_digital_7;
					break;
				case 8:
					resId = R.drawable.ms_clss_digital_8;
					break;
				case 9:
					resId = R.drawable.ms_clss_digital_9;
					break;
				}
				onesImage.setBackgroundResource(resId);
			}
		} else {
			levelLayout.setVisibility(View.GONE);
		}
		
		okLayout = (LinearLayout) findViewById(R.id.control_customize_dialog_button_ok_layout);
		cancelLayout = (LinearLayout) findViewById(R.id.control_customize_dialog_button_cancel_layout);

		// The current sound is stopped first so that sound 36 does not play over it.
		SoundManager.getInstance().stopSound();
		SoundManager.getInstance().playSound(36);

	}

	/**
	 * Only the OK and cancel layouts are handled. OK logs event 67 and opens ShareUsActivity;
	 * cancel logs event 68. Both then finish.
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.control_customize_dialog_button_ok_layout:
			EventTracker.trackEvent(67);
			Intent intent = new Intent(this, ShareUsActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.control_customize_dialog_button_cancel_layout:
			EventTracker.trackEvent(68);
			finish();
			break;

		}
	}


}
