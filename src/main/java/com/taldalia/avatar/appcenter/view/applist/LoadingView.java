/*
 * Shows a pull-to-refresh label and keeps a numeric state for the caller: 0 means no refresh, 1
 * means refresh will start on release, and 2 means refreshing. Each setter updates the label and
 * the state together. getState lets the owner decide what to do on release.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.LogL;

public class LoadingView extends LinearLayout {
	private TextView titleText;
	private Context context;
	
	/**
	 * 0, 1 or 2 as set by setNoRefresh, setWillRefresh and setRefreshing; every constructor starts
	 * it at 0.
	 */
	private int state; 
	
	public LoadingView(Context context) {
		super(context);
		state = 0;
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = 0;
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		state = 0;
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.view_app_list_loading, this);
		titleText = (TextView) findViewById(R.id.LoadingTitle);
	}

	public void setWillRefresh() {
		LogL.d("LoadingView setWillGet>>>");
		state = 1;
		titleText.setText("刷新");
	}
	
	public void setNoRefresh() {
		LogL.d("LoadingView setNotGet>>>");
		state = 0;
		titleText.setText("不刷新");
	}

	public int getState() {
		return state;
	}
	
	public void setRefreshing() {
		LogL.d("LoadingView setGetting>>>");
		titleText.setText("刷新中");
		// State 2 stays until the caller sets another state; nothing in this class resets it.
		state = 2;
	}
	
	
}
