// Stand-in for the Sina Weibo SDK: WeiboMultiMessage (obfuscated name com.sina.weibo.sdk.api.a_2);
// a = textObject, b = imageObject.
package com.sina.weibo.sdk.api;

public class a_2 {
    public TextObject a;
    public ImageObject b;
}
