/*
 * Lets the user preview a recorded video and publish it with a description. The "path" extra sets
 * the video file and reveals a preview box whose play button plays it inline, while the "camera"
 * extra is stored as cameraFlag and sent along with the upload. Tapping the right button checks
 * the description, shows a wait dialog, may extract and save a cover frame, and runs
 * PublishVideoTask. The task reports back through onResult, which dismisses the dialog and either
 * shows an error or closes the page and notifies other screens.
 */
package com.evnelix.dynamic.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.util.VideoFrameUtils;
import com.evnelix.control.crop.BaseActivity;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.dynamic.async.PublishVideoTask;
import com.evnelix.more.view.MyInfoActivity;
import com.evnelix.nearby.callback.TaskCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

public class PubVideoBlogActivity extends BaseActivity implements TaskCallback {
    private String videoPath = "";
    private String cameraFlag = "";
    VideoView videoView;
    private EditText descriptionEdit;
    ImageView playButton;
    private Button leftButton, rightButton;
    private RelativeLayout playBox;
    /**
     * Created anew on each publish tap and dismissed in onResult.
     */
    private WaitDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_video_blog);
        playBox = (RelativeLayout) findViewById(R.id.video_play_box);
        videoView = (VideoView) findViewById(R.id.video_play);
        playButton = (ImageView) findViewById(R.id.video_play_button);
        rightButton = (Button) findViewById(R.id.rightButton);
        leftButton = (Button) findViewById(R.id.leftButton);
        descriptionEdit = (EditText) findViewById(R.id.video_descripe);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Whitespace-only descriptions count as empty, so "   " is rejected with a toast
                // and no upload starts.
                if (descriptionEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(PubVideoBlogActivity.this, "请填写描述信息", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = new WaitDialog(PubVideoBlogActivity.this);
                    progressDialog.shrinkToSquare();
                    progressDialog.show();
                    String videoCoverPath="";
                    // A cover image is produced only for the "-1" flag; for any other value an
                    // empty cover path is sent.
                    if (cameraFlag.equals("-1")) {
                        videoCoverPath = saveCover(VideoFrameUtils.getVideoFrame(videoPath), System.currentTimeMillis() + "");
                    }
                    PublishVideoTask publishVideoTask = new PublishVideoTask(PubVideoBlogActivity.this);
                    // The task parameters are positional: video path, trimmed description, camera
                    // flag, cover path.
                    publishVideoTask.execute(new String[]{videoPath, descriptionEdit.getText().toString().trim(), cameraFlag,videoCoverPath});
                }
            }
        });
        final String path = getIntent().getStringExtra("path");
        cameraFlag = getIntent().getStringExtra("camera");//0标识后置摄像头
        // With a blank path the preview box keeps its layout visibility and no play handler is
        // set, while publishing still uses the empty videoPath.
        if (!ConstellationUtils.isBlank(path)) {
            AppLogs.logWarnWithTag("devuser", "录制的路径:" + path);
            videoPath = path;
            playBox.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    playButton.setVisibility(View.GONE);
                    // Each tap sets a fresh URI and controller before starting playback at once.
                    if (path != "") {
                        videoView.setVideoURI(Uri.parse(path)); //设置视频路径
                        final MediaController mediaController = new MediaController(PubVideoBlogActivity.this);
                        // The controller is attached but hidden, so the preview shows no playback
                        // controls.
                        mediaController.setVisibility(View.INVISIBLE);
                        videoView.setMediaController(mediaController);
                        videoView.requestFocus();
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                // Restores the play button that was hidden at the start of the
                                // tap, so the clip can be replayed.
                                playButton.setVisibility(View.VISIBLE);
                            }
                        });
                        videoView.start();

                    }
                }
            });
        }
    }

    /**
     * Scales the frame to a fixed 500x375 bitmap regardless of the source aspect ratio and writes
     * it as a PNG into the audio storage directory. The name joins the given id with a fixed
     * suffix, so an id of "12345" yields 12345privateVideoCover.png. Write errors are swallowed
     * and the absolute path is returned either way, so callers cannot tell whether the file
     * exists.
     */
    private static String saveCover(Bitmap bit, String msgId) {
        String picPath = "";
        Bitmap bitmap = Bitmap.createScaledBitmap(bit, 500, 375, false);

        OutputStream outStream = null;

        String local_file = StoragePaths.audioDir + "/";
        File file = new File(local_file, msgId + "privateVideoCover.png");

        try {
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();

        } catch (Exception e) {
        }

        picPath = file.getAbsolutePath();
        return picPath;
    }

    @Override
    public void onResult(int taskID, Map<String, Object> result) {
        // Only task ID 1 is handled; any other ID is ignored and leaves the dialog showing.
        if (taskID == 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The map is read as a Boolean under "result" and an optional message under "content".
            boolean bSucess = (Boolean) result.get("result");
            String content = (String) result.get("content");

            if (!bSucess) {
                // A non-blank message from the task is shown in preference to the generic
                // upload-failure toast.
                if (!ConstellationUtils.isBlank(content)) {
                    Toast.makeText(this, content,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "上传失败,请检查网络",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                finish();
                // The broadcast lets other screens react to a successful post; MyInfoActivity,
                // when its static instance exists, is also refreshed directly.
                Intent intent = new Intent("com.evnelix.sendblog.success.action2");
                ApplicationBase.instance.sendBroadcast(intent);
                if (MyInfoActivity.instance != null) {
                    MyInfoActivity.instance.loadLocalBlogs();
                    MyInfoActivity.instance.releaseWakeLock();
                }

            }
        }
    }
}
