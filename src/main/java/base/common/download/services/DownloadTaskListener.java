/*
 * Receives each stage of a DownloadTask; onError gets the throwable kept in mThrowError.
 */
package base.common.download.services;

/**
 * 功能描述:下载任务的回调，都在主线程调用。
 */
public interface DownloadTaskListener {

  void onStart(DownloadTask task);

  void onProgress(DownloadTask task);

  void onComplete(DownloadTask task);

  void onCancel(DownloadTask task);

  void onError(DownloadTask task, Throwable e);
}
