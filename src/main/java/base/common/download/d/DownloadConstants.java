/*
 * Holds the shared constants of the download code: status, error and type codes, storage
 * directories and keys. The directory paths are built once, when the class is first loaded, from
 * the external storage root. A later change of that root does not reach them. The type codes
 * decide which directory DownloadUtils uses for a file.
 */
package base.common.download.d;

import android.os.Environment;

/**
 * 下载类的所有都有常量和枚举值，在这个类进行定义
 */
public class DownloadConstants {
  /**
   * Read during class initialization, so every path constant below depends on the storage path at
   * that moment.
   */
  private static final String externalRoot = Environment
      .getExternalStorageDirectory().getPath();
  /**
   * 下载所相关的状态常量类
   */
  public class StatusCode {

    public static final int STATUS_21 = 21;//下载刚开始，还没有下载文件的大小。或者是从任务列表中删除

    public static final int STATUS_22 = 22;//下载中

    public static final int STATUS_23 = 23;//下载结束。

    public static final int STATUS_24 = 24;//下载暂停中。

    public static final int STATUS_25 = 25;//用户把下载任务删除，一般是APP下载。

    public static final int STATUS_26 = 26;//下载结束。这时文件还没有安装，一般是APP下载。

    public static final int STATUS_27 = 27;//来自服务器的出错

    public static final int STATUS_28 = 28;//开始执行下载操作，但是此时并没有执行下载，只是进行一些预置操作

    public static final int STATUS_29=29;//下载结束但是安装中。

  }

  /**
   * Codes for why a download stopped. They are separate from the status codes and use a different
   * number range, 11 to 13.
   */
  public class ErrorCode {

    public static final int ERROR_11 = 11;//下载存储空间不足

    public static final int ERROR_12 = 12;//下载失败

    public static final int ERROR_13 = 13;//下载超时

  }

  /**
   * File categories. DownloadUtils maps 0 to 3 to their own directories; 30 and any other value
   * fall back to OTHER_DIR.
   */
  public class TypeCode {

    public static final int TYPE_0 = 0; //应用

    public static final int TYPE_1 = 1; //图片

    public static final int TYPE_2 = 2; //主题

    public static final int TYPE_3 = 3; //壁纸

    public static final int TYPE_30 = 30; //其他

  }
  /**
   * Root for every type directory. ensureTypeDir creates it before any of its subdirectories,
   * because it uses single-level mkdir.
   */
  public static final String DOWNLOAD_ROOT= externalRoot +"/download";
  public static final String IMG_DIR = DownloadConstants.DOWNLOAD_ROOT+"/img";
  public static final String APP_DIR = DownloadConstants.DOWNLOAD_ROOT+"/app";
  public static final String THEME_DIR = DownloadConstants.DOWNLOAD_ROOT+"/theme";
  public static final String WALLPAPER_DIR = DownloadConstants.DOWNLOAD_ROOT+"/wallpaper";
  public static final String OTHER_DIR = DownloadConstants.DOWNLOAD_ROOT+"/other";

  /**
   * Intent extra key under which a non-app DownloadInfo is passed to DownloadService.
   */
  public static final String KEY_DOWNLOAD_INFO = "downloadInfo";

  public static final String KEY_STATE = "downstate";
}
