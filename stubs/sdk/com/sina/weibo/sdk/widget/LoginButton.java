// Stand-in for the Sina Weibo SDK: widget.LoginButton, a button that starts a Weibo sign-in.
// a(AuthInfo,WeiboAuthListener)=setWeiboAuthInfo, a(OnClickListener)=setExternalOnClickListener,
// a(int,int,Intent)=onActivityResult. Sign-in service: a tap hands over to the (absent) Weibo client,
// so the auth listener is never called back.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.a.c_2;

public class LoginButton extends Button implements View.OnClickListener {
    private com.sina.weibo.sdk.a.a.a_2 ssoHandler;
    private com.sina.weibo.sdk.a.a_2 authInfo;
    private c_2 authListener;
    private View.OnClickListener externalListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void a(com.sina.weibo.sdk.a.a_2 authInfo, c_2 listener) {
        this.authInfo = authInfo;
        this.authListener = listener;
    }

    public void a(View.OnClickListener listener) {
        this.externalListener = listener;
    }

    public void a(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (externalListener != null) {
            externalListener.onClick(v);
        }
        if (authInfo != null && getContext() instanceof android.app.Activity) {
            ssoHandler = new com.sina.weibo.sdk.a.a.a_2((android.app.Activity) getContext(), authInfo);
            ssoHandler.a(authListener);
        }
    }
}
