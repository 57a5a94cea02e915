/*
 * Hosts a two-tab screen for themes and wallpapers inside a swipe layout, opening on the tab
 * chosen by the launching intent's type extra. The theme tab's callbacks broadcast a theme
 * refresh, open the online theme screen, or close this activity once a theme is applied. The
 * wallpaper tab opens an image picker, and the returned image goes to the system crop-and-set
 * wallpaper screen. Both tabs are reset on every resume, and a released touch that no child
 * handles closes the activity.
 */
package com.taldalia.avatarlauncher.theme;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.taldalia.avatar.activity.table.StartActivity;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.theme.util.ThemeHelper;
import com.taldalia.avatarlauncher.theme.util.ToastUtils;
import com.taldalia.avatarlauncher.theme.widget.TaldaliaThemeSwipeViewLayout;
import com.taldalia.avatarlauncher.theme.widget.ThemeLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 主题设置界面
 */
public class TaldaliaThemeActivity extends Activity {
    private static final String EXTRA_APPLY_FOR_WALLPAPER = "applyForWallpaper";
    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int REQUEST_PICK_IMAGE = 100;
    public static final int TAB_THEME = 0;
    public static final int TAB_WALLPAPER = 1;
    /**
     * Delay in milliseconds before the refresh toast is dismissed.
     */
    private static final int TIMER_DELAY_MS = 3000;
    /**
     * 主题Tab
     */
    TabThemeLayout themeTab;
    /**
     * 壁纸Tab
     */
    WallpaperTabLayout wallpaperTab;
    /**
     * Tab视图列表
     */
    ArrayList<View> tabViews;
    /**
     * 主题设置首页
     */
    TaldaliaThemeSwipeViewLayout swipeView;
    String[] tabTitles;
    Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.setupWindow(getWindow());
        // 主题设置布局
        setContentView(R.layout.taldalia_theme_activity);

        // Kept so the anonymous listeners below can start activities and get services.
        activityContext = this;

        // Tab标题
        tabTitles = new String[]{getString(R.string.taldalia_theme_tab_theme),
                getString(R.string.taldalia_theme_tab_wallpaper)};

        // 主题Tab的点击事件监听
        themeTab = new TabThemeLayout(this);
        themeTab.setOnTileClickListener(new TabThemeLayout.OnTileClickListener() {
            @Override
            public void onRefresh() {
                // 发送刷新主题的广播
                Intent intent = new Intent("com.taldalia.avatarlauncher.action.REFRESH_THEME");
                // Same action that TaldaliaThemeSettingBroadcastReceiver sends, here without a
                // theme directory extra.
                sendBroadcast(intent);
                // 延迟关闭提示
                final Timer timer = new Timer();
                // Runs on the Timer's own thread after 3000 ms; it cancels the toast if still
                // showing, then cancels the timer so its thread ends.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (ToastUtils.getInstance().isShowing()) {
                            ToastUtils.getInstance().cancel();
                        }
                        timer.cancel();
                    }
                };
                timer.schedule(task, TIMER_DELAY_MS);
            }

            @Override
            public void onOnlineThemeClick() {
                Intent intent = new Intent(activityContext, StartActivity.class);
                intent.putExtra("type", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onThemeApplied() {
                TaldaliaThemeActivity.this.finish();
            }

        });
        Point realPoint = new Point();
        // getRealSize includes system decoration areas, so the wallpaper tab receives the full
        // display dimensions.
        getWindowManager().getDefaultDisplay().getRealSize(realPoint);
        // 壁纸Tab的点击事件监听，选择壁纸
        wallpaperTab = new WallpaperTabLayout(this, realPoint.x, realPoint.y);
        wallpaperTab.setOnTileClickListener(new WallpaperTabLayout.OnTileClickListener() {
            @Override
            public void onTileClick() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(EXTRA_APPLY_FOR_WALLPAPER, true);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });

        // Tab列表
        tabViews = new ArrayList<>();
        // Insertion order makes the list indices equal TAB_THEME and TAB_WALLPAPER, which
        // refreshTab and setData rely on.
        tabViews.add(TAB_THEME, themeTab);
        tabViews.add(TAB_WALLPAPER, wallpaperTab);

        // 获取首页布局
        swipeView = (TaldaliaThemeSwipeViewLayout) findViewById(R.id.swipeView);
        // 添加页面切换时的监听器
        swipeView.setOnViewChangedListener(new TaldaliaThemeSwipeViewLayout.OnPageChangeCallback() {
            @Override
            public void onPageSelected2(int selectedTabIndex) {

            }

        });
        Intent intent = getIntent();
        if (intent != null) {
            // A type of 0, or no type extra, opens the theme tab; any other value opens the
            // wallpaper tab.
            int curId = intent.getIntExtra("type", 0);
            if (curId == 0) {
                swipeView.setData(tabTitles, tabViews, TAB_THEME);
            } else {
                swipeView.setData(tabTitles, tabViews, TAB_WALLPAPER);
            }
        } else {
            // 将Swipe栏的Tab设置为主题Tab
            swipeView.setData(tabTitles, tabViews, TAB_THEME);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below for session statistics.
        MobclickAgent.onResume(this);
        // 重置主题Tab
        refreshTab(TAB_THEME);
        // 重置壁纸Tab
        refreshTab(TAB_WALLPAPER);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重置Tab页
     *
     * @param tabId Tab索引
     */
    private void refreshTab(int tabId) {
        // Ignores negative ids and an empty list; each tab view must be a ThemeLinearLayout for
        // the cast below to succeed.
        if (tabId < 0 || tabViews == null || tabViews.size() <= 0) {
            return;
        }
        ((ThemeLinearLayout) tabViews.get(tabId)).reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child consumes reach the activity, so releasing on unhandled space
        // closes it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Handles only a successful reply to the picker request that carries a Uri; cancelled
        // picks are ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (result != null && result.getData() != null) {
                Uri uri = result.getData();
                Intent wallpaperIntent = WallpaperManager.getInstance(activityContext).getCropAndSetWallpaperIntent(uri);
                activityContext.startActivity(wallpaperIntent);
            }
        }
    }

    /**
     * Looks up the MIME type from the extension at the end of the Uri string, giving null when
     * there is no known extension.
     */
    public static String getMimeType(Uri uri) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }
}
