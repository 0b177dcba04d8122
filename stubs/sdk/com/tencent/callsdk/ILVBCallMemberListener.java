// Stand-in for the closed Tencent call SDK (com.tencent.callsdk): member camera/mic events.
package com.tencent.callsdk;

public interface ILVBCallMemberListener {
    void onCameraEvent(String id, boolean bEnable);

    void onMicEvent(String id, boolean bEnable);
}
