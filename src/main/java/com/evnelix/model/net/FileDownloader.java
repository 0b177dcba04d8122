/*
 * Downloads one URL over HTTP into a file and reports through an optional Handler. start runs
 * download on a new thread and discards its boolean result, so callers of start learn the outcome
 * only from handler messages. Calling download directly blocks the caller until it finishes. The
 * URL, and optionally the save path, must be set before starting, either through the two-argument
 * constructor or the setters.
 */
package com.evnelix.model.net;

import android.os.Handler;
import android.os.Message;

import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.common.util.ConstellationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader
{
  Thread downloadThread = null;

  private Handler handler = null;

  private String url = null;

  private String savePath = null;

  /**
   * When true, download appends to the existing file and requests only the missing byte range,
   * using totalLength as the full size.
   */
  private boolean resume = false;

  private long totalLength = 0L;

  public FileDownloader(String url, Handler handler)
  {
    this.url = url;
    this.handler = handler;
  }

  public FileDownloader()
  {
  }

  public final void setSavePath(String savePath)
  {
    this.savePath = savePath;
  }

  public final void setUrl(String url)
  {
    this.url = url;
  }

  public final void start()
  {
    this.downloadThread = new Thread()
    {
      public final void run()
      {
        FileDownloader.this.download();
      }
    };
  
    this.downloadThread.start();

  }

  // Reports progress as 2022, success as 2023 (obj = save path), failure as 2024
  public final boolean download()
  {
    InputStream in = null;
    FileOutputStream out = null;
    try
    {
      // A blank save path falls back to a new temporary path, which stays in the field for later
      // runs.
      if (ConstellationUtils.isBlank(this.savePath))
        this.savePath = MediaManager.newTempMediaPath();
      File savefile = new File(this.savePath);
      boolean isok = MediaManager.createFile(savefile, !this.resume);
      if (!isok)
      {
        sendMessage(2024, null);
        return false;
      }
      long startPos = 0L;
      if (this.resume)
      {
        try
        {
          // The bytes already on disk set where the range starts; for example, 4096 bytes gives
          // Range bytes=4096-totalLength. A read error leaves startPos at 0, so no Range header is
          // sent.
          startPos = new RandomAccessFile(savefile, "r").length();
        }
        catch (Exception e)
        {
          AppLogs.logException(e);
        }
      }

      URL downloadUrl = new URL(this.url);
      HttpURLConnection conn = (HttpURLConnection)downloadUrl.openConnection();
      conn.setRequestProperty("User-Agent", HttpHelper.getUserAgent());
      conn.setRequestProperty("X-API-UA", HttpHelper.getUserAgent());
      if (startPos > 0L)
        conn.setRequestProperty("Range", "bytes=" + startPos + "-" + this.totalLength);
      in = conn.getInputStream();
      if (in == null)
      {
        sendMessage(2024, null);
        return false;
      }

      long sumLen = 0L;
      long fullLen = 0L;
      int tempLen = 0;
      byte[] buffer = new byte[1024];
      // On resume, the share already on disk is reported first; for example, 500 of 1000 bytes
      // sends 50.
      if (this.resume) {
        fullLen = this.totalLength;
        if (startPos > 0L)
        {
          tempLen = (int)(startPos * 100L / fullLen);
          sendProgress(tempLen);
        }

      }
      else
      {
        // getContentLength returns -1 when the server gives no length. Every progress value is
        // then negative, so no progress message goes out and the completeness check below is
        // skipped.
        fullLen = conn.getContentLength();
      }
      // Append mode keeps any bytes already in the file ahead of the new ones.
      out = new FileOutputStream(this.savePath, true);
      while (true)
      {
        int readedLen = in.read(buffer);
        if (readedLen == -1) {
          break;
        }
        out.write(buffer, 0, readedLen);
        sumLen += readedLen;
        // Progress is sent only when the whole percent rises; for example, 2048 bytes read in
        // 1024-byte chunks sends 50 and then 100.
        int progress = (int)(sumLen * 100L / fullLen);
        if (progress > tempLen)
        {
          tempLen = progress;
          sendProgress(tempLen);
        }
      }
      // A stream that ends before the announced length is a failed download, not a success.
      if (fullLen > 0L && startPos + sumLen < fullLen)
        throw new IOException("Download incomplete, downSize=" + sumLen + " fullLen=" + fullLen);

      try
      {
        out.flush();
      }
      catch (Exception e)
      {
        AppLogs.logException(e);
      }

      try
      {
        out.getFD().sync();
      }
      catch (Exception e)
      {
        AppLogs.logException(e);
      }

      sendMessage(2023, this.savePath);
      boolean isok2 = true;
      return isok2;
    }
    catch (Exception e)
    {
      // Any exception ends here, including the incomplete-length check above. The finally block
      // then closes both streams, and the failure message below is sent.
      AppLogs.logException(e);
    }
    finally
    {
      if (in != null)
        try {
          in.close();
        }
        catch (IOException e)
        {
          AppLogs.logException(e);
        }
      if (out != null)
        try {
          out.close();
        }
        catch (IOException e)
        {
          AppLogs.logException(e);
        }
    }

    sendMessage(2024, null);
    return false;
  }

  private void sendProgress(int resultState)
  {
    // Without a handler, messages are dropped and the download runs on unaffected.
    if (this.handler != null)
    {
      Message msg = new Message();
      msg.what = 2022;
      msg.arg1 = resultState;
      this.handler.sendMessage(msg);
    }
  }

  private void sendMessage(int what, Object obj) {
    if (this.handler != null)
    {
      Message msg = new Message();
      msg.what = what;
      msg.obj = obj;
      this.handler.sendMessage(msg);
    }
  }
}
