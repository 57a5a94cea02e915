/*
 * Shows a full-screen, swipeable set of images whose URLs come from the "urls" extra, opening at
 * the page given by "clickPage". initView creates the ViewPager and an adapter over
 * mViewListThemeDetailFullScreen. initEvent then inflates one page per URL, each with its own back
 * button that closes the screen. Finally the status bar is hidden with window flags.
 */
package com.taldalia.avatar.activity.table.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import base.utils.image.ImageCacheManager;

import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.BaseActivity;
import com.taldalia.avatar.activity.table.utils.TableNetworkImageViewForRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ThemeDetailFullScreenActivity extends BaseActivity {
    private android.support.v4.view.PagerAdapter mPagerAdapterThemeDetailFullScreen;
    private ViewPager mViewPagerThemeDetailFullScreen;

    /**
     * Every page view is built up front in initEvent. The adapter adds and removes these same
     * objects and never inflates any itself.
     */
    private List<View> mViewListThemeDetailFullScreen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tlt_activity_theme_detail_full_screen);
        initView();
        initEvent();
        fullscreen(true);
    }

    private void initView() {
        mViewPagerThemeDetailFullScreen = (ViewPager) findViewById(R.id.viewpager_activity_theme_detail_full_screen);
        mPagerAdapterThemeDetailFullScreen = new android.support.v4.view.PagerAdapter() {
            @Override
            public int getCount() {
                return mViewListThemeDetailFullScreen.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity check is enough to
                // match views to pages.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the view but keeps it in the list, so the same view is added back when
                // the page returns.
                container.removeView(mViewListThemeDetailFullScreen.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewListThemeDetailFullScreen.get(position));
                return mViewListThemeDetailFullScreen.get(position);
            }
        };
        mViewPagerThemeDetailFullScreen.setAdapter(mPagerAdapterThemeDetailFullScreen);
    }

    private void initEvent() {
        Intent intent = getIntent();
        // Expects a serializable list of strings under "urls". The cast is unchecked, so other
        // contents fail only when an element is read as a String.
        List<String> urls = (List<String>) intent.getSerializableExtra("urls");
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < urls.size(); i++) {
            // Inflated with a null parent, so the root's XML layout params are not applied here.
            // The ViewPager assigns its own params when adding the view.
            View v = inflater.inflate(R.layout.tlt_activity_wallpaper_detail_full_screen, null);
            TableNetworkImageViewForRecyclerView nwivThemeDetailFullScreen = (TableNetworkImageViewForRecyclerView) v.findViewById(R.id.nwiv_activity_wallpaper_deail_full_screen_pic);
            nwivThemeDetailFullScreen.setImageUrl(urls.get(i), ImageCacheManager.getInstance().getImageLoader(true));
            ImageButton ibtnBack = (ImageButton) v.findViewById(R.id.ibtn_activity_wallpaper_detail_full_screen_back);
            ibtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeDetailFullScreenActivity.this.finish();
                }
            });
            mViewListThemeDetailFullScreen.add(v);
            // Tells the pager after each added page so its count matches the list.
            mPagerAdapterThemeDetailFullScreen.notifyDataSetChanged();
        }
        // Defaults to the first page when "clickPage" is absent.
        int position = intent.getIntExtra("clickPage", 0);
        mViewPagerThemeDetailFullScreen.setCurrentItem(position);
    }

    //隐藏状态栏的代码
    private void fullscreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // FLAG_FULLSCREEN hides the status bar. FLAG_LAYOUT_NO_LIMITS lets the window extend
            // past the screen's decor bounds.
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            // Clears both flags, reversing the branch above.
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
