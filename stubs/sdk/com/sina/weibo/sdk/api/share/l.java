// Stand-in for the Sina Weibo SDK: WeiboShareSDK (obfuscated name com.sina.weibo.sdk.api.share.l);
// a(Context,appKey)=createWeiboAPI. Share service: there is no Weibo client here, so the API reports
// the client as not installed and sends nothing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class l {
    private l() {
    }

    public static f a(Context context, String appKey) {
        return new f() {
            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean b() {
                return false;
            }

            @Override
            public boolean a(Intent intent, e.a_2 handler) {
                return false;
            }

            @Override
            public boolean a(Activity activity, h request) {
                return false;
            }
        };
    }
}
