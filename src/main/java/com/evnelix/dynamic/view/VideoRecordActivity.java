/*
 * Records a video of up to one minute with the device camera and hands the file to
 * PubVideoBlogActivity. The record button's onClick either starts a MediaRecorder on the current
 * camera or, once at least 18 seconds have elapsed, stops it and opens the publish page. A
 * Runnable posted every second advances an on-screen minute and second counter. That counter text
 * is also what onClick reads to enforce the minimum length and what ends recording at 60 seconds.
 * onResume opens the camera and onPause releases it, stopping an active recording and flagging it
 * to be restarted on return.
 */
package com.evnelix.dynamic.view;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.R;
import com.evnelix.chat.activity.ActivityVideoForbidHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.crop.BaseActivity;
import com.evnelix.dynamic.widget.Preview;

import java.io.File;

/**
 * 视频录制页面
 */
public class VideoRecordActivity extends BaseActivity implements
        View.OnClickListener {
    private MediaRecorder recorder;
    private Camera camera;
    /**
     * Number of cameras found in onCreate; the switch button cycles camera ids modulo this value.
     */
    private int cameraCount;
    private Button recordButton, cancelButton, switchCameraButton;
    private boolean recording = false;
    /**
     * Set by onPause when it interrupts a recording and consumed by onResume to start a new one.
     */
    private boolean restartRecording = false;
    private Preview preview;
    private String outputPath;
    /**
     * backCameraId holds the back-facing id found in onCreate; currentCameraId tracks the id in
     * use, which the orientation hint depends on.
     */
    private int backCameraId, currentCameraId;
    private Handler handler = new Handler();
    private TextView minuteText, secondText, minutePrefix, secondPrefix;
    /**
     * Either "0" or "1", flipped by each camera switch and passed to the publish page as the
     * "camera" extra.
     */
    private String cameraFacing = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        minutePrefix = (TextView) findViewById(R.id.timestamp_minute_prefix);
        minuteText = (TextView) findViewById(R.id.timestamp_minute_text);
        secondPrefix = (TextView) findViewById(R.id.timestamp_second_prefix);
        secondText = (TextView) findViewById(R.id.timestamp_second_text);
        switchCameraButton = (Button) findViewById(R.id.switch_camera);
        cancelButton = (Button) findViewById(R.id.cancel_camera);
        cancelButton.setOnClickListener(this);
        preview = (Preview) findViewById(R.id.camera_preview);
        recordButton = (Button) findViewById(R.id.record_shutter);
        recordButton.setOnClickListener(this);
        // Replaces the activity-level listener registered above, so cancel stops any recording and
        // closes the page without publishing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (recording) {
                    stopRecording(camera);
                }
                finish();
            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Switching needs at least two cameras; the switch button is hidden while
                // recording, so this runs only during preview.
                if (Camera.getNumberOfCameras() > 1) {
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                    // Ids advance cyclically: with two cameras, id 1 wraps to (1 + 1) % 2 = 0.
                    camera = Camera.open((currentCameraId + 1) % cameraCount);
                    currentCameraId = (currentCameraId + 1) % cameraCount;
                    preview.bindCamera(camera);
                    camera.startPreview();
                    if (cameraFacing.equals("0")) {
                        cameraFacing = "1";
                    } else {
                        cameraFacing = "0";
                    }
                } else {
                    Toast.makeText(VideoRecordActivity.this, "您只有一个摄像头", Toast.LENGTH_SHORT).show();
                }

            }
        });
        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // If several cameras face back, the highest such id is kept, since each match overwrites
        // the previous one.
        for (int cameraId = 0; cameraId < cameraCount; cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = cameraId;
                cameraFacing = "0";
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isConsumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back behaves like cancel: any recording stops, the page closes, and the key is
                // always consumed.
                if (recording) {
                    stopRecording(camera);

                }
                finish();
                isConsumed = true;
                break;
            }
            default: {
                isConsumed = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return isConsumed;

    }

    @Override
    protected void onResume() {
        // Any failure to open or attach the camera sends the user to ActivityVideoForbidHelp and
        // closes this page.
        try {
            camera = Camera.open();
            preview.setCamera(camera);
            currentCameraId = backCameraId;
            // A recording stopped when the screen paused starts again with the reopened camera.
            if (restartRecording) {
                restartRecording = false;
                onClick(recordButton);
            }
        } catch (Exception e) {
            startActivity(new Intent(this,ActivityVideoForbidHelp.class));
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (recording) {
            stopRecording(camera);
            restartRecording = true;
        }
        if (camera != null) {
            // The preview callback and view binding are cleared before release, so nothing keeps
            // using the released camera.
            camera.setPreviewCallback(null);
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (recording) {
            // The elapsed time is read back from the counter text rather than kept in a field; at
            // 0 minutes 12 seconds a tap only shows a toast and recording continues.
            int seconds = ConstellationUtils.safeParseInt(secondText.getText()
                    .toString());
            int minutes = ConstellationUtils.safeParseInt(minuteText.getText()
                    .toString());
            if(minutes==0 &&seconds<18){
                Toast.makeText(VideoRecordActivity.this, "录制时间不能少于18秒", Toast.LENGTH_SHORT).show();
            }else{
                stopRecording(camera);
                openPublishPage();
            }
        } else {
            camera = this.camera;
            if (recorder == null)
                recorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder can take it over; stopRecording
            // locks it again.
            camera.unlock();
            recorder.setCamera(camera);


            // Camera id 1 gets a 270-degree rotation hint, and every other id gets 90.
            if (currentCameraId == 1) {
                recorder.setOrientationHint(270);
            } else {
                recorder.setOrientationHint(90);
            }

            // MediaRecorder requires this order: sources first, then the output format, then the
            // encoders.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            // 60000 ms matches the timer, which also stops recording when the counter reaches 60
            // seconds.
            recorder.setMaxDuration(1000 * 60);
            recorder.setPreviewDisplay(preview.getHolder().getSurface());

            File directory = new File(Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MOVIES).getPath()
                    + File.separator + "VideoRecorder");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // Files go to the public Movies/VideoRecorder folder, named by the current time in
            // milliseconds, for example VID_12345.mp4.
            outputPath = directory.getPath() + File.separator + "VID_"
                    + System.currentTimeMillis() + ".mp4";
            recorder.setOutputFile(outputPath);


            // Hidden while recording so the camera cannot be swapped under the recorder; a start
            // failure shows it again.
            switchCameraButton.setVisibility(View.GONE);

            if (recorder != null) {
                try {
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.prepare();
                    recorder.start();
                } catch (Exception e) {
                    // After a failure the recorder is released, the camera locked again and the
                    // timer is not started.
                    recording = false;
                    Log.e("devuser", e.getMessage());
                    recorder.release();
                    recorder = null;
                    camera.lock();
                    switchCameraButton.setVisibility(View.VISIBLE);
                    return;
                }
            }
            recordButton.setBackgroundResource(R.drawable.btn_record_stop);
            recording = true;
            // The first tick is scheduled one second after start; stopRecording cancels any
            // pending tick.
            handler.postDelayed(timerTask, 1000);
        }
    }

    private Runnable timerTask = new Runnable() {
        public void run() {
            int seconds = ConstellationUtils.safeParseInt(secondText.getText()
                    .toString());
            int minutes = ConstellationUtils.safeParseInt(minuteText.getText()
                    .toString());

            // Each tick adds one to the displayed seconds: "9" becomes 10 and hides the seconds
            // prefix, and "59" becomes 60, which rolls the display to 0 and raises the minutes by
            // one.
            seconds++;
            Log.d("devuser", "second: " + seconds);
            if (seconds < 10) {
                secondText.setText(String.valueOf(seconds));
            } else if (seconds >= 10 && seconds < 60) {
                secondPrefix.setVisibility(View.GONE);
                secondText.setText(String.valueOf(seconds));
            } else if (seconds >= 60) {
                secondPrefix.setVisibility(View.VISIBLE);
                secondText.setText("0");
                minuteText.setText(String.valueOf(minutes + 1));
                //控制最长录制时间
                if (recording) {
                    stopRecording(camera);
                    openPublishPage();
                    return;
                }
            }

            //每隔1秒循环执行run方法
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 打开发布页面
     */
    private void openPublishPage() {
        // The intent carries the output file path and the camera-facing flag, which
        // PubVideoBlogActivity reads as "path" and "camera".
        Intent pubVideoBlogIntent = new Intent(this, PubVideoBlogActivity.class);
        pubVideoBlogIntent.putExtra("path", outputPath);
        pubVideoBlogIntent.putExtra("camera", cameraFacing);
        startActivity(pubVideoBlogIntent);
        finish();
    }

    /**
     * Locks the camera back before stopping the recorder, then resets the counter display to zero
     * with both prefixes visible, so the next recording counts from 0:00.
     */
    private void stopRecording(Camera mCamera) {
        if (mCamera != null) {
            mCamera.lock();
        }
        if (recorder != null) {
            try {
                recorder.setOnErrorListener(null);
                recorder.setPreviewDisplay(null);
                // Exceptions from stop or release are swallowed, so the state reset below always
                // runs.
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {


            }
        }
        recording = false;
        handler.removeCallbacks(timerTask);
        minutePrefix.setVisibility(View.VISIBLE);
        minuteText.setText("0");

        secondPrefix.setVisibility(View.VISIBLE);
        secondText.setText("0");
    }
}
