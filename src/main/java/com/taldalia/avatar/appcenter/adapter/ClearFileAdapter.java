/*
 * Drives a mixed list of ApkFileType group headers and ApkFileInfo file rows, each drawn by its
 * own view class. Clicks flip the clicked item's expand or selection flag and then tell the
 * optional ClearFileListener. Selection changes raised inside a ClearTypeView reach the listener
 * through onSelectChanged. The adapter never changes the item list itself.
 */
package com.taldalia.avatar.appcenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldalia.avatar.appcenter.model.ApkFileBase;
import com.taldalia.avatar.appcenter.model.ApkFileInfo;
import com.taldalia.avatar.appcenter.model.ApkFileType;
import com.taldalia.avatar.appcenter.view.ApkFileInfoView;
import com.taldalia.avatar.appcenter.view.ClearTypeView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class ClearFileAdapter extends BaseAdapter implements View.OnClickListener, ClearTypeView.ClearTypeSelectListener {
	private ArrayList<ApkFileBase> items;
	private Context context;
	private ClearFileListener listener;
	
	public ClearFileAdapter(Context ctx) {
		this.context = ctx;
	}
	
	public static interface ClearFileListener {
		public void onTypeSelect(ApkFileType type);
		public void onTypeExpend(ApkFileType type);
		public void onItemSelect(ApkFileInfo info);
	}

	public void setItems(ArrayList<ApkFileBase> data) {
	    // Stores the caller's list as given and does not refresh the view.
	    items = data;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void onClick(View v) {
		LogL.d("ClearFileAdapter onClick>>" + v);
		// Dispatches on the clicked view's class. The flag is flipped before the listener is
		// called, so the listener sees the new value, and it flips even when no listener is set.
		if (v instanceof ApkFileInfoView) {
			ApkFileInfo info = ((ApkFileInfoView) v).getFileInfoData();
			LogL.d("ClearFileAdapter ApkFileInfo>>" + info);
			info.mSelState = !info.mSelState;
			if (listener != null) {
				listener.onItemSelect(info);
			}
		} else if (v instanceof ClearTypeView) {
			ApkFileType type = ((ClearTypeView) v).getApkFileType();
			LogL.d("ClearFileAdapter ApkFileType>>" + type);
			type.mExpend = !type.mExpend;
			if (listener != null) {
				listener.onTypeExpend(type);
			}
		}
	}

	@Override
	public void onSelectChanged(ApkFileType type) {
		if (listener != null) {
			listener.onTypeSelect(type);
		}
	}
	
	public void setListener(ClearFileListener liter) {
		this.listener = liter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApkFileBase item = (ApkFileBase) getItem(position);
		
		// A recycled view is reused only when it is the matching view class; otherwise a new one
		// is built and its listeners are attached once. An item of any other ApkFileBase subtype
		// gets convertView back as given.
		if (item instanceof ApkFileInfo) {
			ApkFileInfoView infoView;
			if (convertView instanceof ApkFileInfoView) {
				infoView = (ApkFileInfoView) convertView;
			} else {
				infoView = new ApkFileInfoView(context);
				infoView.setOnClickListener(this);
			}
			infoView.setFileInfoData((ApkFileInfo) item);
			convertView = infoView;
		} else if (item instanceof ApkFileType) {
			ClearTypeView typeView;
			if (convertView instanceof ClearTypeView) {
				typeView = (ClearTypeView) convertView;
			} else {
				typeView = new ClearTypeView(context);
				typeView.setOnClickListener(this);
				typeView.setSelChangedListener(this);
			}
			typeView.setFileTypeData((ApkFileType) item);
			convertView = typeView;
		}
		return convertView;
	}
}
