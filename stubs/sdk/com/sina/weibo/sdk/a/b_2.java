// Stand-in for the Sina Weibo SDK: Oauth2AccessToken (obfuscated name com.sina.weibo.sdk.a.b_2).
// a(Bundle)=parse, a()=isSessionValid, b()=getUid, c()=getToken, d()=getExpiresTime,
// a(String)=setUid, b(String)=setToken, a(long)=setExpiresTime.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b_2 {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public b_2() {
    }

    public static b_2 a(Bundle values) {
        if (values == null) {
            return null;
        }
        b_2 t = new b_2();
        t.a(values.getString("uid", ""));
        t.b(values.getString("access_token", ""));
        long secs = 0;
        try {
            secs = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException e) {
        }
        t.a(secs == 0 ? 0 : System.currentTimeMillis() + secs * 1000L);
        return t;
    }

    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }

    public long d() {
        return expiresTime;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
