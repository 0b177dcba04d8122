/*
 * Screen where the user switches a received-message sound period on or off and picks its start and
 * end times. onCreate loads the saved UserSet for the "userid" held in shared preferences, fills
 * the views and wires every clickable view to one listener. The fields soundState, startTime and
 * endTime are shared by that listener and its time-picker callbacks. Each toggle or time pick
 * writes all three at once through UserSetDao.updateSoundSettings.
 */
package com.evnelix.view.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.UserSet;
import com.evnelix.view.BaseActivity;

import java.util.Calendar;

/**
 * 收到免打扰声音页面
 * 
 * */
public class SetMuteActivity extends BaseActivity {
	private Button backButton;
	private CheckBox soundCheckBox;// 用于判断是否开启或是否设置收到消息声音
	/**
	 * Holds 1 when the period is on and 0 when off; it stays 0 if no settings load, and every save
	 * writes this value.
	 */
	private int soundState;// 也是用于判断是否开启或是否设置收到消息声音
	private RelativeLayout soundLayout;// 设置收到消息声音
	private RelativeLayout timeLayout;// 设置收到消息声音的时段
	private TextView startTimeText;// 设置声音开始时间
	private TextView endTimeText;// 设置声音结束时间
	/**
	 * These defaults are kept, and saved later, whenever no stored time replaces them.
	 */
	private String startTime = "22:00";// 接收声音的开始时间
	private String endTime = "8:00";// 接收声音的结束时间
	private Calendar calendar;// 用于时间控件的显示
	private TimePickerDialog timePickerDialog;// 选择时间控件
	private UserSet userSet;// 保存的数值

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_mute_layout);

		SetActivityBackBound(null);

		soundCheckBox = (CheckBox) findViewById(R.id.receive_mute_sound_checkbox);
		soundLayout = (RelativeLayout) findViewById(R.id.receive_mute_sound_layout);
		backButton = (Button) findViewById(R.id.view_mute_button_return);

		timeLayout = (RelativeLayout) findViewById(R.id.mute_sound_rel_text);

		startTimeText = (TextView) findViewById(R.id.mute_sound_time_start_text);
		endTimeText = (TextView) findViewById(R.id.mute_sound_time_end_text);

		calendar = Calendar.getInstance();

		// When nothing is found for this user, userSet is null and the block below is skipped, so
		// the text views keep their layout text and soundState stays 0.
		userSet = UserSetDao.loadSettings(SharePreferenceHelp
				.getInstance(ApplicationBase.instance).getStringValue("userid"));

		if (userSet != null) {
			soundState = userSet.Sound_Of_Start_Boolean;
			// The stored times are loaded whether or not the period is on, so turning it on keeps them.
			if (!ConstellationUtils.isBlank(userSet.m_sound_of_start)) {
				startTime = userSet.m_sound_of_start;
			}
			if (!ConstellationUtils.isBlank(userSet.m_sound_of_end)) {
				endTime = userSet.m_sound_of_end;
			}

			// 设置默认时间
			startTimeText.setText(startTime);
			endTimeText.setText(endTime);
			if (1 == userSet.Sound_Of_Start_Boolean) {
				soundCheckBox.setChecked(true);
				timeLayout.setVisibility(View.VISIBLE);
			} else {
				// 当checkbox不为选中状态时设置收到语音时间区域不显示
				soundCheckBox.setChecked(false);
				timeLayout.setVisibility(View.GONE);
			}
		}

		// 设置收到消息声音
		soundLayout.setOnClickListener(clickListener);

		// 设置时间的开始时间
		startTimeText.setOnClickListener(clickListener);

		// 设置时间的结束时间
		endTimeText.setOnClickListener(clickListener);

		// 返回键设置
		backButton.setOnClickListener(clickListener);

	}

	/**
	 * One listener for all four views, dispatched by view id; each branch that changes a value
	 * saves at once, so leaving the screen needs no separate save.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_mute_button_return:// 返回键，退出
				finish();
				break;
			case R.id.receive_mute_sound_layout:// 切换是否开启收到声音时段
				// The row click, not the checkbox, drives the toggle: it flips the box, shows or
				// hides the time row and copies the new state into soundState before saving.
				if (soundCheckBox.isChecked()) {
					soundCheckBox.setChecked(false);
					timeLayout.setVisibility(View.GONE);
					soundState = 0;
				} else {
					soundCheckBox.setChecked(true);
					timeLayout.setVisibility(View.VISIBLE);
					soundState = 1;
				}
				UserSetDao.updateSoundSettings(soundState, startTime, endTime);
				break;

			case R.id.mute_sound_time_start_text:
				// The picker opens at the current hour with minute 0, in 24-hour mode.
				timePickerDialog = new TimePickerDialog(SetMuteActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// Only minutes are zero-padded: hour 8 and minute 5 give "8:05",
								// hour 22 and minute 30 give "22:30"; hours are never padded,
								// matching the "8:00" default.
								if (minute >= 10) {
									startTime = hourOfDay + ":" + minute;
									startTimeText.setText(startTime);
								} else {
									startTime = hourOfDay + ":0" + minute;
									startTimeText.setText(startTime);
								}
								// Saves with the current soundState, so picking a time while the
								// period is off stores the time without turning it on.
								UserSetDao.updateSoundSettings(soundState,
										startTime, endTime);
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), 0, true);
				timePickerDialog.show();
				break;
			case R.id.mute_sound_time_end_text:
				// Same as the start branch but writes endTime; the two times are not compared, so
				// an end earlier than the start, such as 22:00 to 8:00, is stored as given.
				timePickerDialog = new TimePickerDialog(SetMuteActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								if (minute >= 10) {
									endTime = hourOfDay + ":" + minute;
									endTimeText.setText(endTime);
								} else {
									endTime = hourOfDay + ":0" + minute;
									endTimeText.setText(endTime);
								}
								UserSetDao.updateSoundSettings(soundState,
										startTime, endTime);
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), 0, true);
				timePickerDialog.show();
				break;
			}
		}
	};

}
