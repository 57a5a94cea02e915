/*
 * Intent action strings for starting downloads and deleting downloaded apps.
 */
package base.common.download.e;

/**
 * 功能描述:广播使用。主要用于激活下载（应用，图片等），和删除下载应用
 */
public class DownloadActions {

  /**
   * 用于激活下载
   */
  public static final String ACTION_DOWNLOAD = "com.taldalia.avatar.download.action";

  public static final String ACTION_DELETE_APP="deletedownapp";
}
