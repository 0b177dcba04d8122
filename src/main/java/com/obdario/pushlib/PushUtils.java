/*
 * Helpers shared by the push receivers. getRomType reads the system build.prop to pick the ROM
 * type that register switches on. The two broadcast methods turn a received token or message into
 * an intent that is delivered only inside the app's own package. A message must be a JSON object
 * with userid, title and content fields, otherwise sendMessageBroadcast throws before anything is
 * sent.
 */
package com.obdario.pushlib;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class PushUtils {

    // Detects the ROM from the system build properties
    public static String getRomType() {
        // Stays "others" when none of the checks match or build.prop cannot be read, which sends
        // register to its default branch.
        String SYS = "others";
        try {
            Properties prop = new Properties();
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            // The outer test decides first, so sys_miui wins over EMUI; the display id is only
            // searched when none of the three EMUI properties exists, and the trailing else SYS =
            // "sys_emui" pairs with the inner if.
            if ((prop.getProperty("", null) == null) &&
                    (prop.getProperty("", null) == null) &&
                    (prop.getProperty("ro.miui.internal.storage", null) == null))
                if ((prop.getProperty("ro.build.hw_emui_api_level", null) == null) &&
                        (prop.getProperty("ro.build.version.emui", null) == null) &&
                        (prop.getProperty("ro.confg.hw_systemversion", null) == null)) {
                    String value = getSystemProperty("ro.build.display.id", "");
                    // Case-insensitive match, e.g. a display id "Flyme 6.1.0A" lowers to "flyme
                    // 6.1.0a" and selects sys_flyme.
                    if (value.toLowerCase().contains("flyme")) {
                        SYS = "sys_flyme";
                    }
                } else SYS = "sys_emui";
            else {
                SYS = "sys_miui";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return SYS;
    }

    // Reads a system property via reflection, falling back to the default on any failure
    private static String getSystemProperty(String propName, String defaultValue) {
        String value;
        try {
            // Reflection reaches android.os.SystemProperties, which is not in the public SDK; any
            // lookup or invoke failure falls back to defaultValue.
            Class clz = Class.forName("android.os.SystemProperties");
            value = (String) clz.getMethod("get", String.class, String.class).invoke(clz, propName, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    // Hands a pushed message {userid, title, content} on to the app, whichever push service brought it
    public static void sendMessageBroadcast(Context context, String message) throws JSONException {
        JSONObject object = new JSONObject(message);
        Intent intent = new Intent();
        intent.putExtra("userid", object.getString("userid"));
        intent.putExtra("title", object.getString("title"));
        intent.putExtra("content", object.getString("content"));
        intent.setAction("com.evnelix.push.message.action");
        // Restricts delivery to receivers in this app's own package; sendTokenBroadcast does the
        // same.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendTokenBroadcast(Context context, String token) {
        Intent intent = new Intent();
        intent.putExtra("token", token);
        intent.setAction("com.evnelix.platform_token_get_action");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
