/*
 * Runs a hold-to-record screen for short videos. onCreate picks a camera (the last back-facing id,
 * else the helper's id) and opens it, showing a toast and removing the fragment if none opens.
 * onCreateView wires the preview, progress bar and buttons only when a camera was opened.
 * Pressing, dragging and releasing the start button drives the recorder; dragging more than 100 px
 * upward marks the take as cancelled. On release, the path goes either to a helper or to an
 * activity implementing OnVideoRecordedListener. The toggle button swaps between the two camera
 * ids, and onPause stops the recorder, releases the camera and removes the fragment.
 */
package com.evnelix.chat.activity.fragment;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evnelix.R;
import com.evnelix.view.BaseFragmentActivity;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.view.BaseFragment;

import java.lang.ref.WeakReference;

import sz.itguy.wxlikevideo.views.CameraPreviewView;
import sz.itguy.wxlikevideo.views.RecordProgressBar;

/**
 * 《小视频》录制 Fragment
 */
public class SmallVideoRecorderFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
	CameraPreviewView.a_2 {

	public static interface OnVideoRecordedListener {
		public void onVideoRecorded(String filePath);
	}

	/**
	 * Holds the view weakly so the delayed runnable keeps no strong reference to it; if the view
	 * has been collected, run does nothing.
	 */
	static final class HideViewRunnable implements Runnable {

		private WeakReference<View> targetView;

		public HideViewRunnable(View view) {
			targetView = new WeakReference<View>(view);
		}

		@Override
		public final void run() {
			View view = targetView.get();
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	private int backCameraId;
	private int defaultCameraId;
	private int cameraId;

	private Camera camera;
	private CameraPreviewView previewView;
	private View toggleCameraButton;
	private View startButton;
	private RecordProgressBar progressBar;

	private sz.itguy.wxlikevideo.b.b_2 recorder;

	/**
	 * Reset to false on each press; at release it decides whether the recorded path is handed on
	 * or passed to the helper.
	 */
	private boolean cancelRecording = true;
	private View cancelTipView;
	private View releaseCancelTipView;

	/**
	 * Y of the press within the button; each move is compared against it.
	 */
	private float touchDownY;

	public static SmallVideoRecorderFragment newInstance() {
		SmallVideoRecorderFragment fragment = new SmallVideoRecorderFragment();
		return fragment;
	}

	public SmallVideoRecorderFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		backCameraId = -1;
		// The loop does not break, so with several back cameras the highest index is kept; -1
		// means none was found.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
			}
		}
		defaultCameraId = sz.itguy.wxlikevideo.a.a_2.a();
		// A back camera is preferred; when both ids are -1, the else branch below handles the
		// missing camera.
		cameraId = (backCameraId != -1) ? backCameraId : defaultCameraId;
		if (cameraId != -1) {
			camera = sz.itguy.wxlikevideo.a.a_2.a(cameraId);
			if (camera != null) {
				// 打开录制，后续操作
				recorder = new sz.itguy.wxlikevideo.b.b_2(getActivity(), StoragePaths.smallVideoDir);
				recorder.c();
				recorder.a(9000L);
			} else {
				// 警告，不算错误
				showToast(R.string.open_camera_failed);
				closeFragment();
			}
		} else {
			// 警告，不算错误
			showToast(R.string.open_camera_failed);
			closeFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView;
		// When onCreate found no camera, removal has already been committed, so the base view is
		// returned and none of the view fields below are set.
		if (camera == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			rootView = inflater.inflate(R.layout.fragment_small_video_recorder, container, false);
			cancelTipView = rootView.findViewById(R.id.cancelTipTextView);
			releaseCancelTipView = rootView.findViewById(R.id.releaseToCancelTipTextView);
			progressBar = (RecordProgressBar) rootView.findViewById(R.id.recordProgressBar);
			progressBar.a(9);
			previewView = (CameraPreviewView) rootView.findViewById(R.id.camera_preview);
			previewView.a(this);
			previewView.a(camera, cameraId);
			recorder.a(previewView);
			// The zoom tip is made invisible 3 s after the view is built.
			new Handler().postDelayed(new HideViewRunnable(rootView.findViewById(R.id.zoomTipTextView)), 3000);
			startButton = rootView.findViewById(R.id.button_start);
			startButton.setOnTouchListener(this);
			toggleCameraButton = rootView.findViewById(R.id.toggleCameraButton);
			toggleCameraButton.setOnClickListener(this);
			// The toggle is shown only when both a back id and a default id exist.
			toggleCameraButton.setVisibility((backCameraId != -1 && defaultCameraId != -1) ? View.VISIBLE : View.GONE);
			Bundle bundle = getArguments();
			// A nonzero "mMaxRecordTime" argument replaces the 9000L given in onCreate. The bar
			// call receives that value divided by 1000, e.g. 15000 gives 15, the same ratio as 9
			// against 9000.
			if (bundle != null && bundle.getLong("mMaxRecordTime", 0) != 0) {
				recorder.a(bundle.getLong("mMaxRecordTime"));
				progressBar.a((int) bundle.getLong("mMaxRecordTime") / 1000);
			}
			// 延时应用滤镜
			toggleCameraButton.postDelayed(new Runnable() {
				@Override
				public final void run() {
					recorder.f();
					recorder.g();
				}
			}, 1000);
		}
		return rootView;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		AppLogs.logWarnWithTag("SmallVideoRecorderFragment", "onTouch action: " + action);
		// Returning true for every event keeps the whole gesture, through up or cancel, on this
		// button.
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				cancelRecording = false;
				touchDownY = motionEvent.getY();
				// The three checks run in order and each failure shows its own toast; i() is only
				// called when a() is false and external storage is mounted.
				if (recorder.a()) {
					showToast(R.string.recording_now);
				} else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					showToast(R.string.sdcard_unavailable);
				} else if (!recorder.i()) {
					showToast(R.string.record_failed);
				}
				progressBar.a();
				break;
			case MotionEvent.ACTION_MOVE:
				float delta_y = motionEvent.getY() - touchDownY;
				// Y grows downward, so a delta below −100 means the finger is more than 100 px
				// above the press: pressed at 400 and now at 280 gives −120. The tips swap only on
				// entering that zone, and moving back resets them.
				if (delta_y < -100) {
					if (!cancelRecording) {
						cancelRecording = true;
						cancelTipView.setVisibility(View.GONE);
						releaseCancelTipView.setVisibility(View.VISIBLE);
						progressBar.c();
					}
				} else {
					cancelRecording = false;
					cancelTipView.setVisibility(View.VISIBLE);
					releaseCancelTipView.setVisibility(View.GONE);
					progressBar.b();
				}
				break;
			// A system cancel ends the gesture the same way as a release, so it still goes through
			// the cancel and duration checks.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				progressBar.d();
				cancelTipView.setVisibility(View.GONE);
				releaseCancelTipView.setVisibility(View.GONE);
				recorder.j();
				String filePath = recorder.h();
				if (filePath != null) {
					if (cancelRecording) {
						sz.itguy.a.a_2.a(filePath);
					} else {
						// Below 2000, e.g. 1500, the path goes to the same helper as a cancelled
						// take; the break leaves the switch, skipping closeFragment so the user
						// can try again.
						long duration = recorder.e() - recorder.d();
						AppLogs.logWarnWithTag("SmallVideoRecorderFragment", "pastTime = " + duration);
						if (duration < 2000) {
							showToast(R.string.record_time_too_short);
							sz.itguy.a.a_2.a(filePath);
							break;
						}
						FragmentActivity act = getActivity();
						// With no activity the path goes to the helper; an activity without the
						// listener gets nothing, but the fragment closes in both cases.
						if (act == null) {
							sz.itguy.a.a_2.a(filePath);
						} else if (act instanceof OnVideoRecordedListener) {
							((OnVideoRecordedListener) act).onVideoRecorded(filePath);
						}
						closeFragment();
					}
				}
				break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The current camera is released before the other id is opened; if that open fails, only a
		// toast appears and camera stays null.
		releaseCamera();
		// Flips between the two ids: from the back id to the default id, otherwise to the back id.
		int newCameraId = (cameraId == backCameraId) ? defaultCameraId : backCameraId;
		Camera newCamera = sz.itguy.wxlikevideo.a.a_2.a(newCameraId);
		if (newCamera != null) {
			cameraId = newCameraId;
			camera = newCamera;
			previewView.a(camera, cameraId);
		} else {
			// 警告，不算错误
			showToast(R.string.open_camera_failed);
		}
	}

	/**
	 * commitAllowingStateLoss lets removal commit even when state may already be saved, as when
	 * this is called from onPause.
	 */
	private void closeFragment() {
		getFragmentManager().beginTransaction()
			.remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (recorder != null) {
			// The flag from a() is read before j() is called, and only when it was true is the
			// path from h() passed to the helper.
			boolean recording = recorder.a();
			recorder.j();
			if (recording)
				sz.itguy.a.a_2.a(recorder.h());
		}
		releaseCamera();
		// Pausing always removes the fragment, so it never resumes holding a released camera.
		closeFragment();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Null checks are needed because, without a camera, onCreateView never assigns these
		// buttons.
		if (startButton != null) {
			startButton.setOnTouchListener(null);
		}
		if (toggleCameraButton != null) {
			toggleCameraButton.setOnClickListener(null);
		}
	}

	/**
	 * Clears the preview callback and stops the preview before release, then nulls the field so
	 * repeated calls do nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 前置摄像头时按预览区域计算裁剪参数，后置摄像头不使用滤镜
	@Override
	public final void b() {
		// Stays null for a back-facing camera, so the recorder then receives null.
		String filter = null;
		int currentCameraId = cameraId;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(currentCameraId, cameraInfo);
		boolean isBackCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
		if (!isBackCamera) {
			Camera.Parameters cameraParams = camera.getParameters();
			Camera.Size previewSize = cameraParams.getPreviewSize();
			// Width is three quarters of the preview height: a height of 480 gives w 360 and h
			// 480.
			int w = (int) (previewSize.height * 0.75f);
			int h = previewSize.height;
			int[] location = new int[2];
			((View) startButton.getParent()).getLocationOnScreen(location);
			Point displaySize = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
			// Screen height, plus the status bar height except when Build.BRAND is "Meizu".
			int tmp_total_height = displaySize.y + (Build.BRAND.equals("Meizu") ? 0 : BaseFragmentActivity.getStatusBarHeight(getActivity()));
			int tools_height;
			View realPreview = previewView.a();
			if (Build.VERSION.SDK_INT >= 18) {
				// Converts the on-screen distance below the start button's parent into preview
				// pixels by the ratio previewSize.width / preview view height. For example, width
				// 640, view height 960 and distance 300 give 200. From API 18 the distance runs to
				// the total height; earlier, it runs to the preview view's bottom.
				tools_height = (int) ((previewSize.width * 1.0f / realPreview.getHeight()) * (tmp_total_height - location[1]));
			} else {
				int[] realPreviewLocation = new int[2];
				realPreview.getLocationOnScreen(realPreviewLocation);
				int realPreviewBottomYOnScreen = realPreviewLocation[1] + realPreview.getHeight();
				tools_height = (int) ((previewSize.width * 1.0f / realPreview.getHeight()) * (realPreviewBottomYOnScreen - location[1]));
			}
			String degree = "7";
			filter = sz.itguy.wxlikevideo.b.b_2.a(w, h, tools_height, degree);
		}
		recorder.a(filter);
	}
}
