/*
 * Starts registration with the push service that matches the device's ROM and keeps the resulting
 * token in a static field, which the service receivers fill in once a token arrives.
 */
package com.obdario.pushlib;

import android.app.Activity;

import com.huawei.android.pushagent.PushReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.xiaomi.mipush.sdk.a_2;

public final class PushClient {
    private static PushClient instance = null;
    public final int clientId = 100004;

    public static synchronized PushClient getInstance() {
        if (instance == null) {
            instance = new PushClient();
        }

        return instance;
    }

    /**
     * Null until a receiver stores a token; register sets it to an empty string when the ROM
     * matches none of the three supported types.
     */
    public static String pushToken = null;

    private PushClient() {
    }

    public static void register(Activity ctx) {
        // Registers with the push service that matches the device's ROM
        String type = PushUtils.getRomType();
        switch (type) {
            case "sys_emui":
                PushReceiver.a(ctx);
                break;
            case "sys_flyme":
                PushManager.register(ctx, "", "");
                break;
            case "sys_miui":
                a_2.a(ctx, "", "");
                break;
            default:
                pushToken = "";
                break;
        }
    }
}
