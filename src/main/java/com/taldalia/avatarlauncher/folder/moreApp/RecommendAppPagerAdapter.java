/*
 * Supplies one RecommendAppPageFragment for each page of recommended shortcuts. It keeps its own
 * list, which addRecommendAppShortcutInfos replaces as a whole, and counts pages by ceiling
 * division over the fragment's page size. getItem returns a fragment that has no view yet, so
 * filling it is posted to a Handler and runs on a later turn of the message loop instead of inside
 * getItem.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class RecommendAppPagerAdapter extends FragmentStatePagerAdapter {
    
    private final ArrayList<RecommendShortcutInfo> mShortcutInfos;
    private Context mContext;
    private Handler mHandler;
    private String mCategory;
    
    public RecommendAppPagerAdapter(Context context, FragmentManager fm, String category) {
        super(fm);    
        mShortcutInfos = new ArrayList<RecommendShortcutInfo>();
        mHandler = new Handler();
        mContext = context;
        mCategory = category;
    }

    public void addRecommendAppShortcutInfos(ArrayList<RecommendShortcutInfo> rsis) {
        // Copies the items into this adapter's own list, so the loader later clearing its static
        // list does not empty the pages.
        mShortcutInfos.clear();
        mShortcutInfos.addAll(rsis);
        notifyDataSetChanged(); 
    }
    
    @Override
    public int getCount() {
        // 0 items give 0 pages, 9 give 1 and 10 give 2 when a page holds 9.
        int count = mShortcutInfos.size() / RecommendAppPageFragment.mMaxPageCount;
        if (mShortcutInfos.size() % RecommendAppPageFragment.mMaxPageCount > 0) {
            count++;
        }
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        final RecommendAppPageFragment f = new RecommendAppPageFragment();
        f.setPosition(position);
        f.setCategory(mCategory);
        final RecommendAppPageFragment fragment = f;
        // The posted task reads mShortcutInfos when it runs, so it sees the list as it stands
        // then, not as it was when getItem was called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.setItemInfos(mShortcutInfos);            
            }
        });

        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        // 调用notifyDataSetChanged()后使之立即更新fragment
        return POSITION_NONE;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * Returns the live list; the activity releases and clears it in onDestroy.
     */
    public ArrayList<RecommendShortcutInfo> getRecommendShortcutInfos() {
        return mShortcutInfos;
    }
    
}
