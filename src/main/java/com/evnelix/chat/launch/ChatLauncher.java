/*
 * Opens the chat screen for an outgoing call to a user, either directly or from a match, using the
 * application context.
 */
package com.evnelix.chat.launch;

import android.content.Context;
import android.content.Intent;

import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.user.model.UserInfo;

/**
 * 
 * NewChatActivity的启动器
 *
 */
public final class ChatLauncher {

	/**
	 * Marks the chat as an outgoing call and passes whether it is video; userInfo must not be
	 * null.
	 */
	public static void startCallChat(final UserInfo userInfo, boolean isvideo) {
		final Context ctx = ApplicationBase.instance;

		String userid = userInfo.getUserid();

		Intent intent = new Intent(ctx, NewChatActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("callout", true);
		intent.putExtra("isvideo", isvideo);

		// The application context is not an activity, so the chat screen needs a new task to
		// start.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ctx.startActivity(intent);
	}

	public static void startMatchChat(final UserInfo userInfo, String type, boolean isvideo) {
		final Context ctx = ApplicationBase.instance;

		String userid = userInfo.getUserid();

		Intent intent = new Intent(ctx, NewChatActivity.class);
		intent.putExtra("userid", userid);
		// Adds the match origin and its type to the same extras the direct call sends.
		intent.putExtra("fromMatch", true);
		intent.putExtra("type", type);
		intent.putExtra("callout", true);
		intent.putExtra("isvideo", isvideo);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ctx.startActivity(intent);
	}

}
