// Stand-in for the closed Tencent call SDK (com.tencent.callsdk): call state listener.
package com.tencent.callsdk;

public interface ILVCallListener {
    void onCallEstablish(int callId);

    void onCallEnd(int callId, int endResult, String endInfo);

    void onException(int iExceptionId, int errCode, String errMsg);
}
