/*
 * Progress counters that DownloadTask resets on each connection and raises on each read; the bytes
 * on disk are previousSize plus downloadedSize.
 */
package base.common.download.d;

import java.io.Serializable;

/**
 * 功能描述:下载进度。存入数据库的 realInfo 列。
 */
public class DownloadRealInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * -1 when the server sends no length.
   */
  public long totalSize;
  /** 续传前已在磁盘上的字节数 */
  public long previousSize;
  /** 本次下载的字节数 */
  public long downloadedSize;
  /** 0-100 */
  public int percent;
  public String errorMessage;
}
