package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the closed Meizu push SDK (com.meizu.cloud.pushsdk.PushManager): only register. With no
 * Flyme push service here, the stand-in answers at once with a fresh push id through the
 * REGISTER.FEEDBACK broadcast its MzPushMessageReceiver listens for.
 */
public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        Intent intent = new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registerId", "mz-" + UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }
}
