// Stand-in for the closed Tencent call SDK (com.tencent.callsdk.ILVCallOption): options of one call.
package com.tencent.callsdk;

public class ILVCallOption {
    private final String hostId;
    private int callType;
    private int roomId;
    private String customParam;

    public ILVCallOption(String hostId) {
        this.hostId = hostId;
    }

    public ILVCallOption setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public ILVCallOption setRoomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public ILVCallOption customParam(String customParam) {
        this.customParam = customParam;
        return this;
    }

    public String getHostId() {
        return hostId;
    }

    public int getCallType() {
        return callType;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getCustomParam() {
        return customParam;
    }
}
