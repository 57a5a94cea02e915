/*
 * Plain public fields describing one download. DownloadTask reads url, savePath and fileName and
 * fills in progress; the rest travels with the record for the pages and statistics. The nested
 * progress and source records are Serializable too, so the whole object can be passed along in one
 * piece.
 */
package base.common.download.d;

import java.io.Serializable;

/**
 * 功能描述:一个下载任务的信息。随 Intent 传给下载服务，随广播传给页面。
 */
public class DownloadInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  /** 下载的唯一标识，也是数据库的 downloadId */
  public long id;
  public String url;
  /** 11 下载中，12 暂停，13 完成 */
  public int status;
  /**
   * Starts as an empty record, so DownloadTask can write into it at once without checking for
   * null.
   */
  public DownloadRealInfo progress = new DownloadRealInfo();
  /** 发起下载的数据对象 */
  public DownloadTask model;
  /** 保存目录，文件为 savePath/fileName */
  public String savePath;
  public String fileName;
  public int type;
  public int version;
  /** 服务器上的文件 id（主题、壁纸） */
  public String fileId;
  public boolean silent;
  /** 显示通知，可被“全部删除”删除 */
  public boolean visible;
  public boolean notificationClosed;
  public boolean autoStart;
  public long createTime;
  public CollectInfo collectInfo;

  /**
   * Joins the two fields with "/": savePath "/sdcard/dl" and fileName "a.apk" give
   * "/sdcard/dl/a.apk". A null field appears as the text "null".
   */
  public String getFilePath() {
    return savePath + "/" + fileName;
  }

  /** 下载来源，供统计 */
  public static class CollectInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String fromPage;
    public boolean fromBanner;
    public int appId;
    public boolean isUpdate;
  }
}
