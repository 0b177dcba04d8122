package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Stand-in for the closed Huawei push SDK (com.huawei.android.pushagent.api.PushEventReceiver): turns
 * the push broadcasts into the callbacks the app overrides. REGISTRATION carries "device_token",
 * RECEIVE the message bytes in "msg_data", CLICK the event name in "event_type".
 */
public abstract class PushEventReceiver extends BroadcastReceiver {

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if (PushReceiver.ACTION_REGISTRATION.equals(action)) {
            onToken(context, extras.getString("device_token"), extras);
        } else if (PushReceiver.ACTION_RECEIVE.equals(action)) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (PushReceiver.ACTION_CLICK.equals(action)) {
            onEvent(context, PushReceiver.Event.valueOf(extras.getString("event_type")), extras);
        }
    }
}
