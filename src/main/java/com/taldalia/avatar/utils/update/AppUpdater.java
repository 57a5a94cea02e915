/*
 * Asks a server for a newer build, offers it to the user, downloads it and hands a verified APK to
 * the system installer. checkUpdate limits silent checks with a stored timestamp, then calls
 * fetchUpdateInfo. That method posts the current version code on a pool thread, blocks on a latch
 * until a network listener fires, and reports back through UpdateCallback. On success, a
 * DownLoadData from DownloadList decides between offering to install an already downloaded file
 * and starting a download. Installation first checks that the APK has this app's package name and
 * signatures.
 */
package com.taldalia.avatar.utils.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import base.common.download.e.DownloadUtils;
import base.utils.AlertDialogUtil;
import base.utils.DialogListener;
import base.utils.NetworkUtils;
import base.utils.PackageUtils2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldalia.avatar.models.DownLoadData;
import com.taldalia.avatar.models.LogL;
import com.taldalia.avatar.utils.ApiConfig;
import com.taldalia.avatar.utils.AppPrefs;
import com.taldalia.avatar.utils.AtApiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class AppUpdater {

  private static final String CHECK_UPDATE_URL = ApiConfig.host + "/checkUpdate";
  /**
   * 86,400,000 ms; the product is computed in int and fits because it is below Integer.MAX_VALUE.
   */
  private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

  public static void checkUpdate(final Context context, final boolean silent) {
    // "ask_up" holds the time of the last successful fetch; it reads as 0 when never saved, so the
    // first silent check always proceeds.
    long lastAskTime = AppPrefs.getLong3(context, "ask_up", 0);
    LogL.d("UpdateUtils startGetUpdateInfo  lastAskTime>>" + lastAskTime);
    // silent checks run at most once a day
    if(silent) {
      // Example: a last ask 20 hours ago gives 72,000,000 < 86,400,000, so the silent check
      // returns before any request.
      if (System.currentTimeMillis() - lastAskTime < ONE_DAY_MILLIS) {
        return;
      }
    }

    fetchUpdateInfo(context, new UpdateCallback() {

      @Override
      public void onSuccess(Object result) {
        LogL.d("UpdateUtils  startGetUpdateInfo onSuccess>>");
        // The timestamp is saved on every successful reply, with or without a new version; errors
        // leave it unchanged so the next silent call retries.
        AppPrefs.saveLong(context, "ask_up", System.currentTimeMillis());
        if (result != null) {
          UpdateInfo info = (UpdateInfo) result;
          String version = info.versionName;
          String url = info.downloadUrl;
          // Reuses a tracked DownLoadData when one matches, so download state carries over between
          // checks.
          DownLoadData data = DownloadList.findOrCreate(url, version);
          boolean downloaded = isDownloaded(context, data);
          ArrayList<String> list = new ArrayList<String>();
          if (downloaded) {
              // In the dialog's message list, the notice line comes first and the change log
              // second.
              list.add("已经通过WIFI默默为您下载了新的版本哟");
              list.add(info.changeLog);
              AlertDialogUtil.showDialog(context,
                      "版本升级 \r\n ",
                      info.versionLabel, list, new DialogListener.OnChoiceListener() {

                        @Override
                        public void onChoice(boolean which) {
                          // Only a positive choice installs; declining does nothing.
                          if (which) {
                            install(context, data);
                          }
                        }
                      }, "");
            } else {
              list.add(info.changeLog);
              AlertDialogUtil.showDialog(context,
                      "版本升级 \r\n ",
                      info.versionLabel, list, new DialogListener.OnChoiceListener() {

                        @Override
                        public void onChoice(boolean which) {
                          // Accepting starts a visible download; declining still starts a silent
                          // download when on Wi-Fi, so a later check can go straight to the
                          // install dialog.
                          if (which) {
                            startDownload(context, data, false);
                          } else {
                            if (NetworkUtils.isWifi(context)) {
                              startDownload(context, data, true);
                            }
                          }
                        }
                      }, "");
            }
          } else if (!silent) {
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
          }
      }

      @Override
      public void onError(String message) {
        LogL.d("UpdateUtils  startGetUpdateInfo onError>>" + message);
      }
    });

  }

  /**
   * onSuccess receives an UpdateInfo when a newer version exists and null when the server reports
   * none; onError receives the server or Volley message, which may be null.
   */
  public interface UpdateCallback {
    void onSuccess(Object result);
    void onError(String message);
  }

  public static void fetchUpdateInfo(Context context, UpdateCallback callback) {
    // doInBackground blocks on the latch until a listener counts it down, so every listener path
    // must reach countDown or the task never finishes; the fields below are written by the
    // listeners and read in onPostExecute.
    new AsyncTask<Void, Void, Void>() {

      final CountDownLatch latch = new CountDownLatch(1);
      final UpdateInfo info = new UpdateInfo();
      boolean success = false;
      boolean hasNewVersion = false;
      String errorMessage = null;


      @Override
      protected Void doInBackground(Void... params) {
        LogL.d("UpdateUtils Update getUpdateInfo doInBackground >>");
        int versionCode = PackageUtils2.getVersionCode(context);
        Map<String, String> body = new HashMap<>();
        // Example: version code 42 is sent as v_name=avatarlauncher_42.
        body.put("v_name", "avatarlauncher_" + versionCode);
        AtApiUtils.postString(CHECK_UPDATE_URL, body,
                new Response.Listener<JSONObject>() {

                  @Override
                  public void onResponse(JSONObject response) {
                    handleResponse(response);
                  }

                  public void handleResponse(JSONObject response) {
                    LogL.d("UpdateUtils Update getUpdateInfo onResponse>>" + response);

                    try {
                      int code = response.getInt("code");
                      LogL.d("UpdateUtils Update getUpdateInfo onResponse code>>" + code);
                      // There are three outcomes: -21001 means success with no update, any other
                      // nonzero code means failure with "msg" as the text, and 0 means an update
                      // described by the "msg" object.
                      if (code == -21001) {
                        success = true;
                      } else {
                        if (code != 0) {
                          success = false;
                          errorMessage = response.getString("msg");
                        } else {
                          success = true;
                          hasNewVersion = true;
                          JSONObject msgObj = response.getJSONObject("msg");
                          info.versionName = msgObj.getString("name");
                          info.downloadUrl = msgObj.getString("downloadUrl");
                          info.changeLog = msgObj.getString("changeLog");
                          // versionLabel is filled from the same "name" field as versionName.
                          info.versionLabel = msgObj.getString("name");
                        }
                      }
                    } catch (Exception e) {
                      // Flags set before the failing line are kept; if parsing fails before any
                      // flag is set, success stays false and errorMessage stays null, so onError
                      // receives null.
                      LogL.d("UpdateUtils Update Exception>>" + e);
                    }
                    // Counting down outside the try makes sure the background thread resumes even
                    // after a parse error.
                    latch.countDown();
                  }
                }, new Response.ErrorListener() {

                  @Override
                  public void onErrorResponse(VolleyError error) {
                    LogL.d("UpdateUtils Update getUpdateInfo onErrorResponse>>" + error);
                    success = false;
                    errorMessage = error.getMessage();
                    latch.countDown();
                  }
                }, "getUpdateInfo");

        try {
          // An interrupt also ends the wait, and onPostExecute then reports whatever the flags
          // hold at that point.
          latch.await();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        return null;
      }


      @Override
      protected void onPostExecute(Void avoid) {
        LogL.d("UpdateUtils Update getUpdateInfo onPostExecute success>>" + success);
        LogL.d("UpdateUtils Update getUpdateInfo onPostExecute hasNewVersion>>" + hasNewVersion);
        // onPostExecute runs on the main thread, so the callbacks can show dialogs and toasts.
        if (success) {
          if (hasNewVersion) {
            callback.onSuccess(info);
          } else {
            callback.onSuccess(null);
          }
        }else{
          callback.onError(errorMessage);
        }
      }

    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static class UpdateInfo{
    public String versionName;
    public String downloadUrl;
    public String changeLog;
    public String versionLabel;
  }

  public static void startDownload(final Context context, final DownLoadData info, boolean silent) {
    Log.d("DEV_", "DEV_UP NotifyUtils startDownload>>>>>");
    // The silent flag is stored on the DownLoadData as well as passed to DownloadUtils.
    info.setSilent(silent);
    DownloadUtils.startDownload(context, info, silent, true);
  }

  public static boolean isDownloaded(Context context, DownLoadData data) {
    File file = DownloadUtils.getDownloadFile(data);
    // A file counts as downloaded only if it exists, parses as a package and carries this app's
    // package name and signatures; short-circuit evaluation skips parsing when the file is
    // missing.
    return file.exists() && isValidApk(context, file) && isSignedAsThisApp(context, file);
  }

  public static void install(Context context, DownLoadData data) {
    File file = data != null ? DownloadUtils.getDownloadFile(data)
        : new File("sdcard/Download/app/12.apk");
    // Logs and returns with no user feedback when the file is missing or fails the signature
    // check.
    if (!file.exists() || !isSignedAsThisApp(context, file)) {
      LogL.d("INSTALL package or signature mismatch>>" + file);
      return;
    }
    installApk(context, file);
  }

  public static boolean isSignedAsThisApp(Context context, File file) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
          PackageManager.GET_SIGNATURES);
      // A null archive means the file could not be parsed as an APK.
      if (archive == null || !context.getPackageName().equals(archive.packageName)) {
        return false;
      }
      PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
          PackageManager.GET_SIGNATURES);
      Signature[] expected = installed.signatures;
      Signature[] actual = archive.signatures;
      // Arrays.equals compares the signatures element by element in order, so a different count or
      // order fails, and an empty installed list returns false.
      return expected != null && expected.length > 0 && actual != null
          && Arrays.equals(expected, actual);
    } catch (PackageManager.NameNotFoundException e) {
      // Failing to look up this app's own package info is treated as a mismatch.
      return false;
    }
  }

  public static boolean isValidApk(Context context, File dest) {
    PackageManager pm = context.getPackageManager();
    PackageInfo info = pm.getPackageArchiveInfo(dest.getAbsolutePath(),
        PackageManager.GET_ACTIVITIES | PackageManager.GET_UNINSTALLED_PACKAGES);
    return info != null;
  }

  public static void installApk(Context context, File file) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // 由于没有在Activity环境下启动Activity,设置下面的标签
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
      String authority = context.getPackageName();
      // The authority is the package name, so the manifest's FileProvider must declare that same
      // authority or getUriForFile throws IllegalArgumentException.
      LogL.d("INSTALL authority>>" + authority);
      Uri apkUri = FileProvider.getUriForFile(context, authority, file);
      // 添加这一句表示对目标应用临时授权该Uri所代表的文件
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
    } else {
      intent.setDataAndType(Uri.fromFile(file),
          "application/vnd.android.package-archive");
    }
    LogL.d("startActivity>>" + intent);
    context.startActivity(intent);
  }
}
