package base.common.download.e;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import base.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Helpers for a second storage tree on external storage, separate from
 * DownloadConstants.DOWNLOAD_ROOT. They also report free space, format sizes, decode images, open
 * APKs in the package installer and delete folders recursively. A debug switch is kept as a flag
 * file under the flag directory, so its state lasts across app restarts.
 */
public class FileUtils {

  /**
   * Threshold for hasEnoughSpace: 10 × 1024 × 1024 = 10,485,760 bytes.
   */
  private static final long MIN_FREE_SPACE = 10 * 1024 * 1024; // 10M Bytes.
  private static final String DOWNLOAD_DIR_NAME = "taldalia/downloads";
  private static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory()
      .getPath();
  /**
   * Filled on the first getDownloadDir call, which is also the only call that creates the base
   * folder.
   */
  private static String cachedDownloadDir;

  public static String getBrowserDir() {
    // The trailing slash lets callers append a file name directly. The folder is created on every
    // call if it is missing.
    String path = String.format("%s/%s", EXTERNAL_STORAGE_ROOT, "taldalia/browser/");
    File fileDir = new File(path);
    if (!fileDir.exists()) {
      fileDir.mkdirs();
    }
    return path;
  }

  public static String getFlagDir() {
    String path = String.format("%s/%s", EXTERNAL_STORAGE_ROOT, "taldalia/flag/");
    File fileDir = new File(path);
    if (!fileDir.exists()) {
      fileDir.mkdirs();
    }
    return path;
  }

  /**
   * Creates or removes the flag file that isDebugMode checks. Any exception is swallowed, so a
   * failure leaves the previous state unchanged.
   */
  public static void setDebugMode(boolean mode) {
    try {
      File flag = new File(getFlagDir() + "debug_mode.flag");
      if (mode && !flag.exists()) {
        flag.createNewFile();
      }
      if (!mode && flag.exists()) {
        flag.delete();
      }
    } catch (Exception e) {
    }
  }

  public static boolean isDebugMode() {
    File flag = new File(getFlagDir() + "debug_mode.flag");
    if (flag.exists()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Treats null, empty and the literal text "null" as meaning no subfolder. Example: "apk" gives
   * <root>/<DOWNLOAD_DIR_NAME>/apk, and that folder is created if missing.
   */
  public static String getDownloadDir(String dirName) {
    if (cachedDownloadDir == null) {
      cachedDownloadDir = String.format("%s/%s", EXTERNAL_STORAGE_ROOT, DOWNLOAD_DIR_NAME);
      File dir = new File(cachedDownloadDir);
      if (!dir.exists()) {
        dir.mkdirs();
      }
    }
    String path;
    if (dirName == null || "".equals(dirName) || "null".equals(dirName)) {
      path = cachedDownloadDir;
    } else {
      path = String.format("%s/%s", cachedDownloadDir, dirName);
      File dir = new File(path);
      if (!dir.exists()) {
        dir.mkdirs();
      }
    }
    return path;
  }

  public static boolean isSdcardMounted() {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      return true;
    }
    return false;
  }

  /**
   * Free bytes are availableBlocks × blockSize. Example: 2,560 blocks of 4,096 bytes gives
   * 10,485,760, exactly MIN_FREE_SPACE, so hasEnoughSpace is true. If StatFs throws, the result is
   * 0.
   */
  public static long getAvailableSize() {
    String path = Environment.getExternalStorageDirectory().toString();
    long size = 0;
    try {
      StatFs stat = new StatFs(path);
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      size = availableBlocks * blockSize;
    } catch (java.lang.RuntimeException e) {
    }
    return size;
  }

  public static String formatSize(long size) {
    return "" + size + " Zen";
  }

  public static String formatDelta(long delta) {
    return "" + "- " + delta;
  }

  public static boolean hasEnoughSpace() {
    return getAvailableSize() >= MIN_FREE_SPACE;
  }

  public static boolean isStorageReady() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  public static void createDownloadDir() throws IOException {
    File downloadDir = new File(EXTERNAL_STORAGE_ROOT, DOWNLOAD_DIR_NAME);
    if (!downloadDir.exists() || !downloadDir.isDirectory()) {
      downloadDir.mkdirs();
    }

  }

  /**
   * Returns null when the file is missing or cannot be decoded. The stream is closed in either
   * case.
   */
  public static Bitmap decodeBitmap(String fileName) {
    Bitmap bmp = null;
    FileInputStream fis = null;
    try {
      fis =new FileInputStream(fileName);
      bmp = BitmapFactory.decodeStream(fis);
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }
    return bmp;
  }

  /*
   * description:format the size as an easy-reading string, e.g. 3.9MB, 576KB
   */
  public static String formatFileSize(long size) {
    if (size / (1024l * 1024 * 1024) > 0) {
      float tmpSize = (float) size / (float) (1024 * 1024 * 1024);
      DecimalFormat df = new DecimalFormat("#.##");
      return "" + df.format(tmpSize) + "GB";
    } else if (size / (1024l * 1024) > 0) {
      float tmpSize = (float) size / (float) (1024 * 1024);
      DecimalFormat df = new DecimalFormat("#.##");
      return "" + df.format(tmpSize) + "MB";
    } else if (size / 1024l > 0) {
      return "" + (size / (1024)) + "KB";
    } else {
      return "" + size + "B";
    }
  }

  /**
   * description open the apk with the system package installer
   */
  public static void installApk(Context context, String apkName) {
    // The APK path is rebuilt from the download folder and NetworkUtils.formatApkName. The intent
    // names the system package installer activity explicitly. If that activity is absent,
    // startActivity throws ActivityNotFoundException.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    String urlStr = new File(String.format("%s/%s", EXTERNAL_STORAGE_ROOT, DOWNLOAD_DIR_NAME),
        NetworkUtils.formatApkName(apkName)).getPath();
    intent.setDataAndType(Uri.fromFile(new File(urlStr)),
        "application/vnd.android.package-archive");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setClassName("com.android.packageinstaller",
        "com.android.packageinstaller.PackageInstallerActivity");
    context.startActivity(intent);
  }

  /*
   * Delete files under the folder
   */
  public static boolean deleteRecursive(java.io.File fileOrDirectory) {
    // Deletes children first, because a directory delete fails while it still holds entries. ret
    // is ANDed across all deletions, so one undeletable child makes the whole call return false. A
    // missing path also returns false.
    boolean ret = true;
    if (fileOrDirectory.exists()) {
      if (fileOrDirectory.isDirectory()) {
        for (java.io.File child : fileOrDirectory.listFiles()) {
          ret &= deleteRecursive(child);
        }

        ret &= fileOrDirectory.delete();
      }

      // After a directory has been removed, isFile is false, so this runs only for plain files.
      if (fileOrDirectory.isFile()) {
        ret &= fileOrDirectory.delete();
      }

      if (!ret) {
        Log.e(null, "Delete failed;");
      }
    } else {
      ret = false;
      Log.e(null, "File does not exist.");
    }
    return ret;
  }

}
