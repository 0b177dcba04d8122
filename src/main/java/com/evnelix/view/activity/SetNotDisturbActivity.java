/*
 * Edits the do-not-disturb settings: on/off, scope (1 everyone, 0 strangers), and start and end
 * times. onCreate loads the stored settings for the logged-in user into four edit fields. The
 * click handlers and time pickers change only those fields and the views. On save, return or back,
 * the fields are written to UserSetDao, copied into userSet and handed to SipMessageHandler. When
 * a network save runs, saveSettings queues userSet on a background dispatcher. eventListener sends
 * it to the server with retries and passes the reply's "content" to handler16, which stores the
 * settings again and broadcasts the change.
 */
package com.evnelix.view.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evnelix.R;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.UserSet;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.entry.UserSettingsRequest;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SetNotDisturbActivity extends BaseActivity{

	/**
	 * 声音checkBox
	 */
	private CheckBox soundCheckBox;
	/**
	 * 开始时间textView
	 */
	private TextView startTimeText;
	/**
	 * 结束时间textView
	 */
	private TextView endTimeText;
	/**
	 * 开始时间选择layout
	 */
	private RelativeLayout soundTimeLayout;
	/**
	 * 结束时间选择layout
	 */
	private RelativeLayout timeLayout;
	/**
	 * 免打扰开关layout
	 */
	private RelativeLayout receiveSoundLayout;
	
	/**
	 * 免打扰对象，适用范围layout
	 */
	private RelativeLayout objectLayout;
	/**
	 * Rebuilt each time the scope row is tapped.
	 */
	MenuDialog menuDialog;
	/**
	 * 免打扰对象文本
	 */
	TextView objectText;
	/**
	 * 关闭button
	 */
	private Button returnButton;
	
	/**
	 * Handled together with the return button: both store the settings and close the page.
	 */
	private Button saveButton;
	/**
	 * 时间选择对话框
	 */
	private TimePickerDialog timePickerDialog;
	/**
	 * 声音打开文本框
	 */
	private TextView soundText;
	/**
	 * 声音打开文本框layout
	 */
	private RelativeLayout soundTextLayout;
	/**
	 * 日历引用
	 */
	private Calendar calendar;
	/**
	 * 开始时间
	 */
	private String startTime = "22:00";
	/**
	 * 结束时间
	 */
	private String endTime = "08:00";
	
	/**
	 * The settings object being edited. saveSettings, the save and return buttons and the back key
	 * all copy the four edit fields into it before it is stored or sent.
	 */
	UserSet userSet;
	private int  disturbEnabled;// 是否开启免打扰设置  1开启  0关闭
	int  disturbScope=0;// 免打扰对象  范围  1:所有人   0:陌生人 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_not_disturb);
		SetActivityBackBound(null);
		userSet=(UserSet) getIntent().getSerializableExtra("userSet");
		saveButton=(Button) findViewById(R.id.button_right_save);
		timeLayout = (RelativeLayout) findViewById(R.id.use_not_disturb_of_layout_time);
		soundTimeLayout = (RelativeLayout) findViewById(R.id.use_not_disturb_sound_layout_time);
		receiveSoundLayout = (RelativeLayout) findViewById(R.id.receive_not_disturb_sound_layout);
		returnButton = (Button) findViewById(R.id.view_not_disturb_button_return);
		soundTextLayout = (RelativeLayout) findViewById(R.id.not_disturb_sound_rel_text);
		soundCheckBox = (CheckBox) findViewById(R.id.receive_not_disturb_sound_checkbox);
		startTimeText = (TextView) findViewById(R.id.not_disturb_time_start_text);
		endTimeText = (TextView) findViewById(R.id.not_disturb_time_end_text);
		objectText =  (TextView) findViewById(R.id.tv_object);
		soundText = (TextView) findViewById(R.id.not_disturb_sound_text);
		calendar = Calendar.getInstance();
		
		
		// Stored settings for the logged-in user replace the "userSet" extra read above. A fresh
		// UserSet is used when nothing is stored.
		userSet=UserSetDao.loadSettings(ApplicationBase.userInfo.getUserid());
		if(userSet == null){
			userSet=new UserSet();
		}
		objectLayout =  (RelativeLayout) findViewById(R.id.rl_object_layout);
		
		UserSet settings = userSet;
		disturbEnabled=settings.Not_Disturb_Start_Boolean;
		
		// The stored times and scope are loaded whether or not the setting is on, so turning it on
		// keeps them.
		if(!ConstellationUtils.isBlank(settings.m_not_disturb_start)){
			startTime = settings.m_not_disturb_start;
		}
		if(!ConstellationUtils.isBlank(settings.m_not_disturb_end)){
			endTime = settings.m_not_disturb_end;
		}
		
		startTimeText.setText(startTime);
		endTimeText.setText(endTime);
		disturbScope=settings.m_not_disturb_all;
		// Only the value 1 is shown as everyone; any other stored value is shown as strangers.
		if(1==disturbScope){
			objectText.setText("所有人");	
		}else{
			objectText.setText("陌生人");
		}
		// When the feature is on, the time rows are shown and the plain sound text is hidden; when
		// off, the reverse.
		if(1 == settings.Not_Disturb_Start_Boolean){
			soundCheckBox.setChecked(true);
			soundText.setVisibility(View.GONE);
			soundTextLayout.setVisibility(View.VISIBLE);
			
		}else{
			soundCheckBox.setChecked(false);
			soundText.setVisibility(View.VISIBLE);
			soundTextLayout.setVisibility(View.GONE);
		}
		receiveSoundLayout.setOnClickListener(clickListener);
		soundTimeLayout.setOnClickListener(clickListener);
		timeLayout.setOnClickListener(clickListener);
		returnButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		objectLayout.setOnClickListener(clickListener);
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.receive_not_disturb_sound_layout://免打扰开关layout
				// Flips the flag and the checkbox together. The scope row is shown only while the
				// feature is on.
				if(soundCheckBox.isChecked()){
					disturbEnabled=0;
					soundCheckBox.setChecked(false);
					soundText.setVisibility(View.VISIBLE);
					soundTextLayout.setVisibility(View.GONE);
					objectLayout.setVisibility(View.GONE);
				}else{
					disturbEnabled=1;
					soundCheckBox.setChecked(true);
					soundText.setVisibility(View.GONE);
					soundTextLayout.setVisibility(View.VISIBLE);
					objectLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Save and return share one path: both write locally and close the page, with or
			// without a network save.
			case R.id.button_right_save:
			case R.id.view_not_disturb_button_return:// 下半区的关闭提交按钮
				
				// Without a network the settings are only stored locally before the page closes.
				if(!NetworkUtils.isConnected(true)){
					DialogUtil.showToast(SetNotDisturbActivity.this, null, "网络异常，请检查网络", 0);
					}else{
				// Starts the background save first; below, the same values are written locally and
				// handed to SipMessageHandler, so local state changes even if the server call fails.
				saveSettings(disturbEnabled,disturbScope,startTime,endTime);
					}
				UserSetDao.updateDisturbSettings(disturbEnabled,disturbScope,startTime,endTime);
				userSet.Not_Disturb_Start_Boolean=disturbEnabled;
				userSet.m_not_disturb_all=disturbScope;
				userSet.m_not_disturb_start=startTime;
				userSet.m_not_disturb_end=endTime;
				SipMessageHandler.getInstance().setUserSet(userSet);
				// The two ints are added before concatenation. So on=1, scope=0, "22:00" and
				// "08:00" log as "122:0008:00".
				AppLogs.logWarnWithTag("zhangsan",disturbEnabled+disturbScope+startTime+endTime);
				finish();
				break;
			case R.id.rl_object_layout:// 免打扰范围选择
						// Menu ids differ from stored values: item 1 (everyone) stores scope 1,
						// and item 2 (strangers) stores scope 0.
						menuDialog = new MenuDialog(SetNotDisturbActivity.this);
						List<DialogMenuItem> list = new ArrayList<DialogMenuItem>();
						DialogMenuItem		menuItem = new DialogMenuItem(1,"所有人");
						DialogMenuItem		menuItem1 = new DialogMenuItem(2,"陌生人");
						list.add(menuItem);
						list.add(menuItem1);
						menuDialog.setItems(list);
						menuDialog.setTitle("选择免打扰对象");
						menuDialog.setItemListener(new MenuDialog.ItemSelectListener() {
								@Override
								public void onItemSelected(int menuId,MenuDialog mSettingDialog) {
									
									switch (menuId) {
									case 1://所有人
										disturbScope=1;
										// Also written into userSet at once, before any save.
										userSet.m_not_disturb_all=1;
										objectText.setText("所有人");
										break;
									case 2://陌生人
										disturbScope=0;
										userSet.m_not_disturb_all=0;
										objectText.setText("陌生人");
										break;
									default:
										break;
									}
								}
							});
							menuDialog.show();
					break;
			case R.id.use_not_disturb_of_layout_time://结束时间布局
				// Reads the shown "HH:mm" end time back from its text view. safeParseInt turns
				// each part into the picker's starting hour and minute.
				String[] endTimeArrayTmp = ((String) endTimeText.getText()).split(":");
				calendar.setTimeInMillis(System.currentTimeMillis());
				 //设置此日历的时间字段。
				calendar.set(Calendar.HOUR_OF_DAY, ConstellationUtils.safeParseInt(endTimeArrayTmp[0]));
				calendar.set(Calendar.MINUTE, ConstellationUtils.safeParseInt(endTimeArrayTmp[1]));
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// h and m are read back after the calendar was set to today at that time, with
				// seconds and milliseconds cleared.
				int h = calendar.get(Calendar.HOUR_OF_DAY);
				int m = calendar.get(Calendar.MINUTE);
				// Opens a 24-hour picker. The chosen time lives only in endTime and the text view
				// until a save.
				timePickerDialog = new TimePickerDialog(SetNotDisturbActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
								// Pads hour and minute to two digits. For example, 7:05 becomes
								// "07:05", 9:40 becomes "09:40", and 22:30 stays "22:30".
								if (minute < 10) {
									if (hourOfDay >= 10) {
										endTime = hourOfDay + ":0" + minute;
										endTimeText.setText(endTime);
									} else {
										endTime = "0" + hourOfDay + ":0" + minute;
										endTimeText.setText(endTime);
									}
								} else {
									if (hourOfDay >= 10) {
										endTime = hourOfDay + ":" + minute;
										endTimeText.setText(endTime);
									} else {
										endTime = "0" + hourOfDay + ":" + minute;
										endTimeText.setText(endTime);
									}
								}
							}
						}, h, m, true);
				 //点击对话框外部时不取消
				timePickerDialog.setCanceledOnTouchOutside(false);
				timePickerDialog.show();
				
				break;
			case R.id.use_not_disturb_sound_layout_time: //开始时间布局
			    //24小时制
					String[] startTimeTmp = ((String) startTimeText.getText()).split(":");
					// Same parse-and-pick steps as the end time, but feeding startTime and its
					// text view.
					calendar.setTimeInMillis(System.currentTimeMillis());
					 //设置此日历的时间字段。
					calendar.set(Calendar.HOUR_OF_DAY, ConstellationUtils.safeParseInt(startTimeTmp[0]));
					calendar.set(Calendar.MINUTE, ConstellationUtils.safeParseInt(startTimeTmp[1]));
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					int h1 = calendar.get(Calendar.HOUR_OF_DAY);
					int m1 = calendar.get(Calendar.MINUTE);
					timePickerDialog = new TimePickerDialog(SetNotDisturbActivity.this,
							new TimePickerDialog.OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
									// Same padding as the end time: 0:00 gives "00:00".
									if (minute < 10) {
										if (hourOfDay >= 10) {
											startTime = hourOfDay + ":0" + minute;
											startTimeText.setText(startTime);
										} else {
											startTime = "0" + hourOfDay + ":0" + minute;
											startTimeText.setText(startTime);
										}
									} else {
										if (hourOfDay >= 10) {
											startTime = hourOfDay + ":" + minute;
											startTimeText.setText(startTime);
										} else {
											startTime = "0" + hourOfDay + ":" + minute;
											startTimeText.setText(startTime);
										}
									}
								}
							}, h1, m1, true);
					 //点击对话框外部时不取消
					timePickerDialog.setCanceledOnTouchOutside(false);
					timePickerDialog.show();
			break;
			}
		}
	};

	/**
	 * 存储免打扰设置
	 * @param muteBoolean 开启：1；关闭：0
	 * 
	 * @param allnot_disturb  免打扰范围  所有人：1 陌生人：0
	 * @param sound_of_start  开始时间
	 * @param sound_of_end 结束时间
	 */
	private void saveSettings(int muteBoolean,int allnot_disturb,
			String sound_of_start, String sound_of_end) {
		// Copies the four values into userSet and queues that object on a new EventDispatcher with
		// eventListener attached. Each call builds its own dispatcher, so two calls start two
		// saves.
		userSet.Not_Disturb_Start_Boolean = muteBoolean;
		userSet.m_not_disturb_all=allnot_disturb;
		userSet.m_not_disturb_start=sound_of_start;
		userSet.m_not_disturb_end=sound_of_end;
		EventDispatcher delegateAgent = new EventDispatcher();							
		delegateAgent.attachLogicListener(eventListener);							
		delegateAgent.queueLogicEvent(new EventArgs(userSet));							
		delegateAgent.startLogicThread();
	}

	/**
	 * 保存设置，失败时最多重试两次
	 */
	EventCallback eventListener = new EventCallback() {
		// Counts retries for the whole callback instance, which every dispatcher of this activity
		// shares. It is never reset, so once two retries have been used in total, later failed
		// saves are not retried.
		int retryCount=0;
		@Override
		public void onEvent(EventArgs eventObject) {
			// Only events not flagged async are handled. The UserSet to save is read back from the
			// event's sender.
			if (!eventObject.async) {
				boolean b;
				try {
				EventArgs loginEventArgs=UserSettingsRequest.saveUserSet((UserSet) eventObject.getSender());
				// The reply's sender is the success flag. A success on any attempt sends that
				// reply on. A third attempt is sent whatever its outcome, while a failure with no
				// retry left sends nothing. Example: three failures make three requests, and the
				// last reply is sent.
				b=(Boolean)loginEventArgs.getSender();
				if(b){
					sendResultMessage(loginEventArgs);
				}else{
					if (retryCount<2) {
						retryCount++;
						EventArgs loginEventArgs1=UserSettingsRequest.saveUserSet((UserSet) eventObject.getSender());
						b=(Boolean)loginEventArgs1.getSender();
						if(b){
							sendResultMessage(loginEventArgs1);
						}else{
							if (retryCount<2) {
								retryCount++;	
								EventArgs loginEventArgs2=UserSettingsRequest.saveUserSet((UserSet) eventObject.getSender());
								sendResultMessage(loginEventArgs2);
							}
						}
					}
				}
				} catch (Exception e) {
					// Any exception, such as a failed cast on the reply, is logged and ends this
					// save without a message.
					AppLogs.logException(e);
				}
			}
		}

		private void sendResultMessage(EventArgs loginEventArgs) {
			// Takes the "content" string from the JSON reply, or null when absent, and delivers it
			// to handler16 as a what=3 message.
			String message=(String)loginEventArgs.getArgs();
			String err = JsonHelper.optString(JsonHelper.parseObject(message), "content", null);
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = err;
			handler16.sendMessage(msg);
		}
	};
	/**
	 * Created along with the activity, so it handles results on the thread that built the
	 * activity.
	 */
	Handler handler16 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// Non-blank content is acted on in two steps. The settings are stored locally
				// again, and a broadcast carrying type 5 and the on/off flag announces the change.
				if (!ConstellationUtils.isBlank((String)msg.obj)) {	
					UserSetDao.updateDisturbSettings(disturbEnabled,disturbScope,startTime,endTime);
					Intent intent = new Intent("com.evnelix.setting.disturb.action");
					intent.putExtra("type", 5);
					intent.putExtra("isopen", disturbEnabled);
					ApplicationBase.instance.sendBroadcast(intent);
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press, not an auto-repeat, the settings are saved without the network
		// check the buttons make. saveSettings runs both before and after the local write, so two
		// background saves start.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)// 点击回退键
		{
				saveSettings(disturbEnabled,disturbScope,startTime,endTime);
				UserSetDao.updateDisturbSettings(disturbEnabled,disturbScope,startTime,endTime);
				saveSettings(disturbEnabled,disturbScope,startTime,endTime);
				userSet.Not_Disturb_Start_Boolean=disturbEnabled;
				userSet.m_not_disturb_all=disturbScope;
				userSet.m_not_disturb_start=startTime;
				userSet.m_not_disturb_end=endTime;
				SipMessageHandler.getInstance().setUserSet(userSet);
				finish();
		} else {
			return super.onKeyDown(keyCode, event);

		}
		// Returns false after finish, reporting the key as not consumed. Other keys get the
		// default handling.
		return false;

	}
}
