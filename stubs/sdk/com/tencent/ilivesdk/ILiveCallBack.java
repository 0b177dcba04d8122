// Stand-in for the closed Tencent iLive SDK (com.tencent.ilivesdk): result callback of its calls.
package com.tencent.ilivesdk;

public interface ILiveCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
