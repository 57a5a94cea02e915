/*
 * Runs one HTTP download as an AsyncTask. onPreExecute reports the start, doInBackground streams
 * the response into the file while filling info.progress, and main-thread callbacks pass progress,
 * completion, error or cancellation to the one listener. Any throwable from download() is caught
 * and kept in mThrowError, so onPostExecute can hand it to onError.
 */
package base.common.download.services;

import android.content.Context;
import android.os.AsyncTask;

import base.common.download.b.DownloadCancelledException;
import base.common.download.b.DownloadException;
import base.common.download.d.DownloadInfo;
import base.common.download.d.DownloadRealInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

/**
 * 功能描述:下载线程。把 info.url 下载到 savePath/fileName，已有的字节用 Range 续传。
 * 失败时 mThrowError 保存原因，再回调 onError；被 stopDownload 停止时回调 onCancel。
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

  private static final int TIMEOUT = 20000;

  private final DownloadInfo info;
  private final DownloadTaskListener listener;
  public Throwable mThrowError;

  public DownloadTask(Context context, DownloadInfo info, DownloadTaskListener listener) {
    this.info = info;
    this.listener = listener;
  }

  public DownloadInfo getDownloadInfo() {
    return info;
  }

  public boolean isSameUrl(String url) {
    return url != null && url.equals(info.url);
  }

  /**
   * cancel(false) only sets the flag and does not interrupt the thread. The read loop notices it
   * on its next buffer and throws, and AsyncTask then calls onCancelled instead of onPostExecute.
   */
  public void stopDownload() {
    cancel(false);
  }

  public void deleteDownloadFile() {
    getFile().delete();
  }

  private File getFile() {
    return new File(info.savePath, info.fileName);
  }

  @Override
  protected void onPreExecute() {
    listener.onStart(this);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      download();
      return true;
    } catch (Throwable e) {
      mThrowError = e;
      return false;
    }
  }

  private void download() throws Exception {
    File file = getFile();
    file.getParentFile().mkdirs();
    DownloadRealInfo progress = info.progress;
    // The file's current length, 0 when it doesn't exist, is the offset to resume from.
    long start = file.length();
    HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
    conn.setConnectTimeout(TIMEOUT);
    conn.setReadTimeout(TIMEOUT);
    if (start > 0) {
      conn.setRequestProperty("Range", "bytes=" + start + "-");
    }
    try {
      int code = conn.getResponseCode();
      // A 416 reply to a Range request means the offset is past the end, so the file is taken as
      // complete. For example, 5000 bytes on disk give totalSize 5000 and percent 100.
      if (code == 416 && start > 0) {
        // 文件已经完整
        progress.previousSize = start;
        progress.downloadedSize = 0;
        progress.totalSize = start;
        progress.percent = 100;
        return;
      }
      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        throw new DownloadException("HTTP " + code + " " + conn.getResponseMessage());
      }
      // A 200 reply carries the whole body, so the offset is reset and the file below is opened
      // without append, which overwrites it.
      if (code == HttpURLConnection.HTTP_OK) {
        start = 0;// 服务器不支持续传，从头下载
      }
      long length = conn.getContentLengthLong();
      progress.previousSize = start;
      progress.downloadedSize = 0;
      // For example, 4000 bytes on disk and a 206 reply with Content-Length 6000 give totalSize
      // 10000. With an unknown length the loop leaves percent unchanged.
      progress.totalSize = length < 0 ? -1 : start + length;
      InputStream in = conn.getInputStream();
      OutputStream out = new FileOutputStream(file, start > 0);
      try {
        byte[] buffer = new byte[8192];
        int n;
        int lastPercent = -1;
        while ((n = in.read(buffer)) != -1) {
          if (isCancelled()) {
            throw new DownloadCancelledException(info.url);
          }
          out.write(buffer, 0, n);
          progress.downloadedSize += n;
          if (progress.totalSize > 0) {
            progress.percent = (int) ((start + progress.downloadedSize) * 100 / progress.totalSize);
          }
          // Publishes once per whole-percent step rather than once per 8 KB buffer, which keeps
          // main-thread callbacks few.
          if (progress.percent != lastPercent) {
            lastPercent = progress.percent;
            publishProgress();
          }
        }
      } finally {
        out.close();
        in.close();
      }
      // When the length is known, a stream that ends early becomes an error, so the listener gets
      // onError instead of onComplete.
      if (progress.totalSize > 0 && start + progress.downloadedSize < progress.totalSize) {
        throw new SocketException("connection closed before the end of the file");
      }
      progress.percent = 100;
    } finally {
      conn.disconnect();
    }
  }

  @Override
  protected void onProgressUpdate(Void... values) {
    listener.onProgress(this);
  }

  @Override
  protected void onPostExecute(Boolean ok) {
    if (ok) {
      listener.onComplete(this);
    } else {
      listener.onError(this, mThrowError);
    }
  }

  @Override
  protected void onCancelled(Boolean ok) {
    listener.onCancel(this);
  }
}
