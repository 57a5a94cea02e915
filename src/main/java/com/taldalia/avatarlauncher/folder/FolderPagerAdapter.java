package com.taldalia.avatarlauncher.folder;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.taldalia.avatarlauncher.FolderIcon;

import java.util.ArrayList;

/**
 * Pages and titles come from a copy of the manager's fragment and icon lists, taken when made and
 * on each notifyDataSetChanged, so a pager measures against the lists it was last told of.
 */
public class FolderPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<FolderFragment> mFragments;
	private ArrayList<FolderIcon> mIcons;

	public FolderPagerAdapter(FragmentManager fm) {
		super(fm);
		copyFolders();
	}

	private void copyFolders() {
		mFragments = new ArrayList<FolderFragment>(FolderFragmentManager.getInstance().getFragments());
		mIcons = new ArrayList<FolderIcon>(FolderFragmentManager.getInstance().getIcons());
	}

	@Override
	public void notifyDataSetChanged() {
		copyFolders();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
    	return mFragments.get(position);
	}

    @Override
    public CharSequence getPageTitle(int position) {
        FolderIcon icon = mIcons.get(position);
        return icon.getFolderIconTitle();
    }


    @Override
    public Parcelable saveState() {
        // No saved pages: a recreated Launcher's pager builds them from the folders again.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged rebuilds all pages after reorders
        // and removals.
        return POSITION_NONE;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
	}
}
