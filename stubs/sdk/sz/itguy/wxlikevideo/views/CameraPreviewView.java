// Stand-in for the closed WXLikeVideo preview view (sz.itguy.wxlikevideo.views.CameraPreviewView; obfuscated
// names): a(listener), a(camera, cameraId) shows the camera's preview in a SurfaceView, a() that SurfaceView;
// listener a_2.b() once the preview runs.
package sz.itguy.wxlikevideo.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

public class CameraPreviewView extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private a_2 listener;
    private Camera camera;
    private int cameraId;
    private boolean surfaceReady;

    public interface a_2 {
        void b();
    }

    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
        if (surfaceReady) {
            startPreview();
        }
    }

    public View a() {
        return surfaceView;
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (listener != null) {
            listener.b();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
