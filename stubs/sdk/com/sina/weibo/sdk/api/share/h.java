// Stand-in for the Sina Weibo SDK: SendMultiMessageToWeiboRequest (obfuscated name com.sina.weibo.sdk.api.share.h);
// a = transaction, b = message.
package com.sina.weibo.sdk.api.share;

public class h {
    public String a;
    public com.sina.weibo.sdk.api.a_2 b;
}
