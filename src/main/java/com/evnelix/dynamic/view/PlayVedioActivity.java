/*
 * Plays a remote video given by the "url" and "id" intent extras, and falls back to a locally
 * cached copy when playback fails. onCreate points the video view at the remote URI and wires
 * three listeners: prepared starts playback, completion rewinds and stops, and error walks a
 * fallback chain. The chain tries the file at cacheFile once, or downloads the video to that same
 * path when no cached file exists; a second failure on either route deletes the cache and closes
 * the page. The flags playing, cacheTried and downloadFailed carry state between these callbacks.
 */
package com.evnelix.dynamic.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evnelix.R;
import com.evnelix.common.util.FileDownloader;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.dynamic.widget.MyVideoView;
import com.evnelix.view.BaseActivity;

import java.io.File;

/**
 * 视频播放页面
 * 播放出错时判断当前是否有缓存文件
 */
public class PlayVedioActivity extends BaseActivity {

    private MyVideoView videoView;
    private String videoUrl = "";    //视频的远程链接
    private String videoId = "";
    private ProgressBar progressBar;
    /**
     * Set true only in onPrepared and cleared by completion, error and onDestroy; onDestroy reads
     * it to decide whether playback still needs stopping.
     */
    public boolean playing = false;  //是否已准备好播放
    private boolean downloadFailed = false;
    /**
     * Guards the cache fallback so the cached file is tried at most once before the error path
     * deletes it.
     */
    private boolean cacheTried = false;
    private File cacheFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoView = (MyVideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.video_play_load_progress);
        videoUrl = getIntent().getStringExtra("url");
        videoId = getIntent().getStringExtra("id");
        // The downloader is given this same path as its save path, so a download lands where the
        // cache check looks; for id "42" the name is pris42.mp4 inside the video directory.
        cacheFile = new File(StoragePaths.videoDir + "/" + "pris" + videoId + ".mp4");

        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        // The bar stays visible until onPrepared hides it.
        progressBar.setVisibility(View.VISIBLE);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                if (videoView != null) {
                    progressBar.setVisibility(View.GONE);
                    // Rewinding before stopping leaves the view at the start if it is played
                    // again.
                    videoView.seekTo(0);
                    initTitleBar();
                    playing = false;
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what,
                                   int extra) {
                // Any exception in the fallback chain ends in the catch below, which deletes the
                // cache file and closes the page.
                try {
                    videoView.seekTo(0);
                    progressBar.setVisibility(View.VISIBLE);//播放错误显示缓冲图象
                    initTitleBar();
                    playing = false;
                    if (cacheFile.exists() && !cacheTried) {
                        cacheTried = true;
                        videoView.setVideoPath(cacheFile.getAbsolutePath());
                        videoView.requestFocus();
                    } else if (cacheFile.exists()) {
                        // The cached copy failed to play too, so it is removed and the page closes.
                        cacheFile.delete();
                        Toast.makeText(PlayVedioActivity.this, "播放失败,请检查网络", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // A download is started only while no earlier download has failed; once
                        // one has, this error closes the page instead.
                        if (!downloadFailed) {
                            FileDownloader fileDownloader = new FileDownloader(videoUrl, new FileDownloader.DownloadListener() {

                                @Override
                                public void onSuccess(String fileName) {
                                    // The downloaded file replaces the remote source, and
                                    // preparing it fires onPrepared again, which starts playback.
                                    videoView.setVideoPath(fileName);
                                    videoView.requestFocus();
                                }

                                @Override
                                public void onError() {
                                    if (cacheFile != null && cacheFile.exists()) {
                                        cacheFile.delete();
                                    }
                                    downloadFailed = true;
                                    Toast.makeText(PlayVedioActivity.this, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                                @Override
                                public void onProgress(int progress) {

                                }

                            }, true);
                            // Matches cacheFile's path so that a later error finds the downloaded
                            // copy through the cache check.
                            fileDownloader.setSavePath(StoragePaths.videoDir + "/" + "pris" + videoId + ".mp4");
                            fileDownloader.start();
                        } else {
                            Toast.makeText(PlayVedioActivity.this, "播放失败,请检查网络", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (Exception e) {
                    if (cacheFile != null && cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    Toast.makeText(PlayVedioActivity.this, "播放失败,请检查网络", Toast.LENGTH_SHORT).show();
                    finish();
                }

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                playing = true;
                // Playback starts as soon as the source is prepared, without a user tap.
                videoView.start();//视频播放
                progressBar.setVisibility(View.GONE);//当前准备成功，可以播放，去掉缓冲界面

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback only if it reached the prepared state and has not since completed or
        // failed.
        if (playing) {
            videoView.seekTo(0);
            initTitleBar();
            playing = false;
        }
    }

    /**
     * 停止播放
     */
    private void initTitleBar() {
        try {
            // Exceptions from stopPlayback are ignored so callers in the listeners and onDestroy
            // carry on with their remaining steps.
            videoView.stopPlayback();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
