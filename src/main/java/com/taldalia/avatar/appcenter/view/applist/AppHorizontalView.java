/*
 * Shows a titled row that holds up to four app cells, filled from an AppSubHData model. The four
 * AppNormalView slots are looked up once from the layout. setData fills the first ones from the
 * model's app list and hides the rest, so a recycled row never keeps stale apps. setEnable stores
 * the flag passed in.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import base.common.download.d.BaseModel;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppSubHData;
import com.taldalia.avatar.appcenter.view.AppNormalView;

public class AppHorizontalView extends AppListBaseView {
	private TextView titleText;
	private TextView tipText;
	private AppNormalView[] appViews;
	private boolean enabled;
	
	public AppHorizontalView(Context context) {
		super(context);
		init(context);
	}

	public AppHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppHorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		inflate(context, R.layout.view_app_horiziontal, this);
		// The layout provides exactly four slots, and setData relies on this fixed count.
		appViews = new AppNormalView[4];
		appViews[0] = (AppNormalView) findViewById(R.id.AppView1);
		appViews[1] = (AppNormalView) findViewById(R.id.AppView2);
		appViews[2] = (AppNormalView) findViewById(R.id.AppView3);
		appViews[3] = (AppNormalView) findViewById(R.id.AppView4);
		titleText = (TextView) findViewById(R.id.AppHorTitle);
		tipText = (TextView) findViewById(R.id.AppHorTipText);
	}
	
	@Override
	public void setData(BaseModel data) {
		// The cast assumes the adapter only routes AppSubHData to this row.
		AppSubHData subHData = (AppSubHData) data;
		
		tipText.setText(subHData.mNavInfo);
		titleText.setText(subHData.mNavName);
		
		// At most four apps are shown. Slots past the end of a shorter list are hidden, so a
		// reused row does not keep whatever those slots showed before.
		int realSize = Math.min(4, subHData.mAppDataList.size());
		for (int i = 0; i < realSize; i++) {
			appViews[i].setVisibility(View.VISIBLE);
			appViews[i].setData(subHData.mAppDataList.get(i));
		}
		for (int i = realSize; i < appViews.length; i++) {
			// INVISIBLE rather than GONE keeps each slot's space, so the cells keep their
			// positions. For example, a list of two apps fills slots 0 and 1 and hides slots 2 and
			// 3.
			appViews[i].setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setEnable(boolean enabled) {
		this.enabled = enabled;
	}
}
