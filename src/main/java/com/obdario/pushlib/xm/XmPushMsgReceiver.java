/*
 * Handles callbacks for the service that register starts on sys_miui devices, through the
 * overridden methods a, b and c. handOn forwards a message's content to
 * PushUtils.sendMessageBroadcast using the Context saved in onReceive. Each message callback first
 * records the message's topic, or else its alias. The a and c message overloads forward, while b
 * only logs. Both command overloads store the first argument of a successful register command as
 * PushClient.pushToken, but only the overload given a Context also broadcasts it.
 */
package com.obdario.pushlib.xm;

import android.content.Context;
import android.content.Intent;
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
    /**
     * Written by onReceive and read only by handOn, so onReceive must have run on this instance
     * before a message is forwarded.
     */
    private Context   context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 透传与通知消息的回调不带Context，转发消息时用这次广播的
        this.context = context;
        // Assigned before super.onReceive, so it is already set for any callback that runs during
        // that call.
        super.onReceive(context, intent);
    }

    @Override
    public final void a(MiPushMessage miPushMessage) {
        // Topic takes priority: alias is recorded only when the topic is empty, and neither field
        // changes when both are empty.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        }
        handOn(miPushMessage);
    }

    private void handOn(MiPushMessage miPushMessage) {
        try {
            // Only the content string is forwarded; if it is not JSON with userid, title and
            // content, the exception is printed and the message is dropped.
            PushUtils.sendMessageBroadcast(context, miPushMessage.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void b(MiPushMessage miPushMessage) {
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        }

        // This overload records and logs but forwards nothing, unlike a and c.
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
        handOn(miPushMessage);
    }

    @Override
    public final void a(MiPushCommandMessage miPushCommandMessage) {
        String     command          = miPushCommandMessage.getCommand();
        List<String> arguments        = miPushCommandMessage.getCommandArguments();
        // A null or short argument list gives null, e.g. an empty list leaves both cmdArg1 and
        // cmdArg2 null.
        String              cmdArg1          = ((arguments != null && arguments.size() > 0) ? arguments.get(0)
                : null);
        String              cmdArg2          = ((arguments != null && arguments.size() > 1) ? arguments.get(1)
                : null);
        switch (command) {
            case "register":
                // A result code of zero counts as success; this overload stores the token without
                // broadcasting it.
                if (miPushCommandMessage.getResultCode() == 0L) {
                    PushClient.pushToken = cmdArg1;
                    Log.i("XmPushMsgReceiver", "COMMAND_REGISTER:" + PushClient.pushToken);
                }
                break;

            // These commands, and any unknown one, are accepted and ignored.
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
                // Stored before the broadcast, so PushClient.pushToken already holds the same
                // value that receivers of the token broadcast get.
                PushUtils.sendTokenBroadcast(context, cmdArg1);
                Log.i("XmPushMsgReceiver", "onReceiveRegisterResult:" + PushClient.pushToken);
            }
        }
    }
}
