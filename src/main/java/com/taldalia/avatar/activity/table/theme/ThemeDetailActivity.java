/*
 * Shows one online theme's detail page and lets the user buy, download and apply it. The theme id
 * comes from the launching intent. The background task first calls loadDataFromServer from
 * onPreExecute, then looks up any local download record and polls until the server result or a
 * failure flag arrives. onPostExecute merges the two and chooses the button text, calling
 * checkIfIsPurchased for priced themes. After that, download progress broadcasts are routed
 * through mHandler into updateDownloadBtn, and button clicks go through operateTheme, which either
 * starts the purchase dialog, queues a download, or applies the finished theme and closes the
 * page.
 */
package com.taldalia.avatar.activity.table.theme;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import base.common.download.cache.DownloadCache;
import base.common.download.cache.DownloadDbManager;
import base.common.download.d.DownloadInfo;
import base.common.download.e.DownloadUtils;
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
import com.taldalia.avatar.activity.table.models.ThemeOnlineNew;
import com.taldalia.avatar.activity.table.utils.TableApi;
import com.taldalia.avatar.activity.table.utils.TableGeneralUtils;
import com.taldalia.avatar.activity.table.utils.TableNetworkImageViewForRecyclerView;
import com.taldalia.avatar.activity.table.utils.TableUtilsForDownloadAndSet;
import com.taldalia.avatar.stats.StatsApi;
import com.taldalia.avatar.permission.Utils;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.commonres.TaldaliaAlertDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题详情界面
 */
public class ThemeDetailActivity extends BaseActivity {
    /**
     * Id of the dot inflated for page 1. onPageSelected finds later dots by adding to it, so it
     * stays 0 until the server returns at least two preview images.
     */
    private int mSecondRbtnId;//第二个RadioButton的id
    /**
     * Screen size in real pixels from getRealSize, so it includes system bars. mThemeId is the
     * requested theme and defaults to 1 when the intent has no "themeId" extra.
     */
    private int mScreenWidth, mScreenHeight, mThemeId;
    private float mDensityForPicture;//用于图片加载的屏幕缩放比例
    private ImageButton mIbtnBack, mIbtnDownload;
    private RadioButton mRbtnFirst;
    private TextView mTvDesigner, mTvSize, mTvTimes, mTvDownload, mTvTabTitle, mTvHint;
    /**
     * Pager pages are the views in mViewList. The radio group holds one dot per page: the first
     * dot comes from the layout and the rest are inflated.
     */
    private ViewPager mViewPager;
    private RadioGroup mRadioGroupToAddView;
    private PagerAdapter mPagerAdapter;
    private List<View> mViewList = new ArrayList<View>();
    private LinearLayout mLlytToAddRecommend;
    /**
     * Read from the "isVip" intent extra and only passed on when the theme is queued for download.
     */
    private boolean mIsVipTheme;
    /**
     * Local path of the finished download. updateDownloadBtn fills it when it sees status 13, and
     * operateTheme reads it to apply the theme.
     */
    private String mThemeDir;
    private String TAG = "ThemeDetailActivity";
    /**
     * Server detail for mThemeId. It stays null until loadDataFromServer succeeds, and the
     * receiver, onPostExecute and operateTheme all check for that null before using it.
     */
    private ThemeOnlineNew mThemeOnlineNew;
    /** The detail request failed: the page stops waiting for it. */
    private volatile boolean mLoadFailed;
    /**
     * Set true by a successful purchase check, by a finished purchase animation, or when a
     * completed download is seen. While it is false, a priced theme takes the purchase path in
     * operateTheme.
     */
    private boolean mIsPurchase = false;
    /**
     * Moves download-state refreshes onto the main thread. The receiver and any other sender post
     * message 0, and every other what value is ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    updateDownloadBtn();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the button from the download info attached to mThemeOnlineNew, and does nothing when
     * there is none. Status 13 enables the button. It shows "set now" if the file at the stored
     * path exists; otherwise it falls back to the download text and drops the stale info, so the
     * next click goes through the purchase/download branch of operateTheme. Any other status shows
     * the progress percent truncated to int (42.7 becomes 42) and disables the button, so it
     * cannot be tapped twice mid-download.
     */
    private void updateDownloadBtn() {
        if (mThemeOnlineNew.getDownloadInfo() != null) {
            if (mThemeOnlineNew.getDownloadInfo().status == 13) {
                // Reaching status 13 implies the theme was already obtained, so the purchase
                // dialog is skipped from here on.
                mIsPurchase = true;
                mIbtnDownload.setEnabled(true);
                mThemeDir = mThemeOnlineNew.getDownloadInfo().getFilePath();
                File imgFile = new File(mThemeDir);
                if (imgFile.exists()) {
                    mTvDownload.setText(getString(R.string.tlt_set_right_now));
                } else {
                    // A theme that is not free gets the VIP free-download wording instead of the
                    // plain download text.
                    String tip = !mThemeOnlineNew.isFree() ? getString(R.string.theme_vip_free_download) : getString(R.string.tlt_download_now);
                    mTvDownload.setText(tip);
                    mThemeOnlineNew.setDownloadInfo(null);
                }
            } else {
                String progressInfo = String.format(getString(R.string.tlt_is_dowloading), (int) mThemeOnlineNew.getDownloadInfo().progress.percent);
                mTvDownload.setText(progressInfo);
                mIbtnDownload.setEnabled(false);
            }
        }
    }

