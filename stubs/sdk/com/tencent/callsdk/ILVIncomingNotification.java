// Stand-in for the closed Tencent call SDK (com.tencent.callsdk): what an incoming call carries.
package com.tencent.callsdk;

public class ILVIncomingNotification {
    private final String sender;
    private final String userInfo;
    private final long timeStamp;

    public ILVIncomingNotification(String sender, String userInfo, long timeStamp) {
        this.sender = sender;
        this.userInfo = userInfo;
        this.timeStamp = timeStamp;
    }

    public String getSender() {
        return sender;
    }

    /** The caller's custom parameter (ILVCallOption.customParam). */
    public String getUserInfo() {
        return userInfo;
    }

    /** Unix seconds of the invitation. */
    public long getTimeStamp() {
        return timeStamp;
    }
}
