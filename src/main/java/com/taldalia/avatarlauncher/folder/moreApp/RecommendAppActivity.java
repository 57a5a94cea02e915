/*
 * Shows recommended apps for one category in a paged, dialog-style window. onCreate sizes the
 * window and keeps it invisible, builds the pager adapter, then asks LauncherUtils.getMoreApp for
 * data. The callback parses the data through RecommendAppLoader, fills the adapter, makes the
 * window visible and builds the page indicator; if loading fails or nothing is left, it shows a
 * toast and finishes. The background is the blurred bitmap held by RecommendAppWallpaperManager,
 * and onDestroy releases and clears the shortcut list the adapter holds.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldalia.avatar.launcher.LauncherUtils;
import com.taldalia.avatarlauncher.DeviceProfile;
import com.taldalia.avatarlauncher.LauncherApp;
import com.taldalia.avatarlauncher.PageIndicator;
import com.taldalia.avatarlauncher.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RecommendAppActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    
    private ImageView mSearchBotton;
    
    private int mWidth;
    
    private int mHeight;

    private RecommendAppViewPager mPager;
    
    private RecommendAppPagerAdapter mAdapter;
    
    private PageIndicator mIndicator;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_app);
        
        // Must run before any data arrives: it leaves the window at alpha 0, so nothing shows
        // until showDialog raises it.
        updateSize();
        
        // RecommendAppLoader.openCategory supplies the category. It goes both to the adapter,
        // which hands it to each page for the detail screen, and to the data request.
        String category = getIntent().getStringExtra("category");
        mAdapter = new RecommendAppPagerAdapter(this, getSupportFragmentManager(), category);
        mPager = (RecommendAppViewPager) findViewById(R.id.recommend_app_vp);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(this);        
        mIndicator = (PageIndicator) findViewById(R.id.recommend_app_vp_indicator);
        
        mSearchBotton = (ImageView)findViewById(R.id.recommend_app_search);
        mSearchBotton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent("com.taldalia.avatar.action.SEARCH_APP");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        initView(category);
    }

    @SuppressWarnings("deprecation")
    private void updateSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        mWidth = outSize.x;
        // Window height reported by the display plus EXTRA_HEIGHT pixels; this value only reaches
        // updateBackground.
        mHeight = outSize.y + FolderLayoutConfig.EXTRA_HEIGHT; // 需要获得全屏幕的尺寸
        
        // The window is sized in launcher cell units. For example, 100 px cells and 3 columns give
        // 1.2 × 100 × 3 = 360 px of width, and 120 px cells and 3 rows give (int)(120 × 4.1) = 492
        // px of height. Alpha 0 and dim 0 then keep the window unseen and the screen behind it
        // undimmed.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        LauncherApp app = LauncherApp.getInstance();
        DeviceProfile profile = app.getDynamicGrid().getDeviceProfile();
        params.width = (int) (FolderLayoutConfig.WIDTH_SCALE * profile.cellWidthPx * FolderLayoutConfig.COLUMN_COUNT);
        params.height = (int) (profile.cellHeightPx * (FolderLayoutConfig.ROW_COUNT + 1.1));
        
        // set transparent
        params.alpha = 0.0f;
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
    }
    
    private void initView(final String category) {
        LauncherUtils.getMoreApp(category, new LauncherUtils.onCallBackListner() {
            
            @Override
            public void onLoad(String text, String body) {
                // onDestroy sets mPager to null, so a callback arriving after destruction is
                // ignored.
                if (mPager != null) {
                    System.currentTimeMillis();
                    // Only an empty text together with a non-empty body counts as success; any
                    // other pair is reported as a load error.
                    if ("".equals(text) && !"".equals(body)) {
                        ArrayList<RecommendShortcutInfo> rsis = RecommendAppLoader.loadApps(
                                RecommendAppActivity.this, body);
                        // loadApps returns its list even when parsing fails, so a failed parse or
                        // a list whose entries were all hidden ends here with no_data.
                        if (rsis != null && rsis.size() == 0) {
                            Toast.makeText(RecommendAppActivity.this, R.string.no_data, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // The adapter is filled first, then the window is shown, then the
                            // indicator gets one marker per page, using the same page arithmetic
                            // as the adapter's getCount.
                            mAdapter.addRecommendAppShortcutInfos(rsis);
                            showDialog();
                            initPageIndicator(rsis);
                        }
                    } else {
                        Toast.makeText(RecommendAppActivity.this, R.string.load_data_error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        });
        // Runs right after the request is issued, without waiting for the callback.
        updateBackground(mWidth, mHeight);
    }
    
    @SuppressWarnings("deprecation")
    private void updateBackground(int width, int height) {
        // get view and set blurred bitmap as background.
        View parent = findViewById(R.id.recommend_app_top);
        // Takes the blurred bitmap from the wallpaper manager's existing instance and sets it as
        // the root view's background.
        BitmapDrawable drawable = new BitmapDrawable(RecommendAppWallpaperManager.
                getExistingInstance().getBlurredBitmap());
        parent.setBackground(drawable);
    }
    
    private void showDialog() {
        // Raising alpha to 1 shows the window, and dim 0.7 darkens whatever is behind it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // show window with dimmed background
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics sessions need onResume and onPause calls in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时释放图标资源
        ArrayList<RecommendShortcutInfo> rsis = mAdapter.getRecommendShortcutInfos();
        // The adapter returns its own list, so releasing each shortcut and clearing the list here
        // empties the adapter too. Each release also recycles the default icon shared by all
        // shortcuts.
        for (int i = 0; i < rsis.size(); i++) {
            rsis.get(i).release();
        }
        rsis.clear();
        mPager.removeOnPageChangeListener(this);
        mPager.removeAllViews();
        // A null mPager makes any late onLoad callback do nothing.
        mPager = null;
        mIndicator = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator's active marker on the page the pager shows.
        mIndicator.setActiveMarker(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
    
    /**
     * 设置指示条
     */
    private void initPageIndicator(ArrayList<RecommendShortcutInfo> infos) {
        // onDestroy sets mIndicator to null, so a late call returns here.
        if (mIndicator == null) return;
        mIndicator.removeAllMarkers(false);
        ArrayList<PageIndicator.PageMarker> markers = new ArrayList<PageIndicator.PageMarker>();
        // Ceiling division: 20 items with 9 per page give 20 / 9 = 2 plus 1 for the remainder of
        // 2, so 3 markers.
        int count = infos.size() / RecommendAppPageFragment.mMaxPageCount;
        if (infos.size() % RecommendAppPageFragment.mMaxPageCount > 0) {
            count++;
        }
        for (int i = 0; i < count; i++) {
            markers.add(new PageIndicator.PageMarker());
        }        
        mIndicator.addMarkers(markers, false);
        mIndicator.setActiveMarker(0);
    }
    
}
