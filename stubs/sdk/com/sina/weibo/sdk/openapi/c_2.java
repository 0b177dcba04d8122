// Stand-in for the Sina Weibo SDK: UsersAPI (obfuscated name com.sina.weibo.sdk.openapi.c_2); a(long,RequestListener)=show.
// There is no Weibo server here, so show reports a WeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.exception.WeiboException;

public class c_2 {
    private final b_2 token;

    public c_2(Context context, String appKey, b_2 token) {
        this.token = token;
    }

    public void a(long uid, com.sina.weibo.sdk.net.c_2 listener) {
        if (listener != null) {
            listener.a(new WeiboException("Weibo server not available"));
        }
    }
}
