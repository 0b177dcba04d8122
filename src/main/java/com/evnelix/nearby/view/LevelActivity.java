/*
 * Shows the user's level screen from three string extras: level, current experience and the
 * experience needed for the next level. onCreate draws the level as a badge of up to two digit
 * images over a background picked by level range, sets a greeting-limit text, and fills a progress
 * bar with the experience percentage. onClick handles the back button and two entry rows, one that
 * opens a help page and one that opens the share screen; both rows log an event first.
 */
package com.evnelix.nearby.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.more.view.ShareUsActivity;
import com.evnelix.view.BaseActivity;

/**
 * 用户等级
 */
public class LevelActivity extends BaseActivity implements OnClickListener {
	private Button backButton;
	private ProgressBar levelProgressBar;// 经验值进度条
	private TextView nextExperienceText;// 下一级经验值
	private TextView experienceText;//经验值
	private ImageView levelIconTens;//等级图标（几十）
	private ImageView levelIconOnes;//等级图标  (几）
	private String userLevel = "";
	private String experience = "";
	private String nextExperience = "";
	private RelativeLayout upgradeLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout userLevelLayout;
	private TextView levelDescText;//等级描述文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_level);
		// The three values come only from the launching intent; the key for the next-level value
		// is all lower case, so a caller must send "nextexperience" exactly.
		Intent intent = getIntent();
		userLevel = intent.getStringExtra("userLevel");
		experience = intent.getStringExtra("experience");
		nextExperience = intent.getStringExtra("nextexperience");
		experienceText = (TextView) findViewById(R.id.tv_num1);
		nextExperienceText = (TextView) findViewById(R.id.tv_num2);
		levelProgressBar = (ProgressBar) findViewById(R.id.level_pro_bar);
		backButton = (Button) findViewById(R.id.leftButton);
		upgradeLayout = (RelativeLayout) findViewById(R.id.upgrade_layout);
		shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
		userLevelLayout = (RelativeLayout) findViewById(R.id.user_level);
		levelIconTens = (ImageView) findViewById(R.id.iv_user_level1);
		levelIconOnes = (ImageView) findViewById(R.id.iv_user_level2);
		levelDescText = (TextView) findViewById(R.id.txt);
		// One listener serves all three views, and onClick tells them apart by view id.
		backButton.setOnClickListener(this);
		upgradeLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		experienceText.setText(experience);
		nextExperienceText.setText(nextExperience);
		/**显示等级描述信息*/
		if (!ConstellationUtils.isBlank(userLevel)) {
			// level is a Long; the comparisons below unbox it to a primitive before comparing.
			Long level=ConstellationUtils.parseLongOrZero(userLevel);
			// Level 1 allows 5 greetings a day and level 2 or more allows 20; for level 0 the text
			// is left as the layout sets it.
			if (level==1) {
				levelDescText.setText("每日可向5人打招呼");
			} else if (level>=2) {
				levelDescText.setText("每日可向20人打招呼");
			}
			int levelicon = 0;
			// Only the two lowest decimal digits are drawn; for example 23 gives ones 3 and tens
			// 2, and 105 gives ones 5 and tens 0.
			int strLevel = (int) (level % 10);
			int strLevel1 = (int) (level / 10 % 10);
			// Both digits zero, as for level 0 or 100, hides the whole badge.
			if (strLevel1 == 0 && strLevel == 0) {
				userLevelLayout.setVisibility(View.GONE);
			} else {
				userLevelLayout.setVisibility(View.VISIBLE);
				levelIconTens.setVisibility(View.VISIBLE);
				levelIconOnes.setVisibility(View.VISIBLE);
				// A tens digit of 0 hides its image, so a one-digit level shows a single number.
				switch (strLevel1) {
				case 0:
					levelicon = R.drawable.ms_level_big_0;
					levelIconTens.setVisibility(View.GONE);
					break;
				case 1:
					levelicon = R.drawable.ms_level_big_1;
					break;
				case 2:
					levelicon = R.drawable.ms_level_big_2;
					break;
				case 3:
					levelicon = R.drawable.ms_level_big_3;
					break;
				case 4:
					levelicon = R.drawable.ms_level_big_4;
					break;
				case 5:
					levelicon = R.drawable.ms_level_big_5;
					break;
				case 6:
					levelicon = R.drawable.ms_level_big_6;
					break;
				case 7:
					levelicon = R.drawable.ms_level_big_7;
					break;
				case 8:
					levelicon = R.drawable.ms_level_big_8;
					break;
				case 9:
					levelicon = R.drawable.ms_level_big_9;
					break;
				default:
					break;
				}
				levelIconTens.setBackgroundResource(levelicon);
				// The ones image is always set, including for 0, so level 20 shows "2" then "0".
				switch (strLevel) {
				case 0:
					levelicon = R.drawable.ms_level_big_0;
					break;
				case 1:
					levelicon = R.drawable.ms_level_big_1;
					break;
				case 2:
					levelicon = R.drawable.ms_level_big_2;
					break;
				case 3:
					levelicon = R.drawable.ms_level_big_3;
					break;
				case 4:
					levelicon = R.drawable.ms_level_big_4;
					break;
				case 5:
					levelicon = R.drawable.ms_level_big_5;
					break;
				case 6:
					levelicon = R.drawable.ms_level_big_6;
					break;
				case 7:
					levelicon = R.drawable.ms_level_big_7;
					break;
				case 8:
					levelicon = R.drawable.ms_level_big_8;
					break;
				case 9:
					levelicon = R.drawable.ms_level_big_9;
					break;
				default:
					break;
				}
				levelIconOnes.setBackgroundResource(levelicon);
			}
			if (level>=1&&level<=9) {
				levelIconTens.setVisibility(View.GONE);
			}
			// Badge background tiers are 1–3, 4–9 and 10–99; for 100 or more none of these
			// branches sets a background.
			if (level >= 1 && level < 4) {
				userLevelLayout
						.setBackgroundResource(R.drawable.ms_level_big_icon1);
			} else if (level >= 4 && level < 10) {
				userLevelLayout
						.setBackgroundResource(R.drawable.ms_level_big_icon2);
			} else if (level >= 10 && level < 100) {
				userLevelLayout
						.setBackgroundResource(R.drawable.ms_level_big_icon3);
			}
		} else {
			// With a blank level, both digit images are cleared, and the badge visibility is left
			// as the layout sets it.
			levelIconOnes.setBackgroundResource(0);
			levelIconTens.setBackgroundResource(0);
		}
		//计算经验进度
		int experience_ = ConstellationUtils.safeParseInt(experience);
		int nextExperience_ = ConstellationUtils
				.safeParseInt(nextExperience);
		int levelScale = 0;
		if (nextExperience_ != 0) {
			// The percentage is rounded up, for example 37 of 120 gives 3700 / 120 = 30 with
			// remainder 100, so 31. It is capped at 100, and a next value of 0 skips the division
			// and leaves the bar at 0.
			levelScale = experience_ * 100 / nextExperience_;
			if (experience_ * 100 % nextExperience_ > 0) {
				levelScale += 1;
			}
			if (levelScale > 100) {
				levelScale = 100;
			}
		}
		levelProgressBar.setProgress(levelScale);
		levelProgressBar
				.setBackgroundResource(R.drawable.ms_persona_rating_progress_bar2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.upgrade_layout:
			EventTracker.trackEvent(59);
			ActivityLauncher.openSetHelp(this, "express", null, null);
			break;
		case R.id.share_layout:
			EventTracker.trackEvent(60);
			Intent intent = new Intent(this, ShareUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
