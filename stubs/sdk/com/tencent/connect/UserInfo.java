// Stand-in for the Tencent QQ Connect SDK (com.tencent.connect.UserInfo): asks the QQ server for the signed-in
// user's profile. There is no QQ server here, so the listener gets an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(-1, "not signed in", null));
        } else {
            listener.onError(new UiError(-1, "QQ server not available", null));
        }
    }
}
