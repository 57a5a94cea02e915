/*
 * Shows the install-permission screen: three permission rows plus Install and Cancel buttons whose
 * clicks go to an InstallPermissionListener that the host supplies. The layout is inflated once
 * and kept in mRootView. On each onCreateView the click handlers are attached again and initData
 * fills the row titles from string resources. Without a listener, button clicks do nothing.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.view.PermissionListView;
import com.taldalia.avatar.models.LogL;

/**
 * 普通应用安装页面申请权限Fragment
 */
public class InstallPermissionFragment extends BaseNamedFragment implements View.OnClickListener {

	private Context mContext;
	private TextView mInstallBtn;
	private TextView mCancelBtn;
	private PermissionListView mPermissionItemLocation;
	private PermissionListView mPermissionItemPhone;
	private PermissionListView mPermissionItemNet;

	private InstallPermissionListener mBtnListener;

	public interface InstallPermissionListener {
		void onInstall();
		void onCancel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 	ViewGroup container, Bundle savedInstanceState) {
		LogL.d("InstallPermissionFragment", "onCreateView>>");
		mContext = getContext();
		View rootView = initView(inflater, container);
		return rootView;
	}

	/**
	 * Inflation and view lookup happen only while mRootView is null; the steps after that block
	 * run on every call, so a reused root view gets its listeners and row titles set again.
	 */
	private View initView(LayoutInflater inflater, ViewGroup container) {
		LogL.d("InstallPermissionFragment", "initView>> mRootView>>" + mRootView);
		if (mRootView == null) {
			LogL.d("InstallPermissionFragment", "initView>> inflater.inflate");
			mRootView = inflater.inflate(R.layout.fragment_install_permission, container, false);
			mInstallBtn = (TextView) mRootView.findViewById(R.id.btn_install);
			mCancelBtn = (TextView) mRootView.findViewById(R.id.btn_cancel);
			mPermissionItemLocation = (PermissionListView) mRootView.findViewById(R.id.item_permission1);
			mPermissionItemPhone = (PermissionListView) mRootView.findViewById(R.id.item_permission2);
			mPermissionItemNet = (PermissionListView) mRootView.findViewById(R.id.item_permission3);
		}
		mInstallBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		initData();
		return mRootView;
	}

	/**
	 * Row order is fixed by the ids: item_permission1 gets the location string, item_permission2
	 * the phone string and item_permission3 the cell_net string. getResources needs the fragment
	 * attached, which holds during onCreateView.
	 */
	private void initData() {
		mPermissionItemLocation.setPermissionTitle(getResources().getString(R.string.permission_location));
		mPermissionItemPhone.setPermissionTitle(getResources().getString(R.string.permission_phone));
		mPermissionItemNet.setPermissionTitle(getResources().getString(R.string.permission_cell_net));
	}

	@Override
	public void proNetWorkChanged() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_install) {
			if(mBtnListener != null) {
				mBtnListener.onInstall();
			}
		} else if (id == R.id.btn_cancel) {
			if(mBtnListener != null) {
				mBtnListener.onCancel();
			}
		}
	}
	
	public void setBtnListener(InstallPermissionListener listener) {
		mBtnListener = listener;
	}
}
