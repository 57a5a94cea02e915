package base.common.download.d;

/**
 * 功能描述:下载任务
 */
public abstract class DownloadTask extends BaseModel {
  /**
   * 下载消息的唯一id
   */
  public abstract String getFileID();

  /**
   * 下载的地址
   * @return
   */
  public abstract String getDownLoadUrl();

  /**
   * 下载信息
   * @return
   */
  public abstract DownloadInfo getDownloadInfo();

  /**
   * 下载文件名
   * @return
   */
  public abstract String getFileName();

  /**
   * 类型
   * @return
   */
  public abstract int getType();

  //内部使用函数
  /**
   * 设置下载信息
   * @param downloadInfo
   */
  public abstract void setDownloadInfo(DownloadInfo downloadInfo);

  /**
   * setDownloadInfo may receive null when a download is deleted, and reportStateChanged then gets
   * STATUS_25 with a null obj.
   */
  public abstract long getTotalSize();

  /**
   * 汇报下载信息
   * @param state
   */
  public abstract void reportStateChanged(int state, String obj);
}
