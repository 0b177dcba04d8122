/*
 * Downloads a URL to a local file on a background thread, writing it in 1 KB chunks and reporting
 * progress, success or failure. When built with isMainThread, results become Handler messages
 * (2022 progress, 2023 success, 2024 failure) handled on the constructing thread; otherwise the
 * listener is called directly from the download thread. start spawns a thread that runs download,
 * which can also be called directly and returns true once the stream has been written out.
 * Failures are tagged with a code in arg1: 0 for a bad URL, 1 for a file not found, 2 for other
 * I/O errors including a short stream, 3 for anything else.
 */
package com.evnelix.common.util;

import android.os.Handler;
import android.os.Message;

import com.evnelix.model.net.HttpHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载器<br>
 * 
 */
public final class FileDownloader {

    // 用于下载文件的线程
    private Thread downloadThread = null;
    
    private String downloadUrl;    // 下载链接地址
    
    private String savePath = null; // 保存路径
    
    /**
     * Starts false and no method here changes it; while it is false, pos stays 0, no Range header
     * is sent and the length comes from the server.
     */
    private boolean resumeEnabled = false; // 是否开启断点续传
    
    /**
     * Used as the end of the Range header and as the progress total only when resuming.
     */
    private long totalSize = 0L;            // 下载文件总长度

    private Handler mainHandler = null;
    
    private DownloadListener callback = null;

    public interface DownloadListener {
        void onSuccess(String filename); 

        void onError();
        
        void onProgress(int progress);
    }

    /**
     * 构造方法<br>
     * 
     * @param url
     * @param callback
     * @param isMainThread
     */
    public FileDownloader(final String url, final DownloadListener callback, final boolean isMainThread) {
       
        this.downloadUrl = url;
        this.callback = callback;
        if (isMainThread) {
            // The no-argument Handler binds to the constructing thread's Looper, so that thread
            // needs one and receives every callback.
            mainHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages are dropped when no listener was given.
                    if (FileDownloader.this.callback != null) {
                        switch (msg.what) {
                            // 下载进度
                            case 2022:
                                FileDownloader.this.callback.onProgress(msg.arg1);
                               
                                break;
                            // 下载成功
                            case 2023:
                            	FileDownloader.this.callback.onSuccess((String) msg.obj);
                                break;
                            // 下载失败
                            case 2024:
                            	FileDownloader.this.callback.onError();
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
        }
        
    }
    

    /**
     * 设置文件存储路径
     * 
     * @param path
     */
    public final void setSavePath(final String path) {
        savePath = path;
    }

    /**
     * 开始下载文件
     */
    public final void start() {
        // Each call builds a new thread, so calling start twice runs two downloads into the same
        // file.
        downloadThread = new Thread() {
            @Override
            public void run() {
                download();
            }
        };
        downloadThread.start();
    }

    /**
     * 执行下载操作
     * 
     * @return
     */
    public final boolean download() {
        RandomAccessFile seekfile = null;
        File savefile = null;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        long pos = 0L;

        try {
            if (ConstellationUtils.isBlank(savePath)) {
                // A blank path falls back to a fixed file name in the apk directory.
                savePath = StoragePaths.apkDir + "obdario.apk";
            }

            System.out.println("mSavePath=" + savePath);

            savefile = new File(savePath);
            // ensureFileExists creates missing parent folders and an empty file; a false result is
            // reported as failure code 3.
            if (!StoragePaths.ensureFileExists(savefile)) {
                notifyFailure(3);
                return false;
            }

            if (resumeEnabled) {
                try {
                    seekfile = new RandomAccessFile(savefile, "r");
                    // The bytes already on disk become the resume offset; if the file cannot be
                    // opened, the download starts over from 0.
                    pos = seekfile.length();
                } catch (Exception e) {
                    pos = 0L;
                }
            }

            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", HttpHelper.getUserAgent());
            conn.setRequestProperty("X-API-UA", HttpHelper.getUserAgent());
            if (pos > 0) {
                conn.setRequestProperty("Range", "bytes=" + pos + "-" + totalSize);
            }
            inputStream = conn.getInputStream();
            int readCount = 0;
            int percent = 0;
            int lastPercent = 0;
            long length;
            byte[] buffer = new byte[1024];
            if (resumeEnabled) {
                // 支持断点续传的情况
                length = totalSize;
                if (pos > 0) {
                    percent = (int) (pos * 100 / length);
                    notifyProgress(percent);
                    lastPercent = percent;
                }
            } else {
                // 不支持断点续传的情况
                length = conn.getContentLength();
            }

            // Appends only when resuming after the bytes already there; otherwise the file is
            // written anew.
            outputStream = new FileOutputStream(savePath, pos > 0);
            int numread;
            while ((numread = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, numread);
                readCount += numread;
                // Multiplying by 100L keeps the product in long, since readCount * 100 in int
                // would overflow past about 21 MB. With a length of 2048, percent is 50 after 1024
                // bytes. When the server gives no length, getContentLength returns -1, percent
                // goes negative and no progress is reported.
                percent = (int) (readCount * 100L / length);

                // Reporting only on a rise limits progress messages to about one per percent
                // rather than one per 1 KB read.
                if (percent > lastPercent) {
                    notifyProgress(percent);
                    lastPercent = percent;
                }
            }

            inputStream.close();
            outputStream.close();
            // A stream that ends before the announced length is reported as a failure (code 2).
            if (length > 0 && pos + readCount < length) {
                throw new IOException("Download incomplete, downSize=" + readCount + " length=" + length);
            }

            if (mainHandler != null) {
                Message message = new Message();
                message.what = 2023;
                message.obj = savePath;
                mainHandler.sendMessage(message);
            } else {
                if (callback != null) {
                    callback.onSuccess(savePath);
                }
            }

            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            notifyFailure(0);
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            notifyFailure(1);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(2);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(3);
            return false;
        }
    }

    /**
     * Like failure, progress goes either through the handler or directly, never both.
     */
    private void notifyProgress(final int resultState) {
        if (mainHandler != null) {
            Message message = new Message();
            message.what = 2022;
            message.arg1 = resultState;
            mainHandler.sendMessage(message);
        } else if (callback != null) {
            callback.onProgress(resultState);
        }
    }
    
    /**
     * Failure goes either through the handler or directly, never both.
     */
    private void notifyFailure(final int resultState) {
        if (mainHandler != null) {
            Message message = new Message();
            message.what = 2024;
            message.obj = null;
            // The handler above calls onError with no argument, so this code does not reach the
            // listener.
            message.arg1 = resultState;
            mainHandler.sendMessage(message);
        } else if (callback != null) {
            callback.onError();
        }
    }
}
