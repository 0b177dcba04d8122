/*
 * Records video from the camera into a temporary MP4 while showing a live preview and a progress
 * bar. The camera is opened when the preview surface is created and released when it is destroyed.
 * startRecording makes the output file, builds a MediaRecorder on the unlocked camera and starts a
 * one-second timer that advances the bar and calls stopRecording at the limit. stopRecording
 * cancels the timer, stops and releases the recorder and releases the camera. camera, recorder,
 * timer and the progress bar are shared between the UI callbacks and the timer thread.
 */
package com.evnelix.chat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evnelix.R;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.tools.AppLogs;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {
    private Camera camera;
    private RecordFinishListener listener;

    @SuppressWarnings("FieldCanBeLocal")
    private Timer timer;
    /**
     * Counts timer ticks since the last startRecording; it is the progress bar's value.
     */
    private int recordedSeconds;
    private MediaRecorder recorder;
    private File outputFile = null;
    private SurfaceHolder surfaceHolder;
    private int videoWidth = 640;// 视频尺寸
    private int videoHeight = 480;
    /**
     * True: the surface callback opens the camera; false: startRecording opens it.
     */
    private boolean previewEnabled = true;
    /**
     * Limit in timer ticks of one second; the first tick runs at once, so 100 ticks stop recording
     * about 99 s after the start.
     */
    private int maxDuration = 100;
    private ProgressBar progressBar;
    private SurfaceView surfaceView;

    public MovieRecorderView(final Context context) {
        this(context, null);
    }

    public MovieRecorderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MovieRecorderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Inflates the layout into this view; both children are looked up in it.
        View view = LayoutInflater.from(context).inflate(R.layout.surface_view, this);
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setMax(maxDuration);

        surfaceHolder = surfaceView.getHolder();// 取得管理的控制
        surfaceHolder.addCallback(new SurfaceCallback());// 添加回调接口
        // surfaceview不维护自己的缓冲区然而等待屏幕的渲染引擎将内容推送给用户;
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Any open camera is released first; if Camera.open fails, camera stays null and the method
     * returns with no preview.
     */
    @SuppressWarnings("deprecation")
    private void openCamera() throws IOException {
        if (camera != null) {
            this.releaseCamera();
        }
        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            this.releaseCamera();
        }
        if (camera != null) {
            if (camera != null) {// 设置camera的屏幕方向
                Camera.Parameters p = camera.getParameters();
                p.set("orientation", "portrait");
                camera.setParameters(p);
            }
            // 正常开启
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Unlocking hands the camera to MediaRecorder, which needs it unlocked before
            // setCamera.
            camera.unlock();
        }
    }

    // 释放资源
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            // Locking takes the camera back from MediaRecorder before it is released.
            camera.lock();// 锁定camera
            camera.release();
            camera = null;
        }
    }

    /**
     * The MediaRecorder setters run in the order its state machine needs: sources, then output
     * format, then encoders, size and file, then prepare and start.
     */
    public final void startRecording(final RecordFinishListener onRecordFinishListener) {
        this.listener = onRecordFinishListener;
        File file = new File(StoragePaths.audioDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // createTempFile adds a unique part between the prefix and the suffix, so each
            // recording gets its own file.
            outputFile = File.createTempFile("recording", ".mp4", file);
            AppLogs.logWarn(outputFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be made, no recorder is created and the old recorder and camera
            // are left as they were.
            return;
        }
        try {
            if (!previewEnabled) {
                this.openCamera();
            }
            recorder = new MediaRecorder();// 创建mediarecorder对象
            recorder.reset();
            if (camera != null) {
                recorder.setCamera(camera);
            }
            recorder.setOnErrorListener(this);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());// 这两项需要放在setOutputFormat之前
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setVideoSize(videoWidth, videoHeight);
            // 5 * 1024 * 1024 is 5,242,880 bits per second.
            recorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            recorder.setOrientationHint(90);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();// 准备录制

            // A failed start is only logged; the timer below still runs and will call
            // stopRecording at the limit.
            try {
                recorder.start();// 开始录制
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (camera != null) {
                camera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(final boolean success, final Camera camera) {
                    }
                });
            }
            recordedSeconds = 0;
            // 定时器 计时
            timer = new Timer();
            // The task runs on the Timer's own thread, so stopRecording can be called from there
            // as well as from the UI.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recordedSeconds++;
                    progressBar.setProgress(recordedSeconds);
                    if (recordedSeconds == maxDuration) {// 达到最长录制时间后停止
                        stopRecording();
                    }
                }
            }, 0, 1000);

        } catch (IOException e) {
            // A preview or prepare failure skips the timer, so the bar does not move.
            e.printStackTrace();
        }
    }

    /**
     * Each step checks for null, so calling this with no active recording just resets the bar and
     * releases the camera; preview stays stopped until the surface is created again.
     */
    public final void stopRecording() {
        progressBar.setProgress(0);
        if (timer != null) {
            timer.cancel();
        }
        if (recorder != null) {
            recorder.setOnErrorListener(null);
            // The error listener and preview surface are detached before stop, so a failing stop
            // cannot reach onError.
            recorder.setPreviewDisplay(null);
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (recorder != null) {
            recorder.setOnErrorListener(null);
            try {
                recorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared so the next startRecording builds a new recorder.
        recorder = null;
        this.releaseCamera();
    }

    public final File getOutputFile() {
        return outputFile;
    }

    @Override
    public void onError(final MediaRecorder mr, final int what, final int extra) {
        if (mr != null) {
            try {
                mr.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface RecordFinishListener {
    }

    // surface build need
    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // The camera is opened only once a surface exists to show the preview on.
            if (previewEnabled) {
                try {
                    openCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            if (previewEnabled) {
                releaseCamera();
            }
        }
    }

}
