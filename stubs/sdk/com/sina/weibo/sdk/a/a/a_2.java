// Stand-in for the Sina Weibo SDK: SsoHandler (obfuscated name com.sina.weibo.sdk.a.a.a_2); a(c_2)=authorize,
// a(int,int,Intent)=authorizeCallBack. Sign-in service: there is no Weibo client here, so authorize never
// calls the listener back and no one is signed in.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.a.c_2;

public class a_2 {
    private final com.sina.weibo.sdk.a.a_2 authInfo;
    private c_2 listener;

    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
        this.authInfo = authInfo;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
