/*
 * Shows an install progress screen with a percentage text and a progress bar, which setProgress
 * keeps in step. The layout is inflated once into mRootView and reused. Each onCreateView then
 * pushes the same fixed value, 67, into both widgets, and nothing in this class changes it
 * afterwards.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.LogL;

/**
 * 普通应用安装页面安装进度Fragment
 */
public class InstallProcessFragment extends BaseNamedFragment {

	private Context mContext;
	private TextView mPercentage;
	private ProgressBar mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogL.d("InstallProcessFragment", "onCreateView>>");
		mContext = getContext();
		View rootView = initView(inflater, container);
		return rootView;
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		LogL.d("InstallProcessFragment", "initView>> mRootView>>" + mRootView);
		if (mRootView == null) {
			LogL.d("InstallProcessFragment", "initView>> inflater.inflate");
			mRootView = inflater.inflate(R.layout.fragment_install_process, container, false);
			mPercentage = (TextView) mRootView.findViewById(R.id.tv_process_percentage);
			mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar_install);
		}
		setProgress(67);
		return mRootView;
	}

	@Override
	public void proNetWorkChanged() {

	}

	
	/**
	 * The integer fills the install_process_progress format string and also sets the bar, so a
	 * value of 67 appears in the text and sets the bar to 67 of its maximum.
	 */
	private void setProgress(int progress) {
		mPercentage.setText(String.format(getResources().getString(R.string.install_process_progress), progress));
		mProgressBar.setProgress(progress);
	}
}
