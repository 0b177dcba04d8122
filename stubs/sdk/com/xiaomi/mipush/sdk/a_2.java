package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the closed Xiaomi push SDK (com.xiaomi.mipush.sdk, its register call as the app names it:
 * a_2.a(Context, appId, appKey)). With no Xiaomi push service here, the stand-in answers at once with a
 * successful "register" command result carrying a fresh token, as the RECEIVE_MESSAGE broadcast its
 * PushMessageReceiver listens for.
 */
public class a_2 {

    /**
     * appId and appKey go unchecked here, unlike MiPush registration.
     */
    public static void a(Context context, String appId, String appKey) {
        ArrayList<String> args = new ArrayList<String>();
        args.add("xm-" + UUID.randomUUID().toString().replace("-", ""));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "register");
        intent.putStringArrayListExtra("command_args", args);
        intent.putExtra("result_code", 0L);
        context.sendBroadcast(intent);
    }
}
