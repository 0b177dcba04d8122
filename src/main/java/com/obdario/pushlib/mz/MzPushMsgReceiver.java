/*
 * Handles callbacks for the service that register starts on sys_flyme devices. Registration
 * results store the push id in PushClient.pushToken and broadcast it to the app. String messages
 * go through handOn to PushUtils.sendMessageBroadcast. Status results for the push switch,
 * registration, unregistration, tags and alias are reposted on the default EventBus for any
 * subscriber. The notification arrival, click and deletion callbacks, the Intent-based message and
 * the notify-message callback only log.
 */
package com.obdario.pushlib.mz;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.obdario.pushlib.PushClient;
import com.obdario.pushlib.PushUtils;

import org.greenrobot.eventbus.EventBus;

public class MzPushMsgReceiver extends MzPushMessageReceiver {
    // Stores the push id and broadcasts it to the app
    @Deprecated
    @Override
    public void onRegister(Context context, String pushId) {
        Log.i("MzPushMessageReceiver", "onRegister pushID " + pushId);
        // onRegister and onRegisterStatus both store and broadcast the id, so when both are called
        // the app receives the token broadcast twice.
        PushClient.pushToken = pushId;
        PushUtils.sendTokenBroadcast(context, pushId);

    }

    @Deprecated
    @Override
    public void onUnRegister(Context context, boolean success) {
        Log.i("MzPushMessageReceiver", "onUnRegister " + success);
    }

    @Override
    public void onMessage(Context context, String content) {
        DebugLogger.i("MzPushMessageReceiver", "onMessage " + content);
        Log.i("MzPushMessageReceiver", "onMessage content" + content);
        handOn(context, content);
    }

    /**
     * Shared by both string onMessage overloads. A body that is not JSON with userid, title and
     * content makes sendMessageBroadcast throw. The exception is only printed, so that message
     * never reaches the app.
     */
    private void handOn(Context context, String message) {
        try {
            PushUtils.sendMessageBroadcast(context, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        Log.i("MzPushMessageReceiver", "flyme3 onMessage ");
        // This overload only logs the extras; nothing is forwarded to the app.
        String content = intent.getExtras().toString();
        Log.i("MzPushMessageReceiver", "onMessage content" + content);
    }


    @Override
    public void onMessage(Context context, String message, String platformExtra) {
        Log.i("MzPushMessageReceiver", "onMessage " + message + " platformExtra " + platformExtra);
        // platformExtra is only logged; just the message body is handed on.
        handOn(context, message);
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        Log.i("MzPushMessageReceiver", "pushNotificationBuilder" + pushNotificationBuilder.toString());
    }

    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
        Log.i("MzPushMessageReceiver", "onNotificationArrived title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);

    }

    @Override
    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
        Log.i("MzPushMessageReceiver", "onNotificationClicked title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);

    }


    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
        Log.i("MzPushMessageReceiver", "onNotificationDeleted title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        // Posted unchanged to the default EventBus; nothing is broadcast or stored.
        EventBus.getDefault().post(pushSwitchStatus);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.i("MzPushMessageReceiver", "onRegisterStatus " + registerStatus + " " + context.getPackageName());
        // The id is stored and broadcast before the status is posted, so any EventBus subscriber
        // runs after pushToken is already set.
        PushClient.pushToken = registerStatus.getPushId();
        PushUtils.sendTokenBroadcast(context, registerStatus.getPushId());
        EventBus.getDefault().post(registerStatus);
    }


    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Log.i("MzPushMessageReceiver", "onUnRegisterStatus " + unRegisterStatus + " " + context.getPackageName());
        // Unregistration is only posted; pushToken keeps its last value.
        EventBus.getDefault().post(unRegisterStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Log.i("MzPushMessageReceiver", "onSubTagsStatus " + subTagsStatus + " " + context.getPackageName());
        EventBus.getDefault().post(subTagsStatus);
    }


    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.i("MzPushMessageReceiver", "onSubAliasStatus " + subAliasStatus + " " + context.getPackageName());
        EventBus.getDefault().post(subAliasStatus);

    }

    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        Log.i("MzPushMessageReceiver", "onNotifyMessageArrived messsage " + message);

    }

}
