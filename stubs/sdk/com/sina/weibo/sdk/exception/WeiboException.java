// Stand-in for the Sina Weibo SDK: exception.WeiboException, the error of a Weibo API call.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
