// Stand-in for the closed WXLikeVideo recorder library (sz.itguy.wxlikevideo, obfuscated camera helper):
// a() is the default camera id (the front one when there is one, -1 without a camera), a(id) opens a camera
// (null when it can't be opened).
package sz.itguy.wxlikevideo.a;

import android.hardware.Camera;

public class a_2 {
    public static int a() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    public static Camera a(int cameraId) {
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
