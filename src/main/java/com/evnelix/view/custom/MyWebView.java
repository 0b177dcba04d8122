package com.evnelix.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 帮助、邀请、分享页面用的WebView。setChromeClient 设置的客户端会收到加载进度和标题。
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This replaces any previous client, and null removes it. The client receives loading progress
     * and page titles.
     */
    public void setChromeClient(WebChromeClient client) {
        setWebChromeClient(client);
    }
}
