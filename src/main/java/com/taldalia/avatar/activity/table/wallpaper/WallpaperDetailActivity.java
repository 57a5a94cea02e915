/*
 * Shows one online wallpaper by the id in the "wallpaperId" intent extra and drives a single
 * button that moves through purchase, download and set-as-wallpaper. initEvent registers the
 * broadcast receiver and starts LoadWallpaperDetailAsyncTask. Its onPreExecute fires the server
 * detail request, and doInBackground reads the local download record, then polls until the
 * response sets mWallpaperOnline or sets mLoadFailed. onPostExecute merges the local download info
 * into the server object and either refreshes the button or asks the server whether the wallpaper
 * was bought. Download broadcasts later update that same object and post message 0 to mHandler,
 * which redraws the button from mWallpaperOnline, mIsPurchase and mWallpaperDir.
 */
package com.taldalia.avatar.activity.table.wallpaper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import base.common.download.cache.DownloadCache;
import base.common.download.cache.DownloadDbManager;
import base.common.download.d.DownloadInfo;
import base.common.download.e.FileUtils;
import base.utils.NetworkUtils;
import base.utils.StringUtils;
import base.utils.ToastUtils;
import base.utils.image.ImageCacheManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.BaseActivity;
import com.taldalia.avatar.activity.table.models.WallpaperOnline;
import com.taldalia.avatar.activity.table.utils.TableApi;
import com.taldalia.avatar.activity.table.utils.TableGeneralUtils;
import com.taldalia.avatar.activity.table.utils.TableNetworkImageViewForRecyclerView;
import com.taldalia.avatar.activity.table.utils.TableUtilsForDownloadAndSet;
import com.taldalia.avatar.stats.StatsApi;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.commonres.TaldaliaAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperDetailActivity extends BaseActivity {

  /*following args for UI*/
  private TableNetworkImageViewForRecyclerView mNwivPic, mNwivRecommendOne,
      mNwivRecommendTwo, mNwivRecommendThree;
  private ImageButton mIbtnBack, mIbtnDownload;
  private TextView mTabTitle, mTvHint;
  private TextView mTvDesigner, mTvSize, mTvTimes, mTvDownload;

  /*following args for image*/
  private String TAG = "WallpaperDetailActivity";
  /**
   * Read from the intent in initEvent, falling back to 1 when the extra is absent; a value of 0
   * makes the background task skip the download database lookup.
   */
  private int mWallpaperId;
  /**
   * Null until the detail response delivers a wallpaper; the background task's polling loop waits
   * on this field, and the receiver ignores download broadcasts while it is null.
   */
  private WallpaperOnline mWallpaperOnline;
  /** The detail request failed or gave no wallpaper: the page stops waiting for it. */
  private volatile boolean mLoadFailed;
  /**
   * Becomes true from the server purchase check, at the end of the purchase animation, or when a
   * completed download is seen; operateWallpaper and purchaseDialog only offer the purchase dialog
   * while it is false.
   */
  private boolean mIsPurchase = false;
  /**
   * Path of the finished download file, set only in updateDownloadBtn's completed branch;
   * operateWallpaper reads it when the user taps to set the wallpaper.
   */
  private String mWallpaperDir;

  /**
   * Full display size from getRealSize; adjustWallpaperSize scales saved images to mScreenHeight.
   */
  private int mScreenWidth;
  private int mScreenHeight;
  private float mDensity;

  /**
   * Created on the thread that builds the activity, so the receiver can ask for a button refresh
   * by posting message 0 instead of touching views itself; other message codes are ignored.
   */
  private Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0){

        updateDownloadBtn();
      }
    }
  };

  /**
   * Listens for both actions added in initEvent: the app's download progress action and
   * connectivity changes.
   */
  private BroadcastReceiver mDownloadInfoReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      // Download broadcasts that arrive before the detail response has set mWallpaperOnline are
      // dropped.
      if (intent != null && intent.getAction().equals("com.taldalia.avatar.download.action") && mWallpaperOnline
          != null){

        int downState = intent.getIntExtra("downstate", -1);
        DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
        // Only broadcasts whose file id matches the shown wallpaper are handled, so progress of
        // other downloads does not move this button.
        if (downloadInfo != null && downloadInfo.fileId.equals(mWallpaperOnline.getFileID())){

          switch (downState) {
            // States 21 and 22 both rewrite the status to 11; any status other than 13 makes
            // updateDownloadBtn show the in-progress label with the current percent.
            case 21:

              downloadInfo.status = 11;
              mWallpaperOnline.setDownloadInfo(downloadInfo);

              mHandler.sendEmptyMessage(0);
              break;

            case 22:

              downloadInfo.status = 11;
              mWallpaperOnline.setDownloadInfo(downloadInfo);

              mHandler.sendEmptyMessage(0);
              break;

            // Status 13 is what updateDownloadBtn and operateWallpaper treat as a finished
            // download, so the button switches to setting the wallpaper; a stats event is also
            // sent with the wallpaper id.
            case 24: //下载完成

              downloadInfo.status = 13;
              mWallpaperOnline.setDownloadInfo(downloadInfo);
              mWallpaperOnline.setIsDownload(true);

              mHandler.sendEmptyMessage(0);

              StatsApi.reportStats(WallpaperDetailActivity.this,
                      "wallpaper_dl",
                      mWallpaperOnline.getId() + "");

              break;

            // For other states the received info is not stored, so the refresh redraws from the
            // info saved earlier.
            default:
              mHandler.sendEmptyMessage(0);
              break;
          }
        }
      } else if (intent != null && intent.getAction().equals(ConnectivityManager
          .CONNECTIVITY_ACTION)) {
        //=========================Network Changed======================
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(context);

        if (!hasNetwork) {

          // The positive button has an empty handler and the dialog is not cancelable, so the user
          // must press it to close the notice.
          TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(context, R.style
              .Theme_CNshiyueres_Dialog_Alert);

          dialog.setContentLayout(2);
          dialog.setTitle(context.getString(R.string.tlt_friendly_hint));
          dialog.setMessage(context.getString(R.string.tlt_error_no_network));

          dialog.getBuilder().setPositiveButton(R.string.tlt_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });

          dialog.getBuilder().setCancelable(false);
          dialog.showAtBottom();
        }
        //=========================Network Changed======================
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    if (getActionBar() != null){

      getActionBar().hide();
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tlt_activity_wallpaper_detail);

    Point point = new Point();
    // getRealSize includes the areas taken by system bars, so mScreenHeight is the full panel
    // height.
    getWindowManager().getDefaultDisplay().getRealSize(point);

    mScreenWidth = point.x;
    mScreenHeight = point.y;
    mDensity = getResources().getDisplayMetrics().density;


    // initView must run first because initEvent attaches listeners to the views it looks up.
    initView();
    initEvent();
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();
    // Pairs with registerReceiver in initEvent so broadcasts stop reaching a destroyed activity.
    if (mDownloadInfoReceiver != null) {

      unregisterReceiver(mDownloadInfoReceiver);
    }
  }

  /*
  * @des 更新下载按钮状态
  * */
  private void updateDownloadBtn() {

    // Without download info the button is left exactly as it is.
    if (mWallpaperOnline.getDownloadInfo() != null){

      //1、下载完成
      if (mWallpaperOnline.getDownloadInfo().status == 13){

        mIsPurchase = true;
        mIbtnDownload.setEnabled(true);

        //判断文件是否在，有文件设置，没有改状态
        mWallpaperDir = mWallpaperOnline.getDownloadInfo().getFilePath();
        File file = new File(mWallpaperDir);
        if (file.exists()){

          // Runs on every refresh that sees a finished download with its file present, so the same
          // file may be rescaled more than once.
          adjustWallpaperSize(file.getAbsolutePath());
          mTvDownload.setText(getString(R.string.tlt_set_right_now));
          scanFileAsync(this, mWallpaperDir);
        } else {

          String downloadBtnContentText = getString(R.string.tlt_download_now);
          mTvDownload.setText(downloadBtnContentText);

          //删除原缓存
          mWallpaperOnline.setDownloadInfo(null);
        }
      }
      //2、正在下载中
      else {

        // The percent is truncated by the int cast, so 42.9 shows as 42; the button stays disabled
        // until the download finishes.
        String downloadBtnContentText = String.format(getString(R.string.tlt_is_dowloading),
            (int)mWallpaperOnline.getDownloadInfo().progress.percent);
        mTvDownload.setText(downloadBtnContentText);
        mIbtnDownload.setEnabled(false);
      }
    }
  }

  // 下载文件后扫描，通知系统图库去更新相关数据
  private void scanFileAsync(Context ctx, String filePath) {

    // Asks the media scanner to index the file so gallery apps pick up the new image.
    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    scanIntent.setData(Uri.fromFile(new File(filePath)));
    ctx.sendBroadcast(scanIntent);
  }

  /*
  * @des 调整图片大小
  * */
  private boolean adjustWallpaperSize(String path) {

    // Decodes the file, scales it uniformly so its height equals the screen height, and writes a
    // JPEG at quality 100 to a sibling file "<name>_t.jpg". The original is then deleted and the
    // temp file renamed onto it. For example, a 1440x2560 image on a 2340-pixel-high screen gets
    // ratio 2340/2560 = 0.914, giving about 1316x2340. It returns true once the swap steps run
    // without an exception, and false if any step throws or closing the stream fails.
    FileOutputStream fileOutputStream = null;
    boolean adjusted = false;
    try {

      File file = new File(path);
      String fileName = file.getParent() + File.separator + file.getName() + "_t" + "." +
          "jpg";
      File tempFile = new File(fileName);

      // If the file cannot be decoded, decodeFile yields null and the next line throws; the catch
      // below turns that into a false result.
      Bitmap bitmap = BitmapFactory.decodeFile(path);
      float ratio = (float) mScreenHeight / (float) bitmap.getHeight();
      Matrix matrix = new Matrix();
      matrix.postScale(ratio, ratio);

      Bitmap compressedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
          .getHeight(), matrix, true);

      fileOutputStream = new FileOutputStream(tempFile);
      compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
      fileOutputStream.flush();

      // 用temp文件替换file文件
      if (file.exists()) {
        file.delete();
      }
      tempFile.renameTo(file);
      // 删除temp文件
      if (tempFile.exists()) {
        tempFile.delete();
      }

      adjusted = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fileOutputStream != null) {

        // A failure to close turns the result false even though the file swap already ran.
        try {
          fileOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
          adjusted = false;
        }
      }
    }

    return adjusted;
  }

  /*
   * @des 检查是否已经购买当前壁纸
   * */
  private void checkIfIsPurchased() {

    // Sends action "410" and the wallpaper id both in the request body and through the URL
    // builder.
    Map<String, String> content = new HashMap<>();
    content.put("action", "410");
    content.put("relId", "" + mWallpaperOnline.getId());

    String dataUrl = TableApi.getPurchaseDataUrl("" + mWallpaperOnline.getId(), "410");

    Log.i(TAG, "checkIfIsPurchased relId=" + mWallpaperOnline.getId());
    Log.i(TAG, "checkIfIsPurchased url=" + dataUrl);

    AtApiUtils.postString(dataUrl, content, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {

        ApiResponse<Boolean>
            resultBean = new ApiResponse<Boolean>(response, new TypeToken<Boolean>() {
        });
        Log.i(TAG, "code=" + resultBean.getCode() + ",msg=" + resultBean.getMsg() + ",result=" +
            resultBean.getData());

        // Only code 0 is accepted; mIsPurchase changes only when the data is a Boolean, otherwise
        // its earlier value stands.
        if (resultBean.getCode() != null && resultBean.getCode() == 0) {

          if (resultBean.getData() instanceof Boolean) {

            mIsPurchase = resultBean.getData();
          }

          String downloadBtnContentText;
          // A bought or free wallpaper shows the download label; an unbought paid one shows its
          // price, formatted by the same helper purchaseDialog uses.
          if (mIsPurchase) {

            downloadBtnContentText = getString(R.string.tlt_download_now);
            mTvDownload.setText(downloadBtnContentText);
          } else {
            String hZenPrice;

            if (mWallpaperOnline.getZenPrice() != 0) { //付费
              hZenPrice = FileUtils.formatSize(mWallpaperOnline.getZenPrice()
              );
              mTvDownload.setText(String.format(getString(R.string.tlt_purchase), hZenPrice));
            } else { //免费
              downloadBtnContentText = getString(R.string.tlt_download_now);
              mTvDownload.setText(downloadBtnContentText);
            }
          }
          mIbtnDownload.setEnabled(true);
        } else { //非法数据

          mIbtnDownload.setEnabled(false);
          mTvDownload.setText(R.string.tlt_loading_data_failed_and_return);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        Log.i(TAG, "checkIfIsPurchasedError:" + error);
        error.printStackTrace();
      }

    }, this);
  }


  /*
  * @des 实现recommend区域，的单击事件绑定
  * */
  private void clickForWallpaperDetail(WallpaperOnline wallpaperOnline) {
    // Opens another instance of this activity for the recommended wallpaper, or shows a toast when
    // offline.
    if (!NetworkUtils.isNetworkAvailable(this)) {

      NetworkUtils.showToast(this, getString(R.string.tlt_no_network_now));
    } else {

      Intent intent = new Intent(this, WallpaperDetailActivity.class);
      intent.putExtra("wallpaperId", wallpaperOnline.getId());
      startActivity(intent);
    }
  }

  /*
   * @dex 从服务器获取数据
   * */
  private void loadDataFromServer() {

    // Started from the task's onPreExecute; every outcome either assigns mWallpaperOnline or sets
    // mLoadFailed, which is what ends the polling in doInBackground.
    Map<String, String> content = new HashMap<>();
    content.put("id", "" + mWallpaperId);

    String url = TableApi.wallpaperDetailUrl(mWallpaperId);
    AtApiUtils.postString(url, content, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {

        ApiResponse<WallpaperOnline>
            resultBean = new ApiResponse<WallpaperOnline>(response, new TypeToken<WallpaperOnline>() {
        });

        // On a failed response mWallpaperOnline stays null, so onPostExecute later shows the
        // load-failed text.
        if (!resultBean.ok) {

          mLoadFailed = true;
          // 获取数据失败
          ToastUtils.showToast(WallpaperDetailActivity.this, R.string.tlt_error_network_timeout);
        } else {

          Log.i(TAG, " get data from server result:" + resultBean);

          //获取数据成功
          mWallpaperOnline = resultBean.getData();
          if (mWallpaperOnline != null){

            //1、title
            String Name = mWallpaperOnline.getName();
            mTabTitle.setText(Name);

            //2、pic+事件绑定
            final String wallpaperUrl = mWallpaperOnline.getImageSpecificTypeUrl("preview");
            // With no preview URL the main image is neither loaded nor clickable.
            if (wallpaperUrl != null && !wallpaperUrl.equals("")) {

              mNwivPic.setImageUrl(wallpaperUrl, ImageCacheManager.getInstance().getImageLoader
                  (true));

              mNwivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  if (!NetworkUtils.isNetworkAvailable(WallpaperDetailActivity.this)) { //没网络

                    NetworkUtils.showToast(WallpaperDetailActivity.this, getString(R
                        .string.tlt_no_network_now));
                  } else {

                    Intent intent = new Intent(WallpaperDetailActivity
                        .this, WallpaperDetailFullScreenActivity.class);
                    intent.putExtra("wallpaperUrlForFullScreen", wallpaperUrl);
                    startActivity(intent);
                  }
                }
              });
            }


            //3、recommend
            final List<WallpaperOnline> boundWallpapers = mWallpaperOnline.getBoundWallpapers();
            // Keeps, in server order, only bound wallpapers that have a non-empty thumbnail URL;
            // the switch below sizes the recommend row by this count.
            final List<WallpaperOnline> boundWallpaperUrlValid = new ArrayList<WallpaperOnline>();

            // 检查数据是否合法
            for (int i = 0; i < boundWallpapers.size(); i++) {

              String specificTypeUrl = boundWallpapers.get(i).getImageSpecificTypeUrl
                  ("thumbnail");
              if (specificTypeUrl != null && !specificTypeUrl.equals("")) {

                boundWallpaperUrlValid.add(boundWallpapers.get(i));
              }
            }

            // With 0 valid entries the title and image row are removed; 1 or 2 fill the first
            // slots and hide the rest with image alpha 0, which keeps their layout space; 3 or
            // more fill all three slots, so with 5 entries the last two are never shown.
            switch (boundWallpaperUrlValid.size()) { //有效数据
              case 0: //移除猜你喜欢、以及里面的view

                TableGeneralUtils.removeViewFromViewGroup(WallpaperDetailActivity.this, R.id
                    .tv_activity_wallpaper_detail_guess_you_like);
                TableGeneralUtils.removeViewFromViewGroup(WallpaperDetailActivity.this, R.id
                    .llyt_activity_wallpaper_detail_recommend_pics);
                break;

              case 1: //显示一张图片+隐藏另外两张
                mNwivRecommendOne.setImageUrl(boundWallpaperUrlValid.get(0).getImageSpecificTypeUrl
                    ("thumbnail"), ImageCacheManager.getInstance().getImageLoader(true));
                mNwivRecommendOne.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    clickForWallpaperDetail(boundWallpaperUrlValid.get(0));
                  }
                });

                // Hidden slots get no click listener here, so tapping them does nothing.
                mNwivRecommendTwo.setImageAlpha(0);
                mNwivRecommendThree.setImageAlpha(0);
                break;

              case 2: //显示两张图片+隐藏一张
                mNwivRecommendOne.setImageUrl(boundWallpaperUrlValid.get(0).getImageSpecificTypeUrl
                    ("thumbnail"), ImageCacheManager.getInstance().getImageLoader(true));
                mNwivRecommendOne.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    clickForWallpaperDetail(boundWallpaperUrlValid.get(0));
                  }
                });

                mNwivRecommendTwo.setImageUrl(boundWallpaperUrlValid.get(1).getImageSpecificTypeUrl
                    ("thumbnail"), ImageCacheManager.getInstance().getImageLoader(true));
                mNwivRecommendTwo.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    clickForWallpaperDetail(boundWallpaperUrlValid.get(1));
                  }
                });

                mNwivRecommendThree.setImageAlpha(0);
                break;

              default: //显示三张图片
                mNwivRecommendOne.setImageUrl(boundWallpaperUrlValid.get(0).getImageSpecificTypeUrl
                    ("thumbnail"), ImageCacheManager.getInstance().getImageLoader(true));
                mNwivRecommendOne.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    clickForWallpaperDetail(boundWallpaperUrlValid.get(0));
                  }
                });

                mNwivRecommendTwo.setImageUrl(boundWallpaperUrlValid.get(1).getImageSpecificTypeUrl
                    ("thumbnail"), ImageCacheManager.getInstance().getImageLoader(true));
                mNwivRecommendTwo.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    clickForWallpaperDetail(boundWallpaperUrlValid.get(1));
                  }
                });

                mNwivRecommendThree.setImageUrl(boundWallpaperUrlValid.get(2)
                    .getImageSpecificTypeUrl("thumbnail"), ImageCacheManager.getInstance()
                    .getImageLoader(true));
                mNwivRecommendThree.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    clickForWallpaperDetail(boundWallpaperUrlValid.get(2));
                  }
                });

                break;
            }

            //4、desginer
            String author = mWallpaperOnline.getAuthor();
            String designerDetail = getString(R.string.tlt_author_for_the_artwork) + author;
            mTvDesigner.setText(designerDetail);

            //5、size
            long size = mWallpaperOnline.getSize();
            String strSize = getString(R.string.tlt_size_for_the_artwork) + FileUtils.formatFileSize(size);
            mTvSize.setText(strSize);

            //6、times
            String times = getString(R.string.tlt_download_times_for_the_artwork) + mWallpaperOnline
                .getDownloadCount();
            mTvTimes.setText(times);

          } else { //不合法数据

            mLoadFailed = true;
            mIbtnDownload.setEnabled(false);
            mTvDownload.setText(getString(R.string.tlt_loading_data_failed_and_return));
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        Log.i(TAG, "loadDataFromServerVolleyError:" + error);
        mLoadFailed = true;

        // 获取数据失败
        ToastUtils.showToast(WallpaperDetailActivity.this, R.string.tlt_error_network_timeout);
      }

    }, this);
  }


  /*
   *@dex 初始化widget
   * */
  private void initView() {

    mIbtnBack = (ImageButton) findViewById(R.id.ibtn_activity_theme_or_wallpaper_detail_back);
    mTabTitle = (TextView) findViewById(R.id.tv_activity_theme_or_wallpaper_detail_tab_title);
    mNwivPic = (TableNetworkImageViewForRecyclerView) findViewById(R.id.ibtn_activity_wallpaper_detail_pic);
    mTvDesigner = (TextView) findViewById(R.id.tv_activity_wallpaper_detail_designer);
    mTvSize = (TextView) findViewById(R.id.tv_activity_wallpaper_detail_size);
    mTvTimes = (TextView) findViewById(R.id.tv_activity_wallpaper_detail_times);
    mTvDownload = (TextView) findViewById(R.id.tv_download_activity_detail);
    mNwivRecommendOne = (TableNetworkImageViewForRecyclerView) findViewById(R.id
        .ibtn_activity_wallpaper_detail_recommend_one);
    mNwivRecommendTwo = (TableNetworkImageViewForRecyclerView) findViewById(R.id
        .ibtn_activity_wallpaper_detail_recommend_two);
    mNwivRecommendThree = (TableNetworkImageViewForRecyclerView) findViewById(R.id
        .ibtn_activity_wallpaper_detail_recommend_three);
    mIbtnDownload = (ImageButton) findViewById(R.id.ibtn_download_activity_detail);
    mTvHint = (TextView) findViewById(R.id.tv_action_hint_activity_wallpaper_detail);
  }

  /*
   * @des 初始化事件
   * */
  private void initEvent() {

    mIbtnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        finish();
      }
    });

    mTabTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        finish();
      }
    });

    // Read before the task starts because doInBackground and loadDataFromServer both use it.
    mWallpaperId = getIntent().getIntExtra("wallpaperId", 1);
    mIbtnDownload.setEnabled(false);
    mTvDownload.setText(R.string.tlt_data_loading_now);
    // Each tap goes to operateWallpaper, which decides between purchase, download and set from the
    // current state.
    mIbtnDownload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        operateWallpaper();
      }
    });

    //下载监听
    IntentFilter mDownloadInfoFilter = new IntentFilter();
    mDownloadInfoFilter.addAction("com.taldalia.avatar.download.action");
    mDownloadInfoFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(mDownloadInfoReceiver, mDownloadInfoFilter);

    //异步加载数据
    LoadWallpaperDetailAsyncTask asyncTask = new LoadWallpaperDetailAsyncTask();
    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mWallpaperOnline);

    // The button is re-enabled right away; taps before the data arrives fall through the null
    // check in operateWallpaper and do nothing.
    mIbtnDownload.setEnabled(true);
  }

  /*
  * @dex 下载/设置wallpaper
  * */
  private void operateWallpaper() {
    // Without download info: an unbought paid wallpaper opens the purchase dialog, an empty source
    // URL shows a toast, and otherwise the download is queued if storage permission is granted or
    // the permission is requested. With download info, only status 13 acts; any other status, such
    // as a running download, is ignored.
    if (mWallpaperOnline != null) {

      if (mWallpaperOnline.getDownloadInfo() == null){

        if (mWallpaperOnline.getZenPrice() != 0 && !mIsPurchase) {

          purchaseDialog();
        } else if (StringUtils.isEmpty(mWallpaperOnline.getImageSpecificTypeUrl("source"))) {

          ToastUtils.showMessage(this, getString(R.string.tlt_invalid_download_url));
        } else if (Utils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

          TableUtilsForDownloadAndSet
              .checkNetworkAndAddToDownloadList4Img(mWallpaperOnline, this);
        } else {
          TableGeneralUtils.checkStoragePermission(this);
        }
      } else {

        switch (mWallpaperOnline.getDownloadInfo().status) {

          case 13: //已经下载，设置到桌面上

            // mWallpaperDir was set when updateDownloadBtn saw this same status 13, which happens
            // before the button can reach this branch.
            File file = new File(mWallpaperDir);
            if (file.exists()) {
              // 通知设置壁纸
              Intent intent = new Intent("com.taldalia.avatar.action.setwallpaper_from_WDetail");
              // Setting the package keeps the set-wallpaper broadcast inside this app.
              intent.setPackage(this.getPackageName());
              intent.putExtra("file_path", file.getAbsolutePath());
              sendBroadcast(intent);
              NetworkUtils.showToast(this, getString(R.string.tlt_wallpaper_set_success_hint));
            } else {
              NetworkUtils.showToast(this, getString(R.string.tlt_wallpaper_set_fail_hint));
            }

            // The activity closes whether or not the file was found.
            finish();
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * @des 购买提示对话框
   */
  private void purchaseDialog() {

    // Repeats the purchase guard so the dialog only appears while the wallpaper is unbought.
    if (!mIsPurchase){

      String hZenPrice = FileUtils.formatSize(mWallpaperOnline.getZenPrice());
      new AlertDialog.Builder(WallpaperDetailActivity.this)
          .setTitle(getString(R.string.tlt_zen_cost_hint))
          .setMessage(String.format(getString(R.string.tlt_theme_zen_cost_total), hZenPrice))
          .setNegativeButton(getString(R.string.tlt_cancel),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              })
          .setPositiveButton(getString(R.string.tlt_sure), new DialogInterface
              .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

              // The button is disabled before the request so repeated taps cannot send a second
              // purchase.
              dialog.dismiss();

              //更改UI状态
              mTvDownload.setText(getString(R.string.tlt_purchasing));
              mIbtnDownload.setEnabled(false);

              //购买当前bean
              purchaseWallpaper();
            }
          }).create().show();
    }
  }

  /**
   * @des 购买当前壁纸
   */
  private void purchaseWallpaper() {

    //async post
    String wallpaperId = mWallpaperOnline.getId() + "";

    Log.i(TAG, "purchaseWallpaper url=" + TableApi.zenPurchaseUrl());

    AtApiUtils.postString(TableApi.zenPurchaseUrl(),
        TableUtilsForDownloadAndSet.finalContentForNewWallpaper(wallpaperId,
            410),
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

            int actionCode = 0;
            String actionMsg = "";
            if (response != null) {

              try {

                actionCode = response.getInt("code");
                actionMsg = response.getString("msg");
              } catch (JSONException e) {
                e.printStackTrace();
              }

              Log.i(TAG, "Purchasing,code=" + actionCode + ",msg=" + actionMsg);

              // Code 0 starts the success animation, which marks the wallpaper bought when it
              // ends; -1103 shows the server message and restores the price label; -20029 and
              // every other code show one of two failure texts. Each non-zero code re-enables the
              // button.
              if (actionCode == 0) { //购买成功

                setPurchaseAnimation();
              } else if (actionCode == -1103) {

                NetworkUtils.showToast(WallpaperDetailActivity.this, actionMsg);

                String hZenPrice = FileUtils.formatSize(mWallpaperOnline.getZenPrice());
                mTvDownload.setText(String.format(getString(R.string.tlt_purchase),
                    hZenPrice));

                mIbtnDownload.setEnabled(true);
              } else if (actionCode == -20029) {

                mTvDownload.setText(getString(R.string.tlt_wallpaper_purchase_failure_zen));
                mIbtnDownload.setEnabled(true);
              } else { //购买失败

                mTvDownload.setText(getString(R.string.tlt_wallpaper_purchase_failure));
                mIbtnDownload.setEnabled(true);
              }
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {

            // A request error is reported with a toast only.
            Log.i(TAG, "purchaseWallpaperVolleyError:" + error);
            error.printStackTrace();

            //购买失败
            NetworkUtils.showToast(WallpaperDetailActivity.this,
                getString(R.string.tlt_error_purchase_timeout));
          }
        }
    );
  }

  /**
   * @des 购买成功之后的动画
   */
  private void setPurchaseAnimation() {
    // Loads the hint animation, shows the spent amount formatted by formatDelta, and only when the
    // animation ends marks the wallpaper bought and re-enables the button with the download label.
    AnimationSet textAnimSet = (AnimationSet) AnimationUtils.loadAnimation(WallpaperDetailActivity
        .this, R.anim.tlt_purchace_action_hint);

    textAnimSet.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {

        ToastUtils.showToast(WallpaperDetailActivity.this, R.string.tlt_purchase_succeed);
        mIsPurchase = true;
        mIbtnDownload.setEnabled(true);
        String downloadBtnContentText = getString(R.string.tlt_download_now);
        mTvDownload.setText(downloadBtnContentText);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    String hAmountDecr = FileUtils.formatDelta(mWallpaperOnline.getZenPrice());
    mTvHint.setText(String.format(getString(R.string.tlt_wallpaper_purchase_hint), hAmountDecr));
    mTvHint.startAnimation(textAnimSet);
  }

  /*
  * @dex 异步类加载数据
  * */
  private class LoadWallpaperDetailAsyncTask extends AsyncTask<WallpaperOnline, Integer,
      WallpaperOnline> {

    @Override
    protected void onPreExecute() {

      // The server request is started before the background work so both run at the same time.
      loadDataFromServer();
    }

    @Override
    protected WallpaperOnline doInBackground(WallpaperOnline... params) {

      DownloadInfo downloadInfo = null;
      WallpaperOnline wallpaperOnline = new WallpaperOnline();

      // An id of 0 skips the database lookup, so the result carries no download info.
      if (mWallpaperId != 0) {
        //要下载的东西wallpaper
        wallpaperOnline.setId(mWallpaperId);

        //获取通用下载标识符
        String downloadKey = TableUtilsForDownloadAndSet.getDownloadKey(wallpaperOnline);

        //查找DownloadDb
        DownloadCache downloadCache = DownloadDbManager.queryNewWallpaperDownloadInfo
            (downloadKey);
        if (downloadCache != null) {

          downloadInfo = downloadCache.createDownloadItem().getDownloadInfo();
        }

        if (downloadInfo != null) {

          // Records with status 12 are deleted from the download list and reported as no download
          // at all.
          if (downloadInfo.status == 12) {

            //移除数据库
            TableUtilsForDownloadAndSet.deleteFromDownloadList(downloadInfo,
                WallpaperDetailActivity.this);

            //修改待返回结果
            wallpaperOnline.setDownloadInfo(null);
          } else { //其他状态返回

            wallpaperOnline.setDownloadInfo(downloadInfo);
          }
        }
      }

      // 等待服务器数据返回
      while (mWallpaperOnline == null && !mLoadFailed) {

        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      // The returned object carries only the id and the local download info, not the server
      // fields.
      return wallpaperOnline;
    }

    @Override
    protected void onPostExecute(WallpaperOnline onlineWallpaper) {
      // Null here means the request failed or returned no wallpaper; the early return leaves the
      // other button state untouched.
      if (mWallpaperOnline == null) {
        mTvDownload.setText(R.string.tlt_loading_data_failed_and_return);
        return;
      }

      // Local download info is copied onto the server object so updateDownloadBtn and the receiver
      // work on one object.
      if (onlineWallpaper.getDownloadInfo() != null) {

        //告诉它控件下载要改动的是什么
        mWallpaperOnline.setDownloadInfo(onlineWallpaper.getDownloadInfo());

        //更新
        updateDownloadBtn();
      } else {

        String downloadBtnContentText = getString(R.string.tlt_download_now);
        mTvDownload.setText(downloadBtnContentText);
        // Free wallpapers keep the download label; paid ones ask the server, which may replace it
        // with the price.
        if (mWallpaperOnline.getZenPrice() != 0) {

          checkIfIsPurchased();
        }
      }
    }
  }
}
