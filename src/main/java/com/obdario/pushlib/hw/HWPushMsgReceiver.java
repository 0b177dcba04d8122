/*
 * Handles callbacks for the service that register starts on sys_emui devices. A new token is
 * stored in PushClient.pushToken and broadcast to the app. A raw message is decoded as UTF-8 and
 * handed to PushUtils.sendMessageBroadcast. Opening a notification or pressing its button cancels
 * that notification by id.
 */
package com.obdario.pushlib.hw;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.obdario.pushlib.PushClient;
import com.obdario.pushlib.PushUtils;

import org.json.JSONObject;

public class HWPushMsgReceiver extends PushEventReceiver {

    // Stores the received token and broadcasts it to the app
    @Override
    public final void onToken(final Context context, final String token, final Bundle bundle) {
        // bundle is dereferenced directly, so this callback expects a non-null Bundle.
        String belongId = bundle.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        PushClient.pushToken = token;

        PushUtils.sendTokenBroadcast(context, token);
        Log.i("HWPushMsgReceiver", content);
    }

    @Override
    public final boolean onPushMsg(final Context context, final byte[] msg, final Bundle bundle) {
        try {
            String content = "收到一条Push消息： " + new String(msg, "UTF-8");

            // JSON that is malformed or lacks a required field throws and is only printed, so that
            // message is dropped; the method returns false in every case.
            PushUtils.sendMessageBroadcast(context, new String(msg, "UTF-8"));
            Log.i("HWPushMsgReceiver", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(final Context context, final PushReceiver.Event event, final Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);

            // Zero is the default when pushNotifyId is absent, and then nothing is cancelled.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }

            String content = "" + extras.getString("pushMsg");
            Log.i("HWPushMsgReceiver", content);

        } else if (event == PushReceiver.Event.PLUGINRSP) {
            final int result = extras.getInt("reportType", -1);
            final boolean selfShowFlag = extras.getBoolean("isReportSuccess", false);
        }
        // The superclass handler runs for every event, after the local handling above.
        super.onEvent(context, event, extras);
    }

}
