/*
 * Plays a video named by intent extras, either straight from a local path or, for an http source,
 * after the system DownloadManager has fetched it into the received-video folder. onCreate checks
 * the extras, shows an optional preview image, then plays at once, resumes tracking a download
 * stored in DownloadsDao, or enqueues a new one. While a download runs, ProgressUpdater polls it
 * every 500 ms and DownloadCompleteReceiver waits for the completion broadcast before playing the
 * file. With no "from" extra the video belongs to a chat message: completion updates that message,
 * and after 15 seconds a thread updates it again and closes the activity through handler9.
 */
package com.evnelix.ranking.views.activitys;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.DownloadsDao;
import com.evnelix.chat.dao.DownloadsDao.DownloadInfo;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.view.RoundProgressBar;
import com.evnelix.common.database.DbManager;
import com.evnelix.common.util.DownloadHelper;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.view.BaseActivity;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayVideoActiviy extends BaseActivity {
    private ImageView previewView;
    private Button backButton;
    private ScalableVideoView videoView;
    /**
     * Stream whose file descriptor is handed to the video view; it is kept in a field so onDestroy
     * can close it.
     */
    private FileInputStream fileStream;
    private String msgId;
    RoundProgressBar progressBar;
    private DownloadManager downloadManager;
    DownloadHelper downloadHelper;
    /**
     * -1 means no download is known. It is set from the stored record or from enqueue, and
     * completion broadcasts are matched against it.
     */
    long downloadId = -1;
    private ScheduledExecutorService scheduler;
    private DownloadCompleteReceiver downloadReceiver;
    private DownloadsDao downloadsDao;
    private String filePath;
    /**
     * Destination of the download: the stored record's path when one exists, otherwise the
     * generated timestamp file.
     */
    private String localPath = null;
    /**
     * Blank means the video comes from a chat message, which makes msgId required and turns on the
     * message updates after download; any other value skips them.
     */
    private String from = "";
    //预览图地址
    private String preUrl = "";
    /**
     * Finishing before setContentView on a missing path (or, in the chat case, a missing message
     * id) means no view is touched on that exit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgId = getIntent().getStringExtra("msgId");
        filePath = getIntent().getStringExtra("file_path");
        from = getIntent().getStringExtra("from");
        preUrl = getIntent().getStringExtra("preUrl");

        AppLogs.logWarnWithTag("PlayVideoActiviy", "file source path: " + filePath);
        if (ConstellationUtils.isBlank(this.from)) {
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(msgId)) {
                showToastResId(R.string.video_file_not_exists);
                finish();
                return;
            }
        } else {
            if (TextUtils.isEmpty(filePath)) {
                showToastResId(R.string.video_file_not_exists);
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_play_video);
        previewView = (ImageView) findViewById(R.id.preView);
        backButton = (Button) findViewById(R.id.leftButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        if (!ConstellationUtils.isBlank(preUrl)) {
            previewView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(this.preUrl, previewView);
        }

        videoView = (ScalableVideoView) findViewById(R.id.video_view);
        try {
            // Any exception from this call is printed and ignored, so setup goes on.
            videoView.setDataSource("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar = (RoundProgressBar) findViewById(R.id.progressView);
        // Starts the ring at 5 so it is not empty before the first poll arrives.
        progressBar.setProgress(5);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadHelper = new DownloadHelper(downloadManager);
        String userID = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
        downloadsDao = new DownloadsDao(DbManager.getInstance().getDatabase(userID), this);
        // Only sources starting with "http" go through DownloadManager; anything else is opened as
        // a local file path.
        if (filePath.startsWith("http")) {
            DownloadInfo downloadInfo = downloadsDao.getDownloadInfo(filePath);
            if (downloadInfo != null) {
                downloadId = downloadInfo.getDownloadId();
                localPath = downloadInfo.getFilePath();
            }
            int status = -1;
            // Status is queried only for a stored id; otherwise it stays -1, which forces a new
            // download below.
            if (downloadId != -1) {
                status = downloadHelper.getStatus(downloadId);
            }
            // Plays at once only when a stored record exists and its download reports success; a
            // running or pending download falls through to waiting without being enqueued again.
            boolean hasDownload = downloadInfo == null ? false
                    : status == DownloadManager.STATUS_SUCCESSFUL;
            if (!hasDownload) {
                downloadReceiver = new DownloadCompleteReceiver();
                // The receiver is registered before any enqueue so a fast completion broadcast
                // cannot be missed.
                registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                // Example: no record gives -1 and a new request; a record with STATUS_RUNNING
                // skips this block and keeps tracking the existing id.
                if (status == -1 || status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_PAUSED) {
                    File videoDir = new File(StoragePaths.receivedVideoDir);
                    if (!videoDir.exists() || !videoDir.isDirectory()) {
                        videoDir.mkdirs();
                    }
                    // A millisecond timestamp name keeps a new download from overwriting an
                    // earlier file in the same folder.
                    File videoFile = new File(videoDir, System.currentTimeMillis() + ".mp4");
                    localPath = videoFile.getPath();
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filePath));
                    request.setDestinationUri(Uri.fromFile(videoFile));
                    request.setVisibleInDownloadsUi(false);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    downloadId = downloadManager.enqueue(request);
                    AppLogs.logWarnWithTag("PlayVideoActiviy", "download file path = " + localPath);
                    AppLogs.logWarnWithTag("PlayVideoActiviy", "download file downloadId = " + downloadId);
                    DownloadInfo newdownloadInfo = new DownloadInfo();
                    newdownloadInfo.setDownloadId(downloadId);
                    newdownloadInfo.setFilePath(localPath);
                    newdownloadInfo.setFileUrl(filePath);
                    // Saving the record under the URL lets a later opening of the same URL find
                    // this id and path instead of downloading again.
                    downloadsDao.saveDownloadInfo(newdownloadInfo);
                }
                // Polling starts at once and repeats until initTitleBar shuts the scheduler down.
                scheduler = Executors.newScheduledThreadPool(3);
                scheduler.scheduleAtFixedRate(new ProgressUpdater(this), 0, 500, TimeUnit.MILLISECONDS);
            } else {
                playVideo(downloadInfo.getFilePath());
            }
        } else {
            playVideo(filePath);
        }
    }
    /**
     * Posts the work to the video view's queue so playback runs on the UI thread even when called
     * from the receiver. It hides the progress ring and preview, opens the file and passes its
     * descriptor; an IOException only shows a toast, leaving the view idle.
     */
    private void playVideo(final String path) {
        videoView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.GONE);
                    previewView.setVisibility(View.GONE);
                    File video = new File(path);
                    fileStream = new FileInputStream(video);
                    videoView.setDataSource(fileStream.getFD());
                    videoView.prepare();
                    videoView.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    showToastResId(R.string.play_video_failed);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Closes the stream opened by playVideo; a close failure is ignored.
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
            }
        }
        super.onDestroy();
        // Releases the receiver and scheduler if a completed download has not already done so.
        initTitleBar();
    }
    /**
     * Unregisters the completion receiver and shuts the scheduler down, nulling each so a second
     * call, from onDestroy after completion, does nothing. shutdown starts no new polls but lets
     * one already running finish.
     */
    private void initTitleBar() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }
    /**
     * Acts only on a broadcast whose id equals this activity's download and whose status is
     * successful; broadcasts for other downloads are ignored.
     */
    final class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long tmpDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (tmpDownloadId != -1 && tmpDownloadId == downloadId) {
                int status = downloadHelper.getStatus(tmpDownloadId);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // For a chat video, writes state 5 and the local file to the message held by
                    // the open chat screen, if any, and to the database row.
                    if (ConstellationUtils.isBlank(from) && NewChatActivity.instance != null) {
                        NewChatActivity chatActivity = NewChatActivity.instance;
                        ChatMessage message = chatActivity.chatAdapter.findMessage(msgId);
                        if (message != null) {
                            message.setState(5);
                            message.setLocalFileName(localPath);
                        }
                        ChatMessageDao chatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
                        chatMessageDao.markFileReady(msgId, localPath);
                    }
                    // Polling and listening stop before playback so the ring is not shown again.
                    initTitleBar();
                    progressBar.setVisibility(View.GONE);
                    playVideo(localPath);
                    // Chat videos start a thread that sleeps fifteen one-second steps; an
                    // interrupt ends the wait early, and the steps after it still run.
                    if (ConstellationUtils.isBlank(from)) {
                        //阅后即焚
                        new Thread() {
                            public int seconds = 15;
                            public void run() {
                                try {
                                    while (seconds > 0) {
                                        Thread.sleep(1000);
                                        seconds--;
                                    }
                                } catch (InterruptedException e) {
                                }
                                // After the wait: state 6 is stored for the message, localPath
                                // goes to sz.itguy.a.a_2.a, msgId is broadcast, and handler9 is
                                // asked to finish.
                                if (ConstellationUtils.isBlank(from)) {
                                    ChatMessageDao chatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
                                    chatMessageDao.updateState(msgId, 6);
                                }
                                sz.itguy.a.a_2.a(localPath);
                                if (ConstellationUtils.isBlank(from)) {
                                    Intent intent = new Intent("com.evnelix.intent.action.ACTION_FIRE_MESSAGE");
                                    intent.putExtra("msgId", msgId);
                                    ApplicationBase.instance.sendBroadcast(intent);
                                }
                                // finish is routed through handler9 because this code runs on the
                                // worker thread.
                                handler9.sendEmptyMessage(1);
                            }
                        }.start();
                    }
                }
            }
        }
    }
    /**
     * Turns byte counts into a 0 to 100 percentage, dividing as double so the fraction is not
     * truncated to 0 first. Examples: 250 of 1000 gives 25, 1 of 3 gives 33, sofar above total
     * gives 100, and a zero or negative value gives 0.
     */
    public static int calculateProgress(long sofar, long total) {
        int progress = 0;
        if (total > 0 && sofar > 0) {
            if (sofar > total) {
                progress = 100;
            } else {
                progress = (int) ((sofar / (double) total) * 100);
            }
        }
        return progress;
    }
    /**
     * Holds the activity through a weak reference so a queued poll does not keep a finished
     * activity reachable.
     */
    static final class ProgressUpdater implements Runnable {
        private WeakReference<Activity> activityRef;
        public ProgressUpdater(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }
        @Override
        public void run() {
            Activity activity = this.activityRef.get();
            // Once the activity has been collected, or is not a PlayVideoActiviy, the tick does
            // nothing.
            if (activity != null && activity instanceof PlayVideoActiviy) {
                final PlayVideoActiviy activiy = (PlayVideoActiviy) activity;
                activiy.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activiy.progressBar.setVisibility(View.VISIBLE);
                        // Index 0 is used as bytes downloaded and index 1 as total bytes.
                        int[] bytesAndStatus = activiy.downloadHelper.getBytesAndStatus(activiy.downloadId);
                        activiy.progressBar.setProgress(calculateProgress(bytesAndStatus[0], bytesAndStatus[1]));
                    }
                });
            }
        }
    }
 /**
  * A Handler made with no Looper argument binds to the thread that builds the activity, so finish
  * runs there; what 1 finishes the activity and other values are ignored.
  */
 private Handler handler9 = new Handler() {
    	public final void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				break;
			}
    	};
    	
    };
}
