/*
 * Base activity for chat screens. onCreate adds the activity to SipMessageHandler's shared static
 * listener list and onDestroy removes it, so the message callbacks reach only live screens. The
 * callbacks here do nothing, so subclasses override the ones they need. The static
 * ApplicationBase.sessionFlag is shared by every activity that extends this class. onResume and
 * onStop use it to send a single broadcast each time the app as a whole enters or leaves the
 * foreground.
 */
package com.evnelix.chat.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.common.receiver.SipMessageHandler;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.view.BaseFragmentActivity;

import java.util.List;

public class ChatBaseActivity extends BaseFragmentActivity implements SipMessageHandler.MessageListener {

	/**
	 * Filled in onCreate from the "userid" preference; it stays empty until then.
	 */
	protected String currentUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SipMessageHandler.listeners.add(this);

		currentUserId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
	}

	/**
	 * Reads the preference again on every call, so it works without an instance and always follows
	 * the currently stored user id.
	 */
	public static ChatMessageDao getMessageDao() {
		return ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
	}


	@Override
	public void onChatMessage(ChatMessage chatMessage) {
	
	}

	public void onMessageStatusChanged(String fromUserid, String toUserid, String msgID, int status, int msgState) {
		
	}

	@Override
	public void onMessageRead(String msgID) {

	}

	@Override
	protected void onResume() {
		
		// The first resume after the app was in the background sends the broadcast. Later resumes
		// of other activities see the flag already set and skip it.
		if (!ApplicationBase.sessionFlag) {
			ApplicationBase.sessionFlag = true;
			BroadcastSender.sendBackgroundOn(this);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		boolean isBackground = false;
		ActivityManager activityManager = (ActivityManager)getSystemService (Context.ACTIVITY_SERVICE);
		// Only the topmost task is requested. If the list is empty, isBackground stays false and
		// nothing is sent.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if(!runningTaskInfos.isEmpty()){
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			// Another package's activity on top means the user left the app, so the flag is
			// cleared and the next onResume broadcasts again.
			if(!topActivity.getPackageName().equals("com.evnelix")){
				isBackground = true;
			}
		}
		
		if (isBackground) {
			ApplicationBase.sessionFlag = false;
			BroadcastSender.sendBackgroundOff(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate so the static list does not keep a destroyed activity.
		SipMessageHandler.listeners.remove(this);
	}

	@Override
	public final void showToast(int resId) {
		final Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public final void showToast(String msg) {
		final Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
