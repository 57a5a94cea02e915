/*
 * Shows installed apps as rows with an icon, a name, a size line and a check image. Tapping the
 * check image flips the AppData's mUninstallSel and notifies the optional ItemChangedListener. The
 * row position travels to onClick through the check image's tag, which getView sets on every bind.
 */
package com.taldalia.avatar.appcenter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import base.utils.PackageUtils2;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.AppInsInfo;

import java.util.ArrayList;

public class AppUninstallAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<AppData> apps;
	private LayoutInflater inflater;
	private ItemChangedListener listener;
	
	public AppUninstallAdapter(Context ctx) {
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	
	public static interface ItemChangedListener {
		public void omItemChanged();
	}
	
	public void setApps(ArrayList<AppData> apps) {
	    this.apps = apps;
	}
	
	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
        // The tag is rewritten on each bind, so a recycled row always points at the item it
        // currently shows.
        int position = (Integer) v.getTag();

        AppData data = (AppData) getItem(position);
        // The selection is kept on the model rather than the view, so getView can redraw the
        // correct state after rows are recycled.
        data.mUninstallSel = !data.mUninstallSel;
		
		if (data.mUninstallSel) {
			((ImageView) v).setImageResource(R.drawable.shiyueres_btn_check_on_holo);
		} else {
			((ImageView) v).setImageResource(R.drawable.shiyueres_btn_check_off_holo_light);
		}
		
		// The listener is optional and is called after the image has been updated.
		if (listener != null) {
			listener.omItemChanged();
		}
	}
	
	public void setListener(ItemChangedListener liter) {
		this.listener = liter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The holder is cached in the row's tag, and the click listener is attached only once,
			// when the row is inflated.
			convertView = inflater.inflate(R.layout.view_app_unisntall_list_item, null);

			ViewHolder holder = new ViewHolder();
			
			holder.icon = (ImageView) convertView.findViewById(R.id.AppIcon);
			holder.name = (TextView) convertView.findViewById(R.id.AppName);
			holder.info = (TextView) convertView.findViewById(R.id.AppInfo);
			holder.selectButton = (ImageView) convertView.findViewById(R.id.AppSelBtn);
			holder.selectButton.setOnClickListener(this);
			
			convertView.setTag(holder);
		}
		
		AppData data = (AppData) getItem(position);

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Uses the default icon when the lookup returns null, for example for a package that
		// cannot be found.
		Drawable iconDrawable = PackageUtils2.getAppIconByName(context, data.mPackageName);
		if (iconDrawable != null) {
			holder.icon.setImageDrawable(iconDrawable);
		} else {
			holder.icon.setImageResource(R.drawable.default_icon);
		}
		holder.name.setText(data.mApkName);
		
		AppInsInfo.getFrequencyStr(context, data.mInstallInfo.mFrequency);
		// Every AppData given to this adapter must have mInstallInfo set, or reading the size
		// string fails.
		String sizeStr = data.mInstallInfo.mAppSizeStr;
		String infoStr = sizeStr;
		holder.info.setText(infoStr);
        holder.selectButton.setTag(position);
		
		if (data.mUninstallSel) {
			holder.selectButton.setImageResource(R.drawable.shiyueres_btn_check_on_holo);
		} else {
			holder.selectButton.setImageResource(R.drawable.shiyueres_btn_check_off_holo_light);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
		ImageView selectButton;
	}
}
