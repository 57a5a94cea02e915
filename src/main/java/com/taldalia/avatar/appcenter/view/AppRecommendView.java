/*
 * Shows a one-time app recommendation panel in which the user picks apps from a grid and then
 * installs them in one step. setData must be called before the grid is used. It fills the grid and
 * selects every app. The selection state is the count, the byte total, the per-position flags and
 * the list handed to the downloader, and the grid's click listener keeps all of it in step. Both
 * buttons hide the panel and notify the close listener. A connectivity receiver keeps the network
 * hint text current while the view is attached.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.common.download.e.DownloadUtils;
import base.utils.NetworkUtils;
import base.utils.StringUtils;
import base.utils.ToastUtils;
import base.utils.image.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.PopAppData;

import java.util.ArrayList;

/**
 * Bottom-up app recommendation panel: a grid of apps, all selected at first, and an install button
 * that downloads the current selection. The network receiver is registered when the view is attached
 * to the window and unregistered when it leaves the window.
 */
public class AppRecommendView extends RelativeLayout{
	private ImageView closeButton;
	private TextView installButton;
	private GridView appGridView;
	private TextView wifiCheckText;
	private TextView titleView;
	private TextView tipView;
	
	private Context context;
	private PopAppData data;
	
	/**
	 * Number of positions whose flag in checkedFlags is true; it always equals
	 * selectedApps.size().
	 */
	private int selectedCount;
	/**
	 * Sum of mApkSizeLong over the selected apps, shown formatted on the install button.
	 */
	private long selectedSize;
	/**
	 * Selection flag per grid position, in the same order as data.mAppList; the adapter reads it
	 * to draw the check mark.
	 */
	private boolean[] checkedFlags;
	
	/**
	 * Apps passed to the downloader when install is pressed. Items are added and removed together
	 * with the flag and counter updates.
	 */
	private ArrayList<AppData> selectedApps;
	
	private OnCloseListener closeListener;
	
	public AppRecommendView(Context context) {
		super(context);
		init(context);
	}

