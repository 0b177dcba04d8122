package com.huawei.android.pushagent;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the closed Huawei push SDK (com.huawei.android.pushagent.PushReceiver): only the members
 * the app calls. a(Context) asks for a token; with no Huawei push service here, the stand-in hands
 * the app a fresh token at once through the REGISTRATION broadcast its PushEventReceiver listens for.
 */
public class PushReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    public static void a(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("device_token", "hw-" + UUID.randomUUID().toString().replace("-", ""));
        intent.putExtra("belongId", context.getPackageName());
        context.sendBroadcast(intent);
    }
}
