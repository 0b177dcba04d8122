// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth.IUiListener): the callback of login, share and user-info calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
