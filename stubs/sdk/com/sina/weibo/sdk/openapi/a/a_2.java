// Stand-in for the Sina Weibo SDK: User (obfuscated name com.sina.weibo.sdk.openapi.a.a_2); static a(String)=parse.
// Fields as the app reads them: d = screen name, n = gender, A = avatar URL.
package com.sina.weibo.sdk.openapi.a;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    public String d;
    public String n;
    public String A;

    public static a_2 a(String json) {
        a_2 user = new a_2();
        try {
            JSONObject o = new JSONObject(json);
            user.d = o.optString("screen_name", o.optString("name"));
            user.n = o.optString("gender");
            user.A = o.optString("avatar_large", o.optString("profile_image_url"));
        } catch (JSONException e) {
        }
        return user;
    }
}
