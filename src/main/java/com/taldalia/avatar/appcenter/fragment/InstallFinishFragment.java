/*
 * Shows the install-finished screen with two buttons and passes their clicks to an
 * InstallFinishListener that the host sets. onCreateView inflates the layout only the first time
 * and keeps it in mRootView, so a later view creation reuses the same views; it then makes this
 * fragment the click handler. onClick maps the button id to onFinish or onOpen, and clicks are
 * ignored while no listener has been set.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.LogL;

/**
 * 普通应用安装页面安装完成Fragment
 */
public class InstallFinishFragment extends BaseNamedFragment implements View.OnClickListener {

	private Context mContext;
	private TextView mFinishBtn;
	private TextView mOpenBtn;

	private InstallFinishListener mBtnListener;

	public interface InstallFinishListener {
		void onFinish();
		void onOpen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogL.d("InstallFinishFragment", "onCreateView>>");
		mContext = getContext();
		View rootView = initView(inflater, container);
		return rootView;
	}

	/**
	 * Click listeners are attached again on every call, including when the cached root view is
	 * returned instead of a fresh inflation.
	 */
	private View initView(LayoutInflater inflater, ViewGroup container) {
		LogL.d("InstallFinishFragment", "initView>> mRootView>>" + mRootView);
		if (mRootView == null) {
			LogL.d("InstallFinishFragment", "initView>> inflater.inflate");
			mRootView = inflater.inflate(R.layout.fragment_install_finish, container, false);
			mFinishBtn = (TextView) mRootView.findViewById(R.id.btn_finish);
			mOpenBtn = (TextView) mRootView.findViewById(R.id.btn_open);
		}
		mFinishBtn.setOnClickListener(this);
		mOpenBtn.setOnClickListener(this);
		return mRootView;
	}

	@Override
	public void proNetWorkChanged() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_finish) {
			if(mBtnListener != null) {
				mBtnListener.onFinish();
			}
		} else if (id == R.id.btn_open) {
			if(mBtnListener != null) {
				mBtnListener.onOpen();
			}
		}
	}
	
	public void setBtnListener(InstallFinishListener listener) {
		mBtnListener = listener;
	}
}
