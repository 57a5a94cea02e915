/*
 * Shows one cloud app as an icon plus label, and opens the app's target on click. setData binds
 * the label and loads the icon through the shared image cache. When enabled, a click first logs
 * the target with CollectUtils and then opens it as a URL. setEnable only gates clicks, which lets
 * a containing list suppress taps.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import base.common.download.d.BaseModel;
import base.utils.image.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.CloudAppData;
import com.taldalia.avatar.appcenter.untils.CollectUtils;
import com.taldalia.avatar.appcenter.untils.StartActivity2;

public class AppCloudItemView extends AppListBaseView implements View.OnClickListener {
	private NetworkImageView iconView;
	private TextView nameView;
	private Context context;
	
	private CloudAppData data;
	/**
	 * Starts true; while false, clicks are ignored.
	 */
	private boolean enabled;

	public AppCloudItemView(Context context) {
		super(context);
		init(context);
	}

	public AppCloudItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppCloudItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		enabled = true;
		inflate(context, R.layout.view_app_cloud_items, this);
		iconView = (NetworkImageView) findViewById(R.id.AppCloudImg);
		nameView = (TextView) findViewById(R.id.AppCloudName);
		
		// Volley's NetworkImageView shows this drawable until the remote icon has loaded.
		iconView.setDefaultImageResId(R.drawable.default_icon);
		
		// The whole row is the click target, not just the icon.
		setOnClickListener(this);
	}
	
	@Override
	public void setData(BaseModel data) {
		this.data = (CloudAppData) data;
		nameView.setText(this.data.mLabel);
		// The loader from ImageCacheManager is shared, so icons are cached across rows.
		iconView.setImageUrl(this.data.mIcon, ImageCacheManager.getInstance().getImageLoader(true));
	}

	@Override
	public void setEnable(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void onClick(View v) {
		if(enabled){
			// The target is logged before the page is opened, so each handled click is recorded
			// once.
			CollectUtils.logPage(context, data.mTarget);
			StartActivity2.startViewUrl(context, data.mTarget);
		}
	}
}
