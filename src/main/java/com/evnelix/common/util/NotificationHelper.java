/*
 * Builds and posts Android notifications, mostly with ApplicationBase.instance as context.
 * Progress, call, chat and system push notifications each use a fixed id, so a new one replaces
 * the last of its kind. Per-user pushes take a fresh id from lastNotifyId and record it in
 * notifyIds, where getNotifyId finds it for cancelNotification. Call and chat notifications reuse
 * one static builder, so each overwrites the fields the other set before building.
 */
package com.evnelix.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evnelix.R;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chat.activity.VideoChatActivity;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.view.activity.AppStartViewPager;
import com.evnelix.view.activity.MainTabActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明 通知显示
 */
public final class NotificationHelper {
	/**
	 * Maps a push userId to the id of its latest notification; a newer push for the same user
	 * overwrites the entry.
	 */
	public static Map<String, Integer> notifyIds = new HashMap<String, Integer>();
	/**
	 * Incremented before use, so the first per-user push gets id 1001.
	 */
	public static int lastNotifyId = 1000;

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Returns the configured builder without posting it; the caller builds and notifies, and a tap
	 * fires pendingIntent and dismisses the entry.
	 */
	public static Notification.Builder buildNotification(String notifyTitle,
			String notifyContent, PendingIntent pendingIntent) {
		@SuppressWarnings("deprecation")
		Notification.Builder notification = new Notification.Builder(
				ApplicationBase.instance);
		notification.setSmallIcon(R.drawable.ms_notice_logo);

		notification.setContentTitle(notifyTitle);
		notification.setContentText(notifyContent);
		Bitmap srcBitmap = BitmapFactory.decodeResource(
				ApplicationBase.instance.getResources(),
				R.drawable.ms_logo80);
		notification.setLargeIcon(srcBitmap);
		notification.setContentInfo("");
		notification.setContentIntent(pendingIntent);
		notification.setOngoing(false);
		notification.setAutoCancel(true);
		notification.setLights(0xff0000, 200, 200);

		return notification;
	}

