// Stand-in for the closed Tencent call SDK (com.tencent.callsdk): incoming call listener.
package com.tencent.callsdk;

public interface ILVIncomingListener {
    void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}
