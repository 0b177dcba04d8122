// Stand-in for the Sina Weibo SDK: IWeiboShareAPI (obfuscated name com.sina.weibo.sdk.api.share.f);
// a()=isWeiboAppInstalled, b()=registerApp, a(Intent,Response)=handleWeiboResponse, a(Activity,request)=sendRequest.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface f {
    boolean a();

    boolean b();

    boolean a(Intent intent, e.a_2 handler);

    boolean a(Activity activity, h request);
}