	public static Notification.Builder showProgressNotification(String title,
			String message, int progress) {
		@SuppressWarnings("deprecation")
		Notification.Builder mNotify = new Notification.Builder(ApplicationBase.instance);

		mNotify.setSmallIcon(R.drawable.ms_notice_logo);
		mNotify.setContentTitle(title);// 自定义标题
		mNotify.setContentText(message);// 自定义内容
		Bitmap srcBitmap = BitmapFactory.decodeResource(
				ApplicationBase.instance.getResources(),
				R.drawable.ms_logo80);

		mNotify.setLargeIcon(srcBitmap);// 大图标
		// The percentage goes in the content info text, e.g. progress 42 shows "42%".
		mNotify.setContentInfo(progress + "%");// 显示第2内容
		mNotify.setWhen(System.currentTimeMillis());// 通知时间

		Intent notificationIntent = new Intent(ApplicationBase.instance,
				MainTabActivity.class);
		PendingIntent contentIntent = PendingIntent
				.getActivity(ApplicationBase.instance, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		mNotify.setContentIntent(contentIntent);// 绑定PendingIntent

		mNotify.setOngoing(true);// true，设置他为一个正在进行的通知。安卓消息会认为这是一件正在长期进行的事(如下载，播放音乐等),
		// set不允许用户清除，false可以。
		mNotify.setAutoCancel(false);
		mNotify.setLights(0xff0000, 200, 200);
		NotificationManager mNotificationManager = (NotificationManager) ApplicationBase.instance
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = mNotify.build();
		// Assigning defaults after build replaces any defaults set on the builder, leaving only
		// the default light.
		notification.defaults = Notification.DEFAULT_LIGHTS;// 设置默认led灯
		
		// 添加应用启动图标
		notification.icon = R.drawable.ms_logo40;
		// Every call updates the same progress entry, which stays until cancelNotification(100003)
		// because it is ongoing and not auto-cancelled.
		mNotificationManager.notify(100003, notification);
		return mNotify;
	}
	
	/**
     * 按 NotificationId 删除通知栏
     * 
     * @param id
     *            NotificationId
     */
	public static void cancelNotification(int id) {
		// Failures, such as a null application instance, are printed and ignored.
		try {
			NotificationManager notificationManager = (NotificationManager) ApplicationBase
					.instance.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared by showCallNotification and showChatNotification and created on first use by either;
	 * its settings persist between calls.
	 */
	static Notification.Builder callNotificationBuilder = null;

	/** 当前打电话的通知显示 */
	public static void showCallNotification(String callTime, Bitmap iconId,
			String userid) {
		if (callNotificationBuilder == null) {
			callNotificationBuilder = new Notification.Builder(ApplicationBase.instance);
		}
		callNotificationBuilder.setSmallIcon(R.drawable.ms_notice_logo);
		callNotificationBuilder.setContentTitle("正在嗨聊中..");
		callNotificationBuilder.setTicker("正在嗨聊中..");
		callNotificationBuilder.setContentText(callTime);
		// Without a caller bitmap the large icon falls back to a bundled drawable.
		if(iconId == null){
			iconId = BitmapFactory.decodeResource(ApplicationBase.instance
					.getResources(), R.drawable.obdario_icon);
		}
		callNotificationBuilder.setLargeIcon(iconId);
		callNotificationBuilder.setOngoing(true);
		callNotificationBuilder.setAutoCancel(true);
		Intent notificationIntent = new Intent(ApplicationBase.instance,
				NewChatActivity.class);
		// The user id travels as the "userid" extra; with request code 0 and FLAG_UPDATE_CURRENT,
		// the existing PendingIntent for this activity is reused and given the newest extras.
		notificationIntent.putExtra("userid", userid);
		PendingIntent contentIntent = PendingIntent.getActivity(
				ApplicationBase.instance, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		callNotificationBuilder.setContentIntent(contentIntent);
		
		Notification notification = callNotificationBuilder.build();
		// Plain assignment replaces every flag the builder set, including auto-cancel from above,
		// so the posted notification is ongoing only.
		notification.flags = Notification.FLAG_ONGOING_EVENT; //通知是进行中的状态。
		
		// 添加应用启动图标
		notification.icon = R.drawable.ms_logo40;
		NotificationManager mNotificationManager = getNotificationManager(ApplicationBase.instance);
		// The fixed id means each call updates one call entry.
		mNotificationManager.notify(123456789, notification);
	}

	/**
	 *  显示信息通知栏
	 */
	public static void showChatNotification(String notity) {
		if (callNotificationBuilder == null) {
			callNotificationBuilder = new Notification.Builder(ApplicationBase.instance);
		}
		callNotificationBuilder.setSmallIcon(R.drawable.ms_notice_logo);
		callNotificationBuilder.setContentTitle("聊吧提示您");
		callNotificationBuilder.setContentText(notity);
		callNotificationBuilder.setTicker(notity);
		Bitmap srcBitmap = BitmapFactory.decodeResource(ApplicationBase.instance
				.getResources(), R.drawable.obdario_icon);
		callNotificationBuilder.setLargeIcon(srcBitmap);
		callNotificationBuilder.setOngoing(true);
		callNotificationBuilder.setAutoCancel(false);
		Intent notificationIntent = new Intent(ApplicationBase.instance,
				MainTabActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				ApplicationBase.instance, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		callNotificationBuilder.setContentIntent(contentIntent);
		
		Notification notification = callNotificationBuilder.build();
		
		notification.defaults = 18;
		// Here the flags are OR-ed onto the builder's, so ongoing and auto-cancel are both set.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		
		// 添加应用启动图标
		notification.icon = R.drawable.ms_logo40;
		NotificationManager mNotificationManager = getNotificationManager(ApplicationBase.instance);
		// The fixed id keeps a single chat entry that each call replaces.
		mNotificationManager.notify(20150528, notification);// 显示通知
	}
	
	@SuppressWarnings("deprecation")
	public static void showPushNotification(Context mContext, String userId, String title, String content) {
		try {
			Intent intent = null;
			// When both activity instances are alive, the intent carries only an action and no
			// component, which selects the broadcast branch below; otherwise it opens the launcher
			// activity and clears activities above it.
			if(VideoChatActivity.instance != null && MainTabActivity.instance != null){ //通话界面
				intent = new Intent("com.evnelix.push.message.click_action");
			}else{
				intent = new Intent(mContext, AppStartViewPager.class);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			// FLAG_CANCEL_CURRENT with request code 100 means each push invalidates the previous
			// push's PendingIntent, so older push notifications sharing this code lose their prior
			// target.
			// The click action is handled by IICallService's receiver, so it goes out as a broadcast.
			PendingIntent pendingIntent = intent.getComponent() == null
					? PendingIntent.getBroadcast(mContext, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT)
					: PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			Notification.Builder myBuilder = new Notification.Builder(mContext);
			myBuilder.setContentTitle(title).setContentText(content).setSmallIcon(R.drawable.obdario_icon)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE).setAutoCancel(true).setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);
			Notification myNotification = myBuilder.build();
			// A non-numeric userId makes parseLong throw, so nothing is posted; an empty or
			// negative id posts under fixed id 100004, replacing the previous system push.
			if (TextUtils.isEmpty(userId) || Long.parseLong(userId) < 0) {
				// userId为空视为系统消息，id唯一
				getNotificationManager(mContext).notify(100004, myNotification);
			} else {
				// userId是针对用户的，id是唯一的
				lastNotifyId = lastNotifyId+1;
				// Each user push gets a new id, e.g. 1001 then 1002, so earlier pushes for the
				// same user stay visible while notifyIds keeps only the latest.
				notifyIds.put(userId, lastNotifyId);
				getNotificationManager(mContext).notify(lastNotifyId, myNotification);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	public static int getNotifyId(String key){
		int notifyId = 0;
		try {
			// A key never pushed gives 0, which matches no id this class posts.
			if (notifyIds.containsKey(key)) {
				notifyId = notifyIds.get(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifyId;
	}

}
