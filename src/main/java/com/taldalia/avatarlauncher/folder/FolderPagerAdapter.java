package com.taldalia.avatarlauncher.folder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.taldalia.avatarlauncher.FolderIcon;

/**
 * Pages and titles come from the manager's fragment and icon lists by the same index, so those
 * lists must stay aligned.
 */
public class FolderPagerAdapter extends FragmentStatePagerAdapter {
	public FolderPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return FolderFragmentManager.getInstance().getFragments().size();
	}

	@Override
	public Fragment getItem(int position) {
    	return FolderFragmentManager.getInstance().getFragments().get(position);
	}

    @Override
    public CharSequence getPageTitle(int position) {
        FolderIcon icon = FolderFragmentManager.getInstance().getIcons().get(position);
        return icon.getFolderIconTitle();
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
