package com.evnelix.dynamic.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览: shows the attached camera's preview on this surface; the preview starts once the
 * surface exists and stops when it goes away.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	/**
	 * The preview can start only while this is true; otherwise surfaceCreated starts it.
	 */
	private boolean surfaceReady = false;

	public Preview(Context context) {
		super(context);
		init();
	}

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
	}

	/**
	 * 设置相机, null 解除绑定
	 */
	public void setCamera(Camera camera) {
		// The old camera is stopped before it is replaced; passing the same camera again leaves it
		// running.
		if (this.camera != null && this.camera != camera) {
			this.camera.stopPreview();
		}
		this.camera = camera;
		// Without a surface, attach and startPreview wait for surfaceCreated.
		if (camera != null && surfaceReady) {
			attach(camera);
			camera.startPreview();
		}
	}

	/**
	 * 切换摄像头后重新绑定, 调用者随后调用 startPreview
	 */
	public void bindCamera(Camera camera) {
		// Unlike setCamera, this neither stops the previous camera nor starts the preview, and it
		// attaches even before the surface exists.
		this.camera = camera;
		if (camera != null) {
			attach(camera);
		}
	}

	private void attach(Camera camera) {
		try {
			// Rotates the preview 90 degrees for a portrait screen.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			Log.e("Preview", "setPreviewDisplay failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			attach(camera);
			camera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
