/*
 * Front end through which the app starts, pauses, resumes, cancels and deletes downloads. Start
 * requests first check the network. On a mobile connection they may ask the user before
 * addDownload builds a DownloadInfo, attaches it to the task and hands it to a service. App tasks
 * (AppData) go to AppDownloadService and are named in the intent by package name. Every other task
 * goes to DownloadService with the DownloadInfo itself as an extra. Each request carries an
 * integer "type" extra that selects the operation: 6 add, 3 pause, 5 continue, 4 cancel.
 */
package base.common.download.e;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import base.common.download.cache.DownloadCache;
import base.common.download.cache.DownloadDbManager;
import base.common.download.d.DownloadConstants;
import base.common.download.d.DownloadInfo;
import base.common.download.d.DownloadTask;
import base.common.download.services.AppDownloadService;
import base.common.download.services.DownloadService;
import base.utils.NetworkUtils;
import base.utils.PackageUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.models.LogL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:下载工具类
 */
public class DownloadUtils {

  /**
   * Same string as the platform's connectivity-change broadcast action.
   */
  public static String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

  /**
   * Last id handed out by nextId. It starts at 0, so the first call returns the current clock
   * time.
   */
  private static long lastId;

  /**
   * Synchronized so that concurrent callers never get the same id. The result is strictly greater
   * than the previous one, even if the clock goes backwards. Example: lastId 1000 and a clock
   * reading of 1000 gives 1001, while a clock reading of 1500 gives 1500.
   */
  private static synchronized long nextId() {
    lastId = Math.max(lastId + 1, System.currentTimeMillis());
    return lastId;
  }
  /**
   * 开始下载。调用该函数进行下载操作，必须有网络
   * @param mContext
   * @param data
   * @param silent 是否显示下载的toast
   */
  public static void startDownload(final Context mContext, final DownloadTask data,
      final boolean silent) {
    // Same as the four-argument form with confirmMsg false, so a mobile connection never brings up
    // a confirmation dialog.
    startDownload(mContext,data,silent,false);
  }
  /**
   * 开始下载。调用该函数进行下载操作，必须有网络
   * @param mContext
   * @param data
   * @param silent 是否显示下载的toast
   */
  public static void startDownload(final Context mContext, final DownloadTask data,
      final boolean silent,boolean confirmMsg) {
    LogL.d("DownloadUtils startDownload silent>>" + silent);
    //检测是否有网络
    if (!NetworkUtils.isNetworkAvailable(mContext)) {
      LogL.d("DownloadUtils NOT NetworkAvailable>>");
      if (!silent) {
        ToastUtils.show(
            mContext,
            mContext.getString(R.string.no_network));
      }
      return;
    }

    //开始下载，判断是否需要用户确认。如果是wifi情况下，可以直接下载不需要人员确认
    boolean isWifi = NetworkUtils.isWifi(mContext);
    LogL.d("DownloadUtils  isWifi>>" + isWifi);
    if (isWifi) {
      addDownload(mContext, data, silent);
    } else {
      // A silent request on a mobile connection is dropped without any message. Silent downloads
      // therefore start only over wifi.
      if (silent) {
        //这里的静默是指不能加网络开销
      } else {
        //这里判断是否手动确认
        if (confirmMsg) {
            // The download is added only if the user presses the dialog's confirm button, and it
            // is then always added as non-silent.
            NetworkUtils.showDialog(mContext,
                    mContext.getString(R.string.friendly_hint),
                    mContext.getString(R.string.download_by_mobile_network),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            LogL.d("DownloadUtils User confirm>>>");
                            //点击了确认

                            //添加下载任务
                            addDownload(mContext, data, false);
                        }
                    });
        } else {
            addDownload(mContext, data, silent);
        }
      }
    }
  }

  /**
   * 构建下载信息，并通知下载服务进行下载。
   * @param context
   * @param data
   */
  private static void addDownload(Context context, DownloadTask data, boolean silent) {
    // Builds the DownloadInfo from the task, attaches it to the task and starts the matching
    // service. The save directory is created here as a side effect.
    LogL.d("DownloadUtils addDownload >>>");
    //初始化downloadInfo
    DownloadInfo downloadInfo = new DownloadInfo();
    downloadInfo.model = data;
    downloadInfo.type = data.getType();
    LogL.d("DownloadUtils addDownload info.mType>>>" + downloadInfo.type);
    // Creates the type directory if it is missing. If creation fails, the path is still used and
    // the failure is only logged.
    downloadInfo.savePath = ensureTypeDir(downloadInfo.type);
    downloadInfo.fileName = data.getFileName();
    downloadInfo.url = data.getDownLoadUrl();
    downloadInfo.silent = silent;
    // Only app downloads are marked visible.
    downloadInfo.visible = data instanceof AppData;// 应用下载显示通知
    downloadInfo.fileId = data.getFileID();
    // The id is the current time in milliseconds, one more than the last id when several downloads
    // start within one millisecond (update all); it is also the database key that deleteDownload uses.
    downloadInfo.id = nextId();//下载的唯一标识符
    //把info保存到数据对象中。这样对象就与下载有了联系。
    data.setDownloadInfo(downloadInfo);
    //开启下载
    Intent i = createServiceIntent(context, data);
    i.putExtra("type", 6);
    // For AppData, the service receives just the package name; the DownloadInfo is not put in the
    // intent. The version prefers mNetInfo and falls back to mUpdateInfo. If neither is present,
    // the version stays unset.
    if (data instanceof AppData) {
      LogL.d("DownloadUtils addDownload >>>" + ((AppData) data).mPackageName);
      i.putExtra("appPkgName", ((AppData) data).mPackageName);
      if(((AppData) data).mNetInfo !=null){
        downloadInfo.version = ((AppData) data).mNetInfo.mVersion;
      }else if(((AppData) data).mUpdateInfo !=null){
        downloadInfo.version = ((AppData) data).mUpdateInfo.mVersionCode;
      }
    } else {
      i.putExtra(DownloadConstants.KEY_DOWNLOAD_INFO, downloadInfo);
    }
    context.startService(i);
  }

  /**
   * 删除下载，无论是已经下载完成的还是未完成的。
   * @param context
   * @param data
   */
  public static void deleteDownload(Context context, DownloadInfo data, boolean isSd) {
    //删除数据库中的信息
    DownloadDbManager.deleteDownload(data.id);
    //删除下载缓存信息
    if(data.model!=null){
      if(isSd && data.model instanceof AppData){
        //删除文件
        String path=((AppData) data.model).getInstallApkPath();
        File f = new File(path);
        f.delete();
      }
      data.model.setDownloadInfo(null);
      // Reported only after the info is detached, so the task is already unlinked when it hears
      // STATUS_25.
      data.model.reportStateChanged(DownloadConstants.StatusCode.STATUS_25,null);
    }
    // Outside the null check, but instanceof is false for a null model, so clearPackage runs only
    // for an app model.
    if (data.model instanceof AppData) {
      PackageUtils.clearPackage(context,((AppData) (data.model)).mPackageName);
    }
    // The app center's download list reloads on this, as on the download manager's own reports.
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("DownloadManager"));

  }

  /**
   * 暂停下载
   * @param context
   * @param data
   */
  public static void pauseDownload(Context context, DownloadTask data) {

    LogL.d("DownloadUtils pauseDownload>>>>>");
    DownloadInfo info = data.getDownloadInfo();
    Intent i = createServiceIntent(context, data);
    i.putExtra("type", 3);
    if (data instanceof AppData) {
      LogL.d("DownloadUtils pauseDownload>>" + ((AppData) data).mPackageName);
      i.putExtra("appPkgName", ((AppData) data).mPackageName);
    } else {
      i.putExtra(DownloadConstants.KEY_DOWNLOAD_INFO, info);
    }
    context.startService(i);

  }

  /**
   * 继续下载
   * @param context
   * @param data
   */
  public static void continueDownload(Context context, DownloadTask data) {
    LogL.d("DownloadUtils continueDownload>>>>>");
    DownloadInfo info = data.getDownloadInfo();
    Intent i = createServiceIntent(context, data);
    i.putExtra("type", 5);
    if (data instanceof AppData) {
      LogL.d("DownloadUtils data instanceof AppData>>");
      i.putExtra("appPkgName", ((AppData) data).mPackageName);
    } else {
      i.putExtra(DownloadConstants.KEY_DOWNLOAD_INFO, info);
    }
    context.startService(i);
  }

  /**
   * 取消下载
   * @param context
   * @param data
   */
  public static void cancelDownload(Context context, DownloadTask data) {
    DownloadInfo info = data.getDownloadInfo();
    Intent i = createServiceIntent(context, data);
    i.putExtra("type", 4);
    if (data instanceof AppData) {
      LogL.d("DownloadUtils data instanceof AppData>>");
      i.putExtra("appPkgName", ((AppData) data).mPackageName);
    } else {
      i.putExtra(DownloadConstants.KEY_DOWNLOAD_INFO, info);
    }
    context.startService(i);
  }



  /**
   * 根据Type，获取Type所保存的目录名。不同后缀文件的保存地址
   * @return
   */
  public static String getDirByType(int type) {
    String dirPath = "";
    if (type == DownloadConstants.TypeCode.TYPE_1) {
      dirPath = DownloadConstants.IMG_DIR;
    } else if (type == DownloadConstants.TypeCode.TYPE_0) {
      dirPath = DownloadConstants.APP_DIR;
    } else if (type == DownloadConstants.TypeCode.TYPE_2) {
      dirPath = DownloadConstants.THEME_DIR;
    } else if (type == DownloadConstants.TypeCode.TYPE_3) {
      dirPath = DownloadConstants.WALLPAPER_DIR;
    } else {
      dirPath = DownloadConstants.OTHER_DIR;
    }
    return dirPath;
  }

  /**
   * 创建服务时所用到的intent，需要根据所带的不同参数而创建不同的service
   * @param context
   * @param data 下载的数据
   * @return
   */
  private static Intent createServiceIntent(Context context, DownloadTask data) {
    Intent i = null;
    if (data instanceof AppData) {
      i = new Intent(context, AppDownloadService.class);
    } else {
      i = new Intent(context, DownloadService.class);
    }
    return i;
  }

  /**
   * 确保对应类型的下载目录存在，并返回该目录。
   * @param type
   * @return
   */
  private static String ensureTypeDir(int type) {
    // 确保下载根目录存在
    File dir = new File(DownloadConstants.DOWNLOAD_ROOT);
    if (!dir.exists()) {
      if (!dir.mkdir()) {
        //创建错误
        LogL.d("getFilePath>>>" + dir + "Create ERROR!");
      }
    }
    String path = "";
    // 再检查对应类型的目录在不在
    if (type == DownloadConstants.TypeCode.TYPE_1) {
      dir = new File(DownloadConstants.IMG_DIR);
      if (!dir.exists()) {
        if (!dir.mkdir()) {
          //创建错误
          LogL.d("getFilePath>>>" + dir + "Create ERROR!");
        }
      }
      path = DownloadConstants.IMG_DIR;
    } else if (type == DownloadConstants.TypeCode.TYPE_0) {
      dir = new File(DownloadConstants.APP_DIR);
      if (!dir.exists()) {
        if (!dir.mkdir()) {
          //创建错误
          LogL.d("getFilePath>>>" + dir + "Create ERROR!");
        }
      }
      path = DownloadConstants.APP_DIR;
    } else if (type == DownloadConstants.TypeCode.TYPE_2) {
      dir = new File(DownloadConstants.THEME_DIR);
      if (!dir.exists()) {
        if (!dir.mkdir()) {
          //创建错误
          LogL.d("getFilePath>>>" + dir + "Create ERROR!");
        }
      }
      path = DownloadConstants.THEME_DIR;
    } else if (type == DownloadConstants.TypeCode.TYPE_3) {
      dir = new File(DownloadConstants.WALLPAPER_DIR);
      if (!dir.exists()) {
        if (!dir.mkdir()) {
          //创建错误
          LogL.d("getFilePath>>>" + dir + "Create ERROR!");
        }
      }
      path = DownloadConstants.WALLPAPER_DIR;
    } else {
      dir = new File(DownloadConstants.OTHER_DIR);
      if (!dir.exists()) {
        if (!dir.mkdir()) {
          //创建错误
          LogL.d("getFilePath>>>" + dir + "Create ERROR!");
        }
      }
      path = DownloadConstants.OTHER_DIR;
    }
    return path;
  }

  /**
   * 恢复未下载完成的数据
   */
  public static void restoreUnfinished() {
    // Rebuilds a download item for each cached entry returned by queryDownloadList(true). No
    // network check is made here.
    List<DownloadCache> list = DownloadDbManager.queryDownloadList(true);
    for (DownloadCache i : list) {
      LogL.d("DownloadUtils getUnCompleteDlApp >>" + i.packageName);
      i.createDownloadItem();
    }
  }

  /**
   * 增加List列表的下载
   * @param context
   * @param apps
   */
  public static void startDownloadList(final Context context, final ArrayList<AppData> apps) {
    LogL.d("DownloadUtils startDownloadList>>" + apps.size());
    //检测网络
    if (!NetworkUtils.isNetworkAvailable(context)) {
      LogL.d("DownloadUtils NOT NetworkAvailable>>");
      ToastUtils.show(
          context,
          context.getString(R.string.no_network));
      return;
    }
    boolean isWifi = NetworkUtils.isWifi(context);
    LogL.d("DownloadUtils  isWifi>>" + isWifi);
    if (isWifi) {
      for (AppData i : apps) {
        addDownload(context, i,false);
      }
    } else {
      NetworkUtils.showDialog(context,
          context.getString(R.string.friendly_hint),
          context.getString(R.string.download_by_mobile_network),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
              LogL.d("DownloadUtils User confirm>>>");
              //点击了确认
              for (AppData i : apps) {
                addDownload(context, i,false);
              }
            }
          });
    }
  }

  /**
   * 获取已经下载好的文件
   * @param data
   * @return
   */
  public static File getDownloadFile(DownloadTask data) {
    // Goes through ensureTypeDir, so asking for the file creates its type directory. The returned
    // File may not exist yet.
    File dir = new File(ensureTypeDir(data.getType()));
    return new File(dir,data.getFileName());
  }

}
