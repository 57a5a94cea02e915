/*
 * Shows a full-screen, swipeable gallery of app screenshots whose image URLs and starting index
 * arrive as intent extras. onCreate binds the views, reads the extras and passes the start index
 * to initViews. initViews builds one network image page and one indicator dot per URL, in the same
 * order, so page i and dot i share an index. ScreenPagerAdapter serves the prebuilt pages, and a
 * page-change listener keeps the dots in step with the pager.
 */
package com.taldalia.avatar.appcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import base.utils.image.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;

import java.util.ArrayList;

public class AppScreenPreviewActivity extends BaseActivity2 {

    @Override
    public String getActivityName() {
        return "";
    }

    @Override
    public void proNetWorkChanged() {

    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public boolean needCatchNetworkState() {
        return false;
    }

    ArrayList<String> appScreens;
    ImageView mBackBtn;
    ViewPager mViewPager;
    LinearLayout mIndicator;

    /**
     * Must run after setContentView, since each lookup searches the inflated
     * activity_screen_preview layout.
     */
    void inject() {
        mViewPager = (ViewPager) findViewById(R.id.appScreenVp);
        mIndicator = (LinearLayout) findViewById(R.id.IndicatorLL);
        mBackBtn = (ImageView) findViewById(R.id.btn_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_preview);
        inject();
        // The list and index keys must match what the launching screen puts in the intent; a
        // missing index defaults to the first screenshot.
        appScreens = getIntent().getStringArrayListExtra("app_preview_screens_key");
        final int position = getIntent().getIntExtra("app_preview_screen_index_key", 0);
        initViews(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(final int position) {
        // With no URLs the method returns before building pages, dots or the back-button listener.
        if (appScreens.size() == 0) return;
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < appScreens.size(); i++) {
            NetworkImageView imageView = new NetworkImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(param);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each page loads its URL asynchronously through the shared cached image loader, so a
            // page can appear before its bitmap does.
            imageView.setImageUrl(appScreens.get(i), ImageCacheManager.getInstance().getCachedImageLoader(true));
            views.add(imageView);

            ImageView ind = new ImageView(this);
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.icon_indicator_size),
                    getResources().getDimensionPixelOffset(R.dimen.icon_indicator_size));
            pp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.icon_indicator_margin);
            pp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.icon_indicator_margin);
            ind.setLayoutParams(pp);
            ind.setImageResource(R.drawable.page_indicator_selector);
            // No adapter is set yet, so the pager reports item 0 and only the first dot starts
            // selected; the later jump to the requested index updates the dots through
            // onPageSelected.
            ind.setSelected(i == mViewPager.getCurrentItem());
            mIndicator.addView(ind);
        }
        ScreenPagerAdapter adapter = new ScreenPagerAdapter();
        adapter.setResItems(views);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Marks only the dot at the new page index, e.g. selecting page 2 of 4 leaves dots
                // 0, 1 and 3 unselected.
                int count = mIndicator.getChildCount();
                for (int j = 0; j < count; j++) {
                    mIndicator.getChildAt(j).setSelected(j == i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Comes after the listener is registered so that the jump to the starting screenshot also
        // moves the indicator.
        mViewPager.setCurrentItem(position, true);
    }

    private class ScreenPagerAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<>();

        ScreenPagerAdapter() {
        }

        /**
         * Empties the adapter's current list, then adopts the caller's list itself, so later
         * changes to that list show up in the adapter.
         */
        void setResItems(ArrayList<View> songs) {
            views.clear();
            views = songs;
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view as its key, so identity comparison is enough.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view at this position but keeps it in the list, so instantiateItem can
            // attach the same view again when the user swipes back.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View resItem = views.get(position);
            container.addView(resItem);
            return resItem;
        }
    }
}
