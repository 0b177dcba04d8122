/*
 * Edits the current user's message, sound and vibration settings. The UserSet is loaded from
 * UserSetDao for the current user id in onCreate and again on every resume, with a new UserSet
 * used when none is stored, and refreshSwitches copies it into four checkboxes. Tapping a row, not
 * the checkbox, flips that checkbox and its field. The object is then saved locally, given to
 * SipMessageHandler and handed to a new EventDispatcher, whose settingListener sends it through
 * UserSettingsRequest. The mute-period row instead opens SetMuteActivity with request code 1.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.model.dao.UserSetDao;
import com.evnelix.model.entity.UserSet;
import com.evnelix.model.net.entry.UserSettingsRequest;
import com.evnelix.view.BaseActivity;

public class SystemSettingsActivity extends BaseActivity {

	/**
	 * Shared by all row handlers; each toggle changes this one object before it is saved and sent.
	 */
	private UserSet userSet;
	private RelativeLayout receiveMessageLayout;
	private CheckBox receiveMessageCheckBox;
	private RelativeLayout receiveNoMessageLayout;
	private CheckBox receiveNoMessageCheckBox;
	private RelativeLayout systemSoundLayout ;
	private CheckBox systemSoundCheckBox ;
	private RelativeLayout shakeLayout ;
	private CheckBox shakeCheckBox ;
	private RelativeLayout soundOfLayout;
	private Button leftButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetActivityBackBound(null);
		userSet = (UserSet) getIntent().getSerializableExtra("userSet");
		setContentView(R.layout.layout_system_set);
		receiveMessageLayout = (RelativeLayout) this.findViewById(R.id.receive_message_layout);
		receiveMessageCheckBox = (CheckBox) this.findViewById(R.id.receive_message_checkbox);

		receiveNoMessageLayout = (RelativeLayout) this.findViewById(R.id.receive_message_nomessage_layout);
		receiveNoMessageCheckBox = (CheckBox) this.findViewById(R.id.receive_message_nomessage_checkbox);

		systemSoundLayout = (RelativeLayout) this.findViewById(R.id.use_system_sound_layout);
		systemSoundCheckBox = (CheckBox) this.findViewById(R.id.use_system_sound_checkbox);

		shakeLayout = (RelativeLayout) this.findViewById(R.id.set_shake_layout);
		shakeCheckBox = (CheckBox) this.findViewById(R.id.set_shake_checkbox);

		soundOfLayout= (RelativeLayout) this.findViewById(R.id.use_sound_of_layout);
		leftButton = (Button) this.findViewById(R.id.button_left);	

		userSet = UserSetDao.loadSettings(ApplicationBase.userInfo.getUserid());
		if(userSet == null)
			userSet = new UserSet();															            
		refreshSwitches(userSet);

		receiveMessageLayout.setOnClickListener(itemClickListener);
		receiveNoMessageLayout.setOnClickListener(itemClickListener);
		systemSoundLayout.setOnClickListener(itemClickListener);
		shakeLayout.setOnClickListener(itemClickListener);
		soundOfLayout.setOnClickListener(itemClickListener);
		leftButton.setOnClickListener(itemClickListener);
		setResultListener(emptyListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume picks up settings stored while this screen was hidden, such as after
		// SetMuteActivity returns; no unsaved toggle is lost, because each toggle is saved at
		// once.
		userSet = UserSetDao.loadSettings(ApplicationBase.userInfo.getUserid());
		if(userSet == null)
			userSet = new UserSet();
		refreshSwitches(userSet);
	}
	
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_left:
				finish();
				break;
			 
			//接收消息
			case R.id.receive_message_layout:
				
				// The current checkbox state picks the new value: checked becomes 0 and unchecked
				// becomes 1, so the checkbox and the field stay in step.
				if(receiveMessageCheckBox.isChecked()){
					receiveMessageCheckBox.setChecked(false);
					userSet.m_receive_message = 0;
				}else{
					receiveMessageCheckBox.setChecked(true);
					userSet.m_receive_message = 1;
				}
				
				// Order per tap: the local store first, then the copy held by SipMessageHandler,
				// then the server request on a new dispatcher.
				UserSetDao.saveSettings(userSet);
				SipMessageHandler.getInstance().setUserSet(userSet);
				EventDispatcher dispatcher = new EventDispatcher();
				dispatcher.attachLogicListener(settingListener);
				dispatcher.queueLogicEvent(new EventArgs(userSet));
				dispatcher.startLogicThread();
				break;
				
			//非消息通知
			case R.id.receive_message_nomessage_layout:
				
				if(receiveNoMessageCheckBox.isChecked()){
					receiveNoMessageCheckBox.setChecked(false);
					userSet.m_receive_message_nomessage = 0;
				}else{
					receiveNoMessageCheckBox.setChecked(true);
					userSet.m_receive_message_nomessage = 1;
				}
				
				UserSetDao.saveSettings(userSet);
				SipMessageHandler.getInstance().setUserSet(userSet);
				EventDispatcher dispatcher1 = new EventDispatcher();
				dispatcher1.attachLogicListener(settingListener);
				dispatcher1.queueLogicEvent(new EventArgs(userSet));
				dispatcher1.startLogicThread();
				break;
				
			//使用系统声音
			case R.id.use_system_sound_layout:
				
				if(systemSoundCheckBox.isChecked()){
					systemSoundCheckBox.setChecked(false);
					// This field is inverted: a checked box stores 0 and an unchecked box stores
					// 1, matching the test in refreshSwitches.
					userSet.m_system_sound = 1;
				}else{
					systemSoundCheckBox.setChecked(true);
					userSet.m_system_sound = 0;
				}
				
				UserSetDao.saveSettings(userSet);
				SipMessageHandler.getInstance().setUserSet(userSet);
				EventDispatcher dispatcher2 = new EventDispatcher();
				dispatcher2.attachLogicListener(settingListener);
				dispatcher2.queueLogicEvent(new EventArgs(userSet));
				dispatcher2.startLogicThread();
				break;
			//震动
			case R.id.set_shake_layout:
				if(shakeCheckBox.isChecked()){
					shakeCheckBox.setChecked(false);
					userSet.m_shake = 0;
					// Vibration is also written to the boolean preference "set2VibratorMode",
					// alongside m_shake.
					SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("set2VibratorMode", false);
				}else{
					shakeCheckBox.setChecked(true);
					userSet.m_shake = 1;
					SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("set2VibratorMode", true);
				}
				
				UserSetDao.saveSettings(userSet);
				SipMessageHandler.getInstance().setUserSet(userSet);
				EventDispatcher dispatcher3 = new EventDispatcher();
				dispatcher3.attachLogicListener(settingListener);
				dispatcher3.queueLogicEvent(new EventArgs(userSet));
				dispatcher3.startLogicThread();
				break;
				
			//设置静音时段
			case R.id.use_sound_of_layout:
				Intent intent = new Intent(SystemSettingsActivity.this,SetMuteActivity.class);
				startActivityForResult(intent,1);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets each checkbox from its field: 1 checks the two message rows and the vibration row,
	 * while 0 checks the system sound row. Both callers pass the userSet field, so reading the
	 * last two values from the field matches the parameter.
	 */
	private void refreshSwitches(UserSet userinfo){
		if (1 == (userinfo.m_receive_message)) {
			receiveMessageCheckBox.setChecked(true);									
        }else
        	receiveMessageCheckBox.setChecked(false);	
		
		if (1 == (userinfo.m_receive_message_nomessage)) {
			receiveNoMessageCheckBox.setChecked(true);									
        }else
        	receiveNoMessageCheckBox.setChecked(false);	
		
		if (userSet.m_system_sound == 0) {
			systemSoundCheckBox.setChecked(true);									
        }else
        	systemSoundCheckBox.setChecked(false);	
		
		if (1 == (userSet.m_shake)) {
			shakeCheckBox.setChecked(true);									
        }else
        	shakeCheckBox.setChecked(false);	
	}
	
	/**
	 * Does nothing; onCreate registers it as the result listener.
	 */
	EventCallback emptyListener = new EventCallback() {
		@Override
		public void onEvent(EventArgs eventObject) {		
		}		
	};
	
	/**
	 * 设置用户设置信息
	 */
	EventCallback settingListener = new EventCallback() {
		@Override
		public void onEvent(EventArgs eventObject) {		
			// The request is made only when the event's async flag is false, and it sends the
			// UserSet carried by the event.
			if(!eventObject.async){
				boolean saveUserResult = (Boolean)UserSettingsRequest.saveUserSet((UserSet)eventObject.getSender()).getSender();
			}
		}		
	};

}
