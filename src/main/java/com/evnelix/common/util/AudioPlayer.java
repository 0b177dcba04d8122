/*
 * Plays voice clips from a URL or a local file through one shared AudioStreamer engine. playUrl
 * hashes the URL with Md5FileNameGenerator into a file name under the audio directory. If that
 * file exists it is played at once; otherwise it is downloaded, and a Handler message reporting
 * success passes the saved path to playFile. playFile installs a fresh state listener on the
 * engine before starting playback, turning engine states into the caller's onError or onComplete.
 * playUrl and stop halt whatever the engine was playing, but playFile called on its own does not
 * stop it first.
 */
package com.evnelix.common.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.milenex.audio.AudioStreamer;
import com.milenex.audio.AudioStreamer.AacRecorder;
import com.milenex.audio.AudioStreamer.StreamListener;
import com.evnelix.model.net.FileDownloader;

import java.io.File;

/**
 * 语音播放控制器
 *
 */
public final class AudioPlayer {
    
    /**
     * Created lazily by getInstance, whose class lock keeps two threads from each building an
     * engine.
     */
    private static AudioPlayer instance;
    
    /**
     * Read from StoragePaths.audioDir once, when this class is first initialized; if
     * initDirectories later points audioDir at internal storage, this copy keeps the earlier
     * value.
     */
    private static final String audioDir = StoragePaths.audioDir;
    
    private AudioStreamer engine;
    
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }
    
    /**
     * 播放回调接口
     * 
     */
    public interface AudioPlayListener {
        
        /**
         * 加载出错
         */
         void onError();
        
        /**
         * 播放完毕
         */
         void onComplete();
        
    }
    
    /**
     * Gives every StreamListener callback an empty body, so playFile only has to override
     * onStateChanged.
     */
    public class RecordListenerAdapter implements StreamListener {
        @Override
        public void onRecordFinished(AacRecorder record, boolean recordSuccess) {
        }
        
        @Override
        public void onRecordVolume(long timer, float amplitude) {
        }
        
        @Override
        public void onPlayVolume(long timer, float amplitude) {
        }
        
        @Override
        public void onStateChanged(int state) {
        }
    }
    
    private AudioPlayer() {
        engine = new AudioStreamer();
    }
    
    /**
     * 播放声音URL<br>
     * <br>
     * 如果本地已经下载了该URL的语音则无需重新下载，否则开启下载线程进行下载<br>
     * 
     * @param url
     * @param audioPlayListener
     */
    public final void playUrl(final String url, final AudioPlayListener audioPlayListener) {
        // 首先尝试中断可能正在播放的语音
        engine.stopPlayback();
        
        // The cache file name depends only on the URL, so the same URL always maps to the same
        // file and a second request plays the cached copy without downloading.
        String audioFileName = new Md5FileNameGenerator().generate(url);
        File audioFile = new File(audioDir, audioFileName);
        if (audioFile.exists()) {
            playFile(audioFile, audioPlayListener);
        } else {
            // 开启下载线程
            String path = audioFile.getPath();
            // The no-argument Handler binds to the calling thread's Looper, so playUrl must run on
            // a thread that has one, and download results are handled back on that thread.
            FileDownloader downloader = new FileDownloader(url, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // 下载进度
                        case 2022:
                            if (audioPlayListener != null) {
                            }
                            break;
                        
                        // 下载成功
                        case 2023:
                            // The downloaded path arrives in msg.obj; an empty path or a file that
                            // is missing falls through to onError instead of playing.
                            String path = (String) msg.obj;
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    playFile(file, audioPlayListener);
                                    break;
                                }
                            }
                            
                            if (audioPlayListener != null) {
                                audioPlayListener.onError();
                            }
                            break;
                        
                        // 下载失败
                        case 2024:
                            if (audioPlayListener != null) {
                                audioPlayListener.onError();
                            }
                        default:
                            break;
                    }
                }
            });
            downloader.setUrl(url);
            downloader.setSavePath(path);
            downloader.start();
        }
    }
    
    /**
     * 播放声音文件<br>
     * 
     * 本地已存在该声音文件<br>
     * 
     * @param file
     *        本地声音文件
     * @param audioPlayListener
     */
    public final void playFile(File file, final AudioPlayListener audioPlayListener) {
        AudioStreamer.setSpeakerOn(true);
        // Replacing the shared listener means a clip started earlier no longer reports to its own
        // caller; it is set before startPlayback so the first state change of this clip is seen.
        engine.listener = new RecordListenerAdapter() {
            @Override
            public void onStateChanged(final int state) {
                // States -1 and 2 map to onError and onComplete; states 0 and 1 are received but
                // passed on to nobody.
                switch (state) {
                    // 播放出错
                    case -1:
                        if (audioPlayListener != null) {
                            audioPlayListener.onError();
                        }
                        break;
                    // 播放完毕
                    case 2:
                        if (audioPlayListener != null) {
                            audioPlayListener.onComplete();
                        }
                        break;
                    case 0:
                        if (audioPlayListener != null) {
                        }
                        break;
                    case 1:
                        if (audioPlayListener != null) {
                        }
                        break;
                }
            }
        };
        engine.startPlayback(file.getPath());
    }
    
    /**
     * 停止声音播放
     */
    public final void stop() {
        engine.stopPlayback();
        // Leaves speaker output on after stopping, the same setting playFile applies before it
        // plays.
        AudioStreamer.setSpeakerOn(true);
    }
    
}
