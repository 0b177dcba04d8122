// Stand-in for the Sina Weibo SDK: IWeiboHandler (obfuscated name com.sina.weibo.sdk.api.share.e);
// its nested a_2 is IWeiboHandler.Response, a(c_2)=onResponse.
package com.sina.weibo.sdk.api.share;

public interface e {
    interface a_2 {
        void a(c_2 response);
    }
}