    /**
     * Handles three broadcast actions: download progress for this theme, connectivity changes, and
     * the result of the user check that precedes a download. Progress broadcasts are ignored until
     * mThemeOnlineNew is loaded and unless the broadcast fileId matches this theme's file id.
     */
    private BroadcastReceiver mDownloadInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            if (intent != null && intent.getAction().equals("com.taldalia.avatar.download.action") && mThemeOnlineNew != null) {
                int state = intent.getIntExtra("downstate", -1);
                DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
                if (downloadInfo != null && downloadInfo.fileId != null && downloadInfo.fileId.equals(mThemeOnlineNew.getFileID())) {
                    switch (state) {
                        // States 21 and 22 both store status 11, which updateDownloadBtn treats as
                        // in progress and shows as a percentage.
                        case 21:
                            downloadInfo.status = 11;
                            mThemeOnlineNew.setDownloadInfo(downloadInfo);
                            mHandler.sendEmptyMessage(0);
                            break;
                        case 22:
                            downloadInfo.status = 11;
                            mThemeOnlineNew.setDownloadInfo(downloadInfo);
                            mHandler.sendEmptyMessage(0);
                            break;
                        // State 24 stores status 13, so updateDownloadBtn switches to "set now".
                        // It also flags the theme as downloaded and reports a "theme_dl" stat with
                        // the theme id.
                        case 24:
                            downloadInfo.status = 13;
                            mThemeOnlineNew.setDownloadInfo(downloadInfo);
                            mThemeOnlineNew.setIsDownload(true);
                            mHandler.sendEmptyMessage(0);
                            StatsApi.reportStats(ThemeDetailActivity.this, "theme_dl", mThemeOnlineNew.getId() + "");
                            break;
                        // Any other state for this file only re-renders the button from the
                        // download info already stored; the incoming info is not saved.
                        default:
                            mHandler.sendEmptyMessage(0);
                            break;
                    }
                }
            } else if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //网络变化通知
                connected = NetworkUtils.isNetworkAvailable(context);
                // Only a change to no connectivity shows the hint dialog; regaining the network is
                // silent.
                if (!connected) {
                    TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(context, R.style.Theme_CNshiyueres_Dialog_Alert);
                    dialog.setContentLayout(2);
                    dialog.setTitle(context.getString(R.string.tlt_friendly_hint));
                    dialog.setMessage(context.getString(R.string.tlt_error_no_network));
                    dialog.getBuilder().setPositiveButton(R.string.tlt_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.getBuilder().setCancelable(false);
                    dialog.showAtBottom();
                }
            } else if (intent != null && intent.getAction().equals("com.taldalia.avatar.user_check_fortheme_result")
                    && mThemeOnlineNew != null && mThemeOnlineNew == TableUtilsForDownloadAndSet.sUserCheckTheme) {
                // the answer to this page's own check
                TableUtilsForDownloadAndSet.sUserCheckTheme = null;
                // Starts the download only after the identity check above, with the shared field
                // cleared first, so one check result starts at most one download on this page.
                DownloadUtils.startDownload(context, mThemeOnlineNew, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden before super.onCreate and setContentView run.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tlt_activity_theme_detail);
        Point point = new Point();
        // getRealSize measures the whole display. The pager height in onPageScrolled is derived
        // from this width.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        mScreenWidth = point.x;
        mScreenHeight = point.y;
        initView();
        initEvent();
        // Read after initView, but it is only needed in onPageScrolled, which runs once the pager
        // lays out or scrolls.
        mDensityForPicture = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDownloadInfoReceiver != null) {
            // Pairs with the registration in initEvent, which always runs during onCreate.
            unregisterReceiver(mDownloadInfoReceiver);
        }
    }

    /**
     * 检查当前主题是否被用户购买过
     */
    private void checkIfIsPurchased() {
        // Asks the server whether the user already bought this theme, using action "420" and the
        // theme id as relId. It is only called from onPostExecute, for themes with a nonzero price
        // and no local download record.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("action", "420");
        paramsMap.put("relId", mThemeOnlineNew.getId() + "");
        String url = TableApi.getPurchaseDataUrl(mThemeOnlineNew.getId() + "", "420");

        Log.i(TAG, "relId=" + mThemeOnlineNew.getId());
        Log.i(TAG, "url=" + url);
        AtApiUtils.postString(url, paramsMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ApiResponse<Boolean> apiResponse = new ApiResponse<Boolean>(response, new TypeToken<Boolean>() {
                });
                Log.i(TAG, "code=" + apiResponse.getCode() + ",msg=" + apiResponse.getMsg() + ",result=" + apiResponse.getData());
                // The null check comes before the == 0 comparison, so a missing code takes the
                // failure branch instead of throwing while unboxing.
                if (apiResponse.getCode() != null && apiResponse.getCode() == 0) {
                    // A data value that is not a Boolean leaves mIsPurchase unchanged, so the
                    // label follows whatever value it already held.
                    if (apiResponse.getData() instanceof Boolean) {
                        mIsPurchase = apiResponse.getData();
                    }
                    if (mIsPurchase) {
                        String string = getString(R.string.tlt_download_now);
                        mTvDownload.setText(string);
                    } else {
                        // An unpurchased priced theme shows the purchase text with the formatted
                        // price; a zero price shows plain download.
                        if (mThemeOnlineNew.getZenPrice() != 0) {
                            String formatSize = FileUtils.formatSize(mThemeOnlineNew.getZenPrice());
                            mTvDownload.setText(String.format(getString(R.string.tlt_purchase), formatSize));
                        } else {
                            String string = getString(R.string.tlt_download_now);
                            mTvDownload.setText(string);
                        }
                    }
                    mIbtnDownload.setEnabled(true);
                } else {
                    // Any nonzero code locks the button and asks the user to go back.
                    mIbtnDownload.setEnabled(false);
                    mTvDownload.setText(R.string.tlt_loading_data_failed_and_return);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error is only logged, so the button keeps the state and text that
                // onPostExecute set.
                Log.i(TAG, "checkIfIsPurchasedError:" + error);
                error.printStackTrace();
            }
        }, this);
    }

    /**
     * 从服务器加载数据,并填充界面
     */
    private void loadDataFromServer() {
        // The detail request is sent from onPreExecute on the main thread. The response fills
        // mThemeOnlineNew, which the polling loop in doInBackground waits for, or sets
        // mLoadFailed, which ends that loop.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", "" + mThemeId);

        AtApiUtils.postString(TableApi.themeDetailUrl(mThemeId), paramsMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ApiResponse<ThemeOnlineNew> apiResponse = new ApiResponse<ThemeOnlineNew>(response, new TypeToken<ThemeOnlineNew>() {
                });
                // Both this branch and the error listener set mLoadFailed. Without it the
                // background task would poll forever.
                if (!apiResponse.ok) {
                    mLoadFailed = true;
                    ToastUtils.showToast(ThemeDetailActivity.this, R.string.tlt_error_network_timeout);
                } else {
                    Log.i(TAG, " get data from server result:" + apiResponse);
                    mThemeOnlineNew = apiResponse.getData();
                    final List<String> priviewPictureUrls = mThemeOnlineNew.getPreviewImagesUrls();
                    // Builds one pager page per preview URL, in list order. Page i gets a dot only
                    // when i > 0, because the dot for page 0 is the one already in the layout.
                    for (int i = 0; i < priviewPictureUrls.size(); i++) {
                        final String tempUrl = priviewPictureUrls.get(i);
                        View viewToAdd = getLayoutInflater().inflate(R.layout.tlt_theme_show, null);
                        TableNetworkImageViewForRecyclerView networkImageView = (TableNetworkImageViewForRecyclerView) viewToAdd.findViewById(R.id.nwiv_activity_theme_detail_pic);
                        networkImageView.setImageUrl(tempUrl, ImageCacheManager.getInstance().getImageLoader(true));
                        if (i > 0) {
                            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.tlt_rbtn_dot_view_activity_theme_detail, mRadioGroupToAddView, false);
                            mRadioGroupToAddView.addView(radioButton);
                            // Only page 1's dot id is recorded; onPageSelected derives the others
                            // from it.
                            if (i == 1) {
                                //id是第二个rbtn的id，后续的都加上这个数值
                                mSecondRbtnId = radioButton.getId();
                            }
                        }
                        // The loop index is copied into a final local so each click listener opens
                        // the full-screen view at its own page.
                        final int pageIndex = i;
                        networkImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!NetworkUtils.isNetworkAvailable(ThemeDetailActivity.this)) {
                                    NetworkUtils.showToast(ThemeDetailActivity.this, getString(R.string.tlt_no_network_now));
                                } else {
                                    Intent it = new Intent(ThemeDetailActivity.this, ThemeDetailFullScreenActivity.class);
                                    it.putExtra("clickPage", pageIndex);
                                    it.putExtra("urls", (Serializable) priviewPictureUrls);
                                    startActivity(it);
                                }
                            }
                        });
                        mViewList.add(viewToAdd);
                        // The adapter is told after every page is added, so the pager sees the
                        // list grow one page at a time.
                        mPagerAdapter.notifyDataSetChanged();
                    }
                    //缺省情况
                    if (priviewPictureUrls.size() <= 1) {
                        TableGeneralUtils.removeViewFromViewGroup(ThemeDetailActivity.this, mRbtnFirst.getId());
                    }

                    String themeTitle = mThemeOnlineNew.getName();
                    mTvTabTitle.setText(themeTitle);
                    //填充设计者信息
                    String authorTitle = getString(R.string.tlt_author_for_the_artwork) + mThemeOnlineNew.getAuthor();
                    mTvDesigner.setText(authorTitle);
                    String sizeTitle = getString(R.string.tlt_size_for_the_artwork) + FileUtils.formatFileSize(mThemeOnlineNew.getSize());
                    //填充尺寸信息
                    mTvSize.setText(sizeTitle);
                    String timesTitle = getString(R.string.tlt_download_times_for_the_artwork) + mThemeOnlineNew.getDownloadCount();
                    //填充下载次数信息
                    mTvTimes.setText(timesTitle);

                    // Builds the recommendation row from the bound themes. A theme is kept only if
                    // both its "show" image URL and its name are non-null and non-empty; kept
                    // themes become clickable items that open another instance of this activity
                    // for their id.
                    final List<ThemeOnlineNew> boundThemes = mThemeOnlineNew.getBoundThemes();
                    List<ThemeOnlineNew> availableThemes = new ArrayList<>();
                    for (int i = 0; i < boundThemes.size(); i++) {
                        boolean hasImageUrl = (boundThemes.get(i).getImageSpecificTypeUrl("show") != null && !boundThemes.get(i).getImageSpecificTypeUrl("show").equals(""));
                        boolean hasName = (boundThemes.get(i).getName() != null && !boundThemes.get(i).getName().equals(""));
                        if (hasImageUrl && hasName) {
                            availableThemes.add(boundThemes.get(i));
                            View recommendItem = getLayoutInflater().inflate(R.layout.tlt_guess_you_like_item_activity_theme_detail, mLlytToAddRecommend, false);
                            TableNetworkImageViewForRecyclerView networkImageView1 = (TableNetworkImageViewForRecyclerView) recommendItem.findViewById(R.id.nwiv_list_item_theme_detail_recommend_picture_one);
                            networkImageView1.setImageUrl(boundThemes.get(i).getImageSpecificTypeUrl("show"), ImageCacheManager.getInstance().getImageLoader(true));
                            TextView tvTitle = (TextView) recommendItem.findViewById(R.id.tv_list_item_theme_detail_recommend_title_one);
                            tvTitle.setText(boundThemes.get(i).getName());
                            TextView tvZenbi = (TextView) recommendItem.findViewById(R.id.tv_list_item_theme_detail_recommend_zenbi_one);
                            TextView tvZenbiFree = (TextView) recommendItem.findViewById(R.id.tv_list_item_theme_detail_recommend_zenbi_free_one);
                            View viewZenbi = recommendItem.findViewById(R.id.view_list_item_theme_detail_recommend_zenbi_one);

                            changeRecommendZenbiShow(boundThemes.get(i).getZenPrice(), tvZenbi, viewZenbi, tvZenbiFree);
                            final int index = i;
                            //item图片设置监听事件,点击进入推荐的主题详情
                            networkImageView1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!NetworkUtils.isNetworkAvailable(ThemeDetailActivity.this)) {
                                        NetworkUtils.showToast(ThemeDetailActivity.this, getString(R.string.tlt_no_network_now));
                                    } else {
                                        Intent it = new Intent(ThemeDetailActivity.this, ThemeDetailActivity.class);
                                        it.putExtra("themeId", boundThemes.get(index).getId());
                                        startActivity(it);
                                    }
                                }
                            });
                            mLlytToAddRecommend.addView(recommendItem);
                        }
                    }

                    // availableThemes only counts the kept items, so when none pass the filter the
                    // "guess you like" label is removed as well.
                    if (availableThemes.size() == 0) {
                        //没有可用的推荐主题，移除"guess you like文本控件"
                        TableGeneralUtils.removeViewFromViewGroup(ThemeDetailActivity.this, R.id.tv_activity_theme_detail_guess_you_like);
                    }
                }

            }
        }, new Response.ErrorListener() {
            // Volley delivers this on the main thread; setting mLoadFailed lets the background
            // task stop polling and report failure in onPostExecute.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "loadDataFromServerVolleyError:" + error);
                mLoadFailed = true;
                ToastUtils.showToast(ThemeDetailActivity.this, R.string.tlt_error_network_timeout);
            }
        }, this);
    }


    /**
     * 根据虫币算法修改图标显示
     *
     * @param zenBiNum
     * @param tvZenbi
     * @param viewZenbi
     * @param tvZenbiFree
     */
    private void changeRecommendZenbiShow(long zenBiNum, TextView tvZenbi, View viewZenbi, TextView tvZenbiFree) {
        if (zenBiNum == 0) {
            //免费显示，字体特殊处理
            viewZenbi.setAlpha(0.0f);
            tvZenbi.setAlpha(0);
            tvZenbiFree.setAlpha(1.0f);
        } else {
            tvZenbi.setText(Long.toString(zenBiNum));
            viewZenbi.setAlpha(1.0f);
            tvZenbi.setAlpha(1.0f);
            tvZenbiFree.setAlpha(0.0f);
        }
    }

    /**
     * 视图初始化
     */
    private void initView() {
        // Looks up the views, checks the first dot, and wires the pager. Data-driven content is
        // filled in later by loadDataFromServer.
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_activity_theme_or_wallpaper_detail_back);
        mTvTabTitle = (TextView) findViewById(R.id.tv_activity_theme_or_wallpaper_detail_tab_title);
        mRadioGroupToAddView = (RadioGroup) findViewById(R.id.radio_group_activity_theme_detail_to_add_view_dot);
        mRbtnFirst = (RadioButton) findViewById(R.id.first_rbtn_activity_theme_detail);
        mTvDesigner = (TextView) findViewById(R.id.tv_activity_theme_detail_designer);
        mTvSize = (TextView) findViewById(R.id.tv_activity_theme_detail_size);
        mTvTimes = (TextView) findViewById(R.id.tv_activity_theme_detail_times);
        mTvDownload = (TextView) findViewById(R.id.tv_download_activity_detail);
        mIbtnDownload = (ImageButton) findViewById(R.id.ibtn_download_activity_detail);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_activity_theme_detail);
        mLlytToAddRecommend = (LinearLayout) findViewById(R.id.llyt_activity_theme_detail_to_add_recommends);
        mTvHint = (TextView) findViewById(R.id.tv_action_hint_activity_theme_detail);
        mRbtnFirst.setChecked(true);
        // The adapter serves the views kept in mViewList. instantiateItem adds the stored view and
        // returns it as the page key, which is why isViewFromObject can compare by identity;
        // destroyItem only detaches it, so a page is never rebuilt when it scrolls back in.
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Resizes the pager only once it has a child page. The height is the screen width
                // minus 122dp of margins, scaled to 9:16. For example, width 1080 at density 3
                // gives (1080 - 366) * 16 / 9 = 1269 px.
                if (mViewPager.getChildAt(0) != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
                    //按宽度平铺壁纸控件,进行高度的缩放,以9:16为适配标准
                    float margin = 122.0f * mDensityForPicture;
                    params.height = (int) ((mScreenWidth - margin) * (16.0f / 9.0f));
                    mViewPager.setLayoutParams(params);
                }
            }

            @Override
            public void onPageSelected(int page) {
                // Page p's dot is found by id mSecondRbtnId - 1 + p. Page 1 gives the second dot's
                // id, and page 2 gives that id plus one, so this needs the inflated dots to have
                // consecutive ids.
                if (page != 0) {
                    RadioButton tempBtn = (RadioButton) findViewById(mSecondRbtnId - 1 + page);
                    tempBtn.setChecked(true);
                } else {
                    mRbtnFirst.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Runs during onCreate after initView. It reads the intent, locks the button with a loading
     * message, registers the receiver, and starts the background task; the receiver must be
     * registered before downloads can report progress.
     */
    private void initEvent() {
        mIbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvTabTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent it = getIntent();
        // The default 1 applies only when the extra is absent. An explicit 0 makes doInBackground
        // skip the local download lookup.
        mThemeId = it.getIntExtra("themeId", 1);
        mIsVipTheme = it.getBooleanExtra("isVip", false);
        mIbtnDownload.setEnabled(false);
        mTvDownload.setText(R.string.tlt_data_loading_now);

        mIbtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operateTheme();
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taldalia.avatar.download.action");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.taldalia.avatar.user_check_fortheme_result");
        // not exported: only this app's VIP check may start the download
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mDownloadInfoReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDownloadInfoReceiver, intentFilter);
        }

        // The theme argument is still null here and doInBackground ignores its params; the task
        // reads mThemeId and mThemeOnlineNew directly.
        new LoadWallpaperDetailAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mThemeOnlineNew);
        // The button is enabled as soon as the task starts, before any data arrives. operateTheme
        // ignores clicks while mThemeOnlineNew is still null.
        mIbtnDownload.setEnabled(true);
    }

    /**
     * Splits the page load in two. onPreExecute fires the server request on the main thread.
     * doInBackground reads the local download record off the main thread and then waits for the
     * request. onPostExecute, back on the main thread, merges the two results into the button
     * state.
     */
    private class LoadWallpaperDetailAsyncTask extends AsyncTask<ThemeOnlineNew, Integer, ThemeOnlineNew> {

        @Override
        protected void onPreExecute() {
            loadDataFromServer();
        }

        @Override
        protected ThemeOnlineNew doInBackground(ThemeOnlineNew... params) {
            ThemeOnlineNew detail = new ThemeOnlineNew();
            // Builds a bare detail holding only the id. It is only used to form the download key
            // for the database lookup and to carry the local download info back.
            if (mThemeId != 0) {
                detail.setId(mThemeId);
                DownloadCache downloadCache = DownloadDbManager.queryNewThemeDownloadInfo(TableUtilsForDownloadAndSet.getDownloadKey(detail));
                DownloadInfo downloadInfo = null;
                if (downloadCache != null) {
                    downloadInfo = downloadCache.createDownloadItem().getDownloadInfo();
                }
                if (downloadInfo != null) {
                    // A record with status 12 is removed from the download list and not carried
                    // forward; any other status is kept for onPostExecute.
                    if (downloadInfo.status == 12) {
                        TableUtilsForDownloadAndSet.deleteFromDownloadList(downloadInfo, ThemeDetailActivity.this);
                        detail.setDownloadInfo(null);
                    } else {
                        detail.setDownloadInfo(downloadInfo);
                    }
                }
            }

            // 等待服务器详情数据加载完成
            while (mThemeOnlineNew == null && !mLoadFailed) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return detail;
        }

        @Override
        protected void onPostExecute(ThemeOnlineNew detail) {
            // A null theme here means the request failed, so the page shows the failure text.
            if (mThemeOnlineNew == null) {
                mTvDownload.setText(R.string.tlt_loading_data_failed_and_return);
                return;
            }
            // A local download record takes priority. It is attached to the server theme and
            // rendered as progress or "set now"; only without one is the purchase status fetched,
            // and only for priced themes.
            if (detail.getDownloadInfo() != null) {
                mThemeOnlineNew.setDownloadInfo(detail.getDownloadInfo());
                updateDownloadBtn();
            } else {
                String tip = !mThemeOnlineNew.isFree() ? getString(R.string.theme_vip_free_download) : getString(R.string.tlt_download_now);
                mTvDownload.setText(tip);
                if (mThemeOnlineNew.getZenPrice() != 0) {
                    checkIfIsPurchased();
                }
            }
        }
    }

    /**
     * 主题操作
     */
    private void operateTheme() {
        // Click handler for the download button. It does nothing until the detail has loaded.
        // Without download info it chooses between the purchase dialog, queuing the download
        // (after the write-storage permission check) and an invalid-URL toast. With download info
        // it acts only on status 13, so clicks during a download do nothing.
        if (mThemeOnlineNew != null) {
            if (mThemeOnlineNew.getDownloadInfo() == null) {
                if (mThemeOnlineNew.getZenPrice() != 0 && !mIsPurchase) {
                    purchaseDialog();
                } else if (!StringUtils.isEmpty(mThemeOnlineNew.getUrl())) {
                    if (Utils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        TableUtilsForDownloadAndSet.checkNetworkAndAddToDownloadList4Theme(mThemeOnlineNew, this, mIsVipTheme);
                    } else {
                        TableGeneralUtils.checkStoragePermission(this);
                    }
                } else {
                    ToastUtils.showTextToast(this, getString(R.string.tlt_invalid_download_url));
                }
            } else {
                switch (mThemeOnlineNew.getDownloadInfo().status) {
                    case 13:
                        // mThemeDir was set by updateDownloadBtn when it saw status 13. If the
                        // file has since been deleted the click does nothing.
                        File imgFile = new File(mThemeDir);
                        if (imgFile.exists()) {
                            setTheme(this, mThemeDir);
                            // After the set-theme broadcast, a finishApps broadcast goes out and
                            // this page closes.
                            Intent finish = new Intent("com.taldalia.avatar.activity.table.finishApps");
                            sendBroadcast(finish);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Asks the user to confirm paying the formatted price, and only does so while mIsPurchase is
     * false. The cancel listener is empty; confirming locks the button with a "purchasing" label
     * before the request is sent.
     */
    private void purchaseDialog() {
        if (!mIsPurchase) {
            String formatZenCost = FileUtils.formatSize(mThemeOnlineNew.getZenPrice());

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tlt_zen_cost_hint))
                    .setMessage(String.format(getString(R.string.tlt_theme_zen_cost_total), formatZenCost))
                    .setNegativeButton(getString(R.string.tlt_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {

                        }
                    })
                    .setPositiveButton(getString(R.string.tlt_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mTvDownload.setText(getString(R.string.tlt_purchasing));
                            mIbtnDownload.setEnabled(false);
                            purchaseTheme();
                        }
                    }).create().show();
        }
    }

    /**
     * 购买主题
     */
    private void purchaseTheme() {
        // Sends the purchase request for this theme with action code 420. The JSON code picks the
        // outcome: 0 plays the success animation; -1103 toasts the server message and restores the
        // price label; -20029 shows its own failure text; any other code shows the generic
        // failure. Every non-zero branch re-enables the button.
        String themeIdStr = mThemeOnlineNew.getId() + "";
        AtApiUtils.postString(TableApi.zenPurchaseUrl(), TableUtilsForDownloadAndSet.finalContentForNewTheme(themeIdStr, 420),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response leaves the purchasing label and the disabled button as
                        // they were.
                        if (response != null) {
                            int code = 0;
                            String msg = "";
                            try {
                                code = response.getInt("code");
                                msg = response.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.i(TAG, "Purchasing,code=" + code + ",msg=" + msg);
                            if (code == 0) {
                                setPurchaseAnimation();
                            } else if (code == -1103) {
                                NetworkUtils.showToast(ThemeDetailActivity.this, msg);
                                String formatZenCost = FileUtils.formatSize(mThemeOnlineNew.getZenPrice());
                                mTvDownload.setText(String.format(getString(R.string.tlt_purchase), formatZenCost));
                                mIbtnDownload.setEnabled(true);
                            } else if (code == -20029) {
                                mTvDownload.setText(getString(R.string.tlt_wallpaper_purchase_failure_zen));
                                mIbtnDownload.setEnabled(true);
                            } else {
                                mTvDownload.setText(getString(R.string.tlt_wallpaper_purchase_failure));
                                mIbtnDownload.setEnabled(true);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error only shows a timeout toast and does not change the
                        // button label or state.
                        Log.i(TAG, "purchaseThemeVolleyError:" + error);
                        error.printStackTrace();
                        NetworkUtils.showToast(ThemeDetailActivity.this, getString(R.string.tlt_error_purchase_timeout));
                    }
                });
    }

    /**
     * Tells the app to apply the theme at the given directory. The intent is limited to this app's
     * own package and carries the path in the "themeDir" extra.
     */
    private void setTheme(Context context, String newTheme) {
        Intent intent = new Intent("com.taldalia.avatarlauncher.action.SET_THEME");
        intent.setPackage(context.getPackageName());
        intent.putExtra("themeDir", newTheme);
        context.sendBroadcast(intent);
    }

    /**
     * 购买成功动画效果
     */
    private void setPurchaseAnimation() {
        // Plays the success hint animation. mIsPurchase, the enabled button and the download label
        // are set only when the animation ends, so the button stays locked while it plays. The
        // cast requires the animation resource's root to be a set.
        AnimationSet animSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tlt_purchace_action_hint);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ToastUtils.showToast(ThemeDetailActivity.this, R.string.tlt_purchase_succeed);
                mIsPurchase = true;
                mIbtnDownload.setEnabled(true);
                String string = getString(R.string.tlt_download_now);
                mTvDownload.setText(string);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        animSet.setAnimationListener(animationListener);
        // The hint text shows the price formatted by formatDelta, while the purchase labels
        // elsewhere use formatSize.
        String deltaZenCost = FileUtils.formatDelta(mThemeOnlineNew.getZenPrice());
        mTvHint.setText(String.format(getString(R.string.tlt_wallpaper_purchase_hint), deltaZenCost));
        mTvHint.startAnimation(animSet);
    }
}
