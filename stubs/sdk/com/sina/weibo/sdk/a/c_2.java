// Stand-in for the Sina Weibo SDK: WeiboAuthListener (obfuscated name com.sina.weibo.sdk.a.c_2); a(Bundle)=onComplete.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c_2 {
    void a(Bundle values);
}
