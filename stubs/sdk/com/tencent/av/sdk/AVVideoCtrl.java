// Stand-in for the closed Tencent AV SDK (com.tencent.av.sdk.AVVideoCtrl): local video frame hook.
package com.tencent.av.sdk;

public class AVVideoCtrl {
    private LocalVideoPreProcessCallback preProcessCallback;

    public boolean setLocalVideoPreProcessCallback(LocalVideoPreProcessCallback callback) {
        preProcessCallback = callback;
        return true;
    }

    public interface LocalVideoPreProcessCallback {
        void onFrameReceive(VideoFrame videoFrame);
    }

    public static class VideoFrame {
        public byte[] data;
        public int dataLen;
        public int width;
        public int height;
        public int srcType;
    }
}
