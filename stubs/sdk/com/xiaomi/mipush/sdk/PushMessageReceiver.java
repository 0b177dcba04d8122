package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the closed Xiaomi push SDK (com.xiaomi.mipush.sdk.PushMessageReceiver): turns the push
 * broadcasts into the callbacks the app overrides, under the names the app uses. RECEIVE_MESSAGE with
 * a "command" extra is a command result (a(msg), then a(context, msg)); without it a pass-through
 * message a(msg), or b(msg) when "clicked" is set; MESSAGE_ARRIVED is a shown notification c(msg).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    public abstract void a(MiPushMessage message);

    public abstract void b(MiPushMessage message);

    public abstract void c(MiPushMessage message);

    public abstract void a(MiPushCommandMessage message);

    public abstract void a(Context context, MiPushCommandMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("command_args"), intent.getLongExtra("result_code", -1L));
            a(command);
            a(context, command);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("topic"),
                intent.getStringExtra("alias"), intent.getStringExtra("content"));
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            c(message);
        } else if (intent.getBooleanExtra("clicked", false)) {
            b(message);
        } else {
            a(message);
        }
    }
}
