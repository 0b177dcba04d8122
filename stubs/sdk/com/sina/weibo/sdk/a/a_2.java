// Stand-in for the Sina Weibo SDK: AuthInfo (obfuscated name com.sina.weibo.sdk.a.a_2, as the app's code calls it):
// the app key, redirect URL and scope of a Weibo sign-in.
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
