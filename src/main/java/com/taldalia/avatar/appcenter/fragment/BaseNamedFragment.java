/*
 * Base class for these fragments: holds an assignable name, a root view that subclasses cache and
 * reuse, and an abstract network-change hook.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment 基类
 */
public abstract class BaseNamedFragment extends Fragment {

	private String mFragmentName;
	protected View mRootView;

	public void setName(String name){
		mFragmentName = name;
	}

	public String getName(){
		return mFragmentName;
	}

	public abstract void proNetWorkChanged();
}
