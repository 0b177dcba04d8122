/*
 * Turns package added or replaced broadcasts into message 303 on the manager's SDK context, which
 * the manager's onMessage passes to onPackageInstalled, carrying the bare package name as the
 * message object.
 */
package com.evnotor.ubk.sdk.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

class PackageChangeReceiver extends BroadcastReceiver {
    final PackageInstallManager manager;

    PackageChangeReceiver(PackageInstallManager installManager) {
        this.manager = installManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())
                || "android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
            String packageName = intent.getDataString();
            // The intent data normally reads "package:" plus the name, so substring(8) cuts off
            // those eight characters; when the check fails, the raw data string is passed on
            // unchanged.
            if ((packageName != null) && (packageName.length() > 8) && (packageName.contains("package:"))) {
                packageName = intent.getDataString().substring(8);
            }

            if (!TextUtils.isEmpty(packageName)) {
                Message msg = new Message();
                msg.what = 303;
                msg.obj = packageName;
                this.manager.sdkContext.sendMessage(msg);
            }
        }
    }
}
