/*
 * One row of the usage list: app icon, name, last-use time, total usage time, and a button that
 * either opens the app or goes to the update page. setData binds an AppData and must run before
 * the button is tapped, because hasUpdate and the click handler read the stored record. The button
 * text and its action come from the same hasUpdate test, so they agree.
 */
package com.taldalia.avatar.appcenter.view.collect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.PackageUtils2;
import base.utils.StringUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.models.LogL;

/**
 * 使用统计的列表项
 */
public class CollectListItem extends LinearLayout implements View.OnClickListener {

	private Context context;
	private AppData app; // 对应的应用信息
	private TextView lastTimeView; // 最后使用的时间
	private TextView nameView;
	private TextView infoView;
	private TextView actionButton; // 升级或打开的按钮
	private ImageView iconView;

	public CollectListItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.view_collect_list_item, this);
		lastTimeView = (TextView) findViewById(R.id.UserTailLastTime);
		nameView = (TextView) findViewById(R.id.UserTailAppName);
		infoView = (TextView) findViewById(R.id.UserTailAppInfo);
		actionButton = (TextView) findViewById(R.id.UserTailDoBtn);
		iconView = (ImageView) findViewById(R.id.UserTailAppIcon);
		actionButton.setOnClickListener(this);
	}

	private String formatLastTime(long time) {
		return StringUtils.formatTime(time);
	}

	private String formatUsageTime(long time) {
		return StringUtils.formatDuration(time);
	}

	private boolean hasUpdate() {
		// An update counts only when update info exists and its version code is greater than the
		// installed version. Equal versions show Open.
		return (app.mUpdateInfo != null && app.mUpdateInfo.mVersionCode > app.mInstallInfo.mVersion);
	}

	// 设置对应AppInfo信息的数据
	public void setData(AppData data) {
		LogL.d("CollectListItem setData>>" + data);
		this.app = data;
		lastTimeView.setText(formatLastTime(app.mUseDetailData.mLastUserTime));
		nameView.setText(app.mApkName);
		infoView.setText(formatUsageTime(app.mUseDetailData.mUserTime));

		// The icon is looked up from the installed package by name. When none is found, the
		// bundled default icon is used, which also replaces any icon left from a recycled row.
		Drawable icon = PackageUtils2.getAppIconByName(context, data.mPackageName);
		if (icon != null) {
			iconView.setImageDrawable(icon);
		} else {
			iconView.setImageResource(R.drawable.default_icon);
		}

		LogL.d("CollectListItem setData mAppInfo>>" + formatUsageTime(app.mUseDetailData.mUserTime));

		if (hasUpdate()) {
			actionButton.setText(getResources().getString(R.string.icon_update));
		} else {
			actionButton.setText(getResources().getString(R.string.icon_open));
		}
	}

	@Override
	public void onClick(View v) {
		// The test runs again at click time rather than being cached, so it reflects the record as
		// it is then.
		if (hasUpdate()) {
			StartActivity2.startUpdatePage(context);
		} else {
			StartActivity2.launchApp(context, app.mPackageName);
		}
	}
}
