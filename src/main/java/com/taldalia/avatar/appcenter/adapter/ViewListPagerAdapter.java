/*
 * Pages through a fixed list of prebuilt views, using each page's Integer position as its key
 * object. isViewFromObject turns that key back into an index through toString, and destroyItem
 * detaches the view while the list keeps it for reuse.
 */
package com.taldalia.avatar.appcenter.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {
	private ArrayList<? extends ViewGroup> mViewList;

	public ViewListPagerAdapter(ArrayList<? extends ViewGroup> list) {
		this.mViewList = list;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Compares by identity the view stored at the index parsed from the key.
		return view == mViewList.get(Integer.parseInt(obj.toString()));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViewList.get(position));
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViewList.get(position));
	}
}
