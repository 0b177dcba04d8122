package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Stand-in for the closed Meizu push SDK (com.meizu.cloud.pushsdk.MzPushMessageReceiver): the callbacks
 * the app overrides. REGISTER.FEEDBACK ("registerId") gives onRegister and onRegisterStatus;
 * UNREGISTER.FEEDBACK ("isUnRegisterSuccess") onUnRegister and onUnRegisterStatus; MESSAGE ("message",
 * "platformExtra") onMessage(context, message, extra); the older c2dm RECEIVE onMessage(context, intent).
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_C2DM_RECEIVE = "com.meizu.c2dm.intent.RECEIVE";

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onMessage(Context context, String content);

    public abstract void onMessage(Context context, Intent intent);

    public abstract void onMessage(Context context, String message, String platformExtra);

    public abstract void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder);

    public abstract void onNotificationArrived(Context context, String title, String content, String selfDefineContentString);

    public abstract void onNotificationClicked(Context context, String title, String content, String selfDefineContentString);

    public abstract void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onNotifyMessageArrived(Context context, String message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            String pushId = intent.getStringExtra("registerId");
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId));
        } else if (ACTION_UNREGISTER_FEEDBACK.equals(action)) {
            boolean success = intent.getBooleanExtra("isUnRegisterSuccess", false);
            onUnRegister(context, success);
            onUnRegisterStatus(context, new UnRegisterStatus(success));
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("platformExtra"));
        } else if (ACTION_C2DM_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
