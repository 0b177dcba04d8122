// Stand-in for the closed Tencent iLive SDK (com.tencent.ilivesdk.ILiveSDK): holds the video controller.
package com.tencent.ilivesdk;

import com.tencent.av.sdk.AVVideoCtrl;

public class ILiveSDK {
    private static final ILiveSDK instance = new ILiveSDK();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();

    public static ILiveSDK getInstance() {
        return instance;
    }

    public AVVideoCtrl getAvVideoCtrl() {
        return videoCtrl;
    }
}
