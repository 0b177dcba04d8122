// Stand-in for the Sina Weibo SDK: widget.LoginoutButton, the sign-in/sign-out variant of LoginButton;
// a(int,int,Intent)=onActivityResult. Sign-in service: no one is signed in.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LoginoutButton extends LoginButton {
    public LoginoutButton(Context context) {
        super(context);
    }

    public LoginoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
