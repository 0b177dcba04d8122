// Stand-in for the closed Tencent iLive SDK (com.tencent.ilivesdk.core.ILiveLoginManager): IM login.
// There is no Tencent server here: a login with a non-empty id and signature succeeds and is remembered.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {
    private static final ILiveLoginManager instance = new ILiveLoginManager();
    private String myUserId;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        if (id == null || id.length() == 0 || sig == null || sig.length() == 0) {
            myUserId = null;
            if (callBack != null) {
                callBack.onError("ILiveLogin", 8002, "empty user id or signature");
            }
            return;
        }
        myUserId = id;
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public void iLiveLogout(ILiveCallBack callBack) {
        myUserId = null;
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public String getMyUserId() {
        return myUserId;
    }
}