	public AppRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppRecommendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.view_app_recommend , this);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		installButton = (TextView) findViewById(R.id.btn_install);
		appGridView = (GridView) findViewById(R.id.gv_app_recommend);
		wifiCheckText = (TextView) findViewById(R.id.tv_wifiCheck);
		titleView = (TextView) findViewById(R.id.tv_title);
		tipView = (TextView) findViewById(R.id.tv_tip);
		selectedApps = new ArrayList<AppData>();
		
		// With no network at all, the layout's own text stays in place until the receiver reports
		// a change.
		if(NetworkUtils.isNetworkAvailable(context)){
			if(NetworkUtils.isWifi(context)){
				wifiCheckText.setText(context.getString(R.string.start_app_recommend_wifi));
			}else{
				wifiCheckText.setText(context.getString(R.string.start_app_recommend_no_wifi));
			}
		}
		// A transparent selector suppresses the grid's press highlight, so the check mark is the
		// only sign of selection.
		appGridView.setSelector(new ColorDrawable(0));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRecommendView.this.setVisibility(View.GONE);
				if(closeListener != null){
					closeListener.onClose();
				}
			}
		});
		installButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRecommendView.this.setVisibility(View.GONE);
				// Downloads exactly the apps selected at the moment of the click.
				DownloadUtils.startDownloadList(AppRecommendView.this.context, selectedApps);
				if(closeListener != null){
					closeListener.onClose();
				}
			}
		});
	}
	
	/**
	 * Replaces any earlier data and starts with every app selected. For example, apps of 10 MB, 5
	 * MB and 2 MB give selectedCount 3 and selectedSize 17 MB before the first tap.
	 */
	public void setData(PopAppData data){
		this.data = data;
		selectedCount = 0;
		selectedSize = 0;
		selectedApps.clear();
		for(AppData appData : this.data.mAppList){
			selectedSize += appData.mNetInfo.mApkSizeLong; 
			selectedApps.add(appData);
			selectedCount++;
		}
		// After the loop selectedCount equals mAppList.size(), so the flag array has one slot per
		// grid position.
		checkedFlags = new boolean[selectedCount];
		for(int i=0; i<selectedCount;i++){
			checkedFlags[i] = true;
		}
		titleView.setText(this.data.mTitle);
		tipView.setText(this.data.mTip);
		AppRecommendAdapter adapter = new AppRecommendAdapter(context, this.data.mAppList);
		appGridView.setAdapter(adapter);
		appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the ViewHolder that the adapter's getView attached to each cell.
				AppRecommendAdapter.ViewHolder viewHolder = (AppRecommendAdapter.ViewHolder) view.getTag();  
				if(checkedFlags[position]){
					// at least one app must stay selected
					if(selectedCount == 1){
						// Tapping the last selected app changes nothing and only shows a hint, so
						// the install list is never empty.
						ToastUtils.show(context, getResources().getString(R.string.start_app_recommend_choose_tip));
					}else{
						viewHolder.checkBox.setVisibility(View.GONE); 
						checkedFlags[position] = false;
						selectedCount--;
						// Continuing the example, deselecting the 5 MB app leaves count 2 and size
						// 12 MB, and the button text is refreshed at once.
						selectedSize -= data.mAppList.get(position).mNetInfo.mApkSizeLong;
						// ArrayList.remove(Object) drops the first element equal to this app, by
						// AppData.equals.
						selectedApps.remove(data.mAppList.get(position));
						updateInstallText();
					}
				}else{
					viewHolder.checkBox.setVisibility(View.VISIBLE); 
					checkedFlags[position] = true;
					selectedCount++;
					selectedSize += data.mAppList.get(position).mNetInfo.mApkSizeLong;
					selectedApps.add(data.mAppList.get(position));
					updateInstallText();
				}
			}
		});
		// setAdapter above already triggers a layout; this call just asks the grid to redraw from
		// the freshly reset flags.
		adapter.notifyDataSetChanged();
		updateInstallText();
	}
	
	private void updateInstallText(){
		// The format string receives the selected count and the human-readable total size, in that
		// order.
		installButton.setText(String.format(getResources().getString(R.string.start_app_recommend_install), selectedCount, StringUtils.formatSize(selectedSize)));
	}
	
	public void setOnCloseListener(OnCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * Inner class, so getView can read the outer checkedFlags directly and recycled cells show the
	 * current selection.
	 */
	private class AppRecommendAdapter extends BaseAdapter{
		private ArrayList<AppData> apps;
		private LayoutInflater inflater;
		
		public AppRecommendAdapter(Context context, ArrayList<AppData> apps) {
			this.apps = apps;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return apps.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gridview_app_recommend, parent, false);
				viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.icon_app);
				viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox_install);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_app_name);
				viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_app_size);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();  
			}
			viewHolder.icon.setImageUrl(apps.get(position).mNetInfo.mAppIconUrl, ImageCacheManager.getInstance().getImageLoader(true));
			viewHolder.nameText.setText(apps.get(position).mApkName);
			// Only the text before the first space is shown; for a value such as "12.5 MB" the
			// cell shows "12.5", and a value with no space is shown whole.
			String[] sizeUnit = apps.get(position).mNetInfo.mApkSize.split(" ");
			viewHolder.sizeText.setText(sizeUnit[0]);
			// Must be set on every bind, because a recycled cell may still carry the check state
			// of another position.
			viewHolder.checkBox.setVisibility(checkedFlags[position] ? View.VISIBLE : View.GONE); 
			return convertView;
		}
		
		private class ViewHolder {
			NetworkImageView icon;
			ImageView checkBox; 
			TextView nameText;
			TextView sizeText;
        } 
	}
	
	public interface OnCloseListener{
		public void onClose();
	}
	
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            	// Cached in the connectivityManager field each time an event arrives.
            	connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        		// An available network that is neither Wi-Fi nor mobile leaves the hint text
        		// unchanged.
        		if(netInfo != null && netInfo.isAvailable()) {
        			if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        				wifiCheckText.setText(context.getString(R.string.start_app_recommend_wifi));
        			}else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        				wifiCheckText.setText(context.getString(R.string.start_app_recommend_no_wifi));
        			}
        		}else {
        			wifiCheckText.setText(context.getString(R.string.start_app_recommend_no_internet));
        		}
            }
        }
    };
    
    /**
     * Filled by networkReceiver on each connectivity event; nothing else reads it.
     */
    ConnectivityManager connectivityManager;
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration is paired with the unregister in onDetachedFromWindow and uses the same
        // stored context.
        context.registerReceiver(networkReceiver, f);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	context.unregisterReceiver(networkReceiver);
    }
}
