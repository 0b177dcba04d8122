// Stand-in for the Sina Weibo SDK: BaseResponse (obfuscated name com.sina.weibo.sdk.api.share.c_2); b = errCode.
package com.sina.weibo.sdk.api.share;

public class c_2 {
    public String a;
    public int b;
}
