// Stand-in for the Sina Weibo SDK: RequestListener (obfuscated name com.sina.weibo.sdk.net.c_2);
// a(String)=onComplete, a(WeiboException)=onWeiboException.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c_2 {
    void a(String response);

    void a(WeiboException e);
}
