package com.obdario.pushlib.xm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obdario.pushlib.PushClient;
import com.obdario.pushlib.PushUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Receiver for Xiaomi push messages and command results.
 */
public class XmPushMsgReceiver extends PushMessageReceiver {

    private String    alias;
    private String    topic;

    @Override
    public final void a(MiPushMessage miPushMessage) {
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        }
    }

    @Override
    public final void b(MiPushMessage miPushMessage) {
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        }

        Log.i("XmPushMsgReceiver", "onNotificationMessageClicked:" + miPushMessage.toString());
    }

    @Override
    public final void c(MiPushMessage miPushMessage) {
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        }

        Log.i("XmPushMsgReceiver", "onNotificationMessageArrived:" + miPushMessage.toString());
    }

    @Override
    public final void a(MiPushCommandMessage miPushCommandMessage) {
        String     command          = miPushCommandMessage.getCommand();
        List<String> arguments        = miPushCommandMessage.getCommandArguments();
        String              cmdArg1          = ((arguments != null && arguments.size() > 0) ? arguments.get(0)
                : null);
        String              cmdArg2          = ((arguments != null && arguments.size() > 1) ? arguments.get(1)
                : null);
        switch (command) {
            case "register":
                if (miPushCommandMessage.getResultCode() == 0L) {
                    PushClient.pushToken = cmdArg1;
                    Log.i("XmPushMsgReceiver", "COMMAND_REGISTER:" + PushClient.pushToken);
                }
                break;

            case "set-alias":
            case "unset-alias":
            case "set-account":
            case "unset-account":
            case "subscribe-topic":
            case "unsubscibe-topic":
            case "accept-time":
            default:
                break;
        }
    }

    @Override
    public final void a(Context context, MiPushCommandMessage miPushCommandMessage) {
        String     command          = miPushCommandMessage.getCommand();
        List<String> arguments        = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0)
                : null);
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                PushClient.pushToken = cmdArg1;
                PushUtils.sendTokenBroadcast(context, cmdArg1);
                Log.i("XmPushMsgReceiver", "onReceiveRegisterResult:" + PushClient.pushToken);
            }
        }
    }
}
