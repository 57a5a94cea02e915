/*
 * Shows the packages whose messages the widget may show, each with an on/off switch, and saves the
 * choices. onCreate builds the rows with loadMsgList, hands them to MsgSettingAdapter, then checks
 * each row that MsgSettingStore reports as enabled. A row click flips that row's state. saveFilter
 * then writes every row's state as a package-to-boolean JSON map under FILTER_KEY and asks
 * WidgetRefresher to refresh.
 */
package com.taldalia.avatar.appwidget.msgsetting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.utils.AppUtils;
import base.utils.NetworkUtils;
import base.utils.StringUtils;

import com.google.gson.Gson;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appwidget.WidgetConstants;
import com.taldalia.avatar.appwidget.WidgetRefresher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgSettingActivity extends Activity {

	private MsgSettingAdapter adapter;
	private ListView listView;
	private ArrayList<AppInfo2> msgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkUtils.initWindow(getWindow());
		this.setContentView(R.layout.at_msgsetting);

		TextView text = (TextView)findViewById(R.id.TitleText);
		text.setText(getString(R.string.settings_abouts_infocenter_hot_title));
		((ImageView)findViewById(R.id.TitleBackIcon)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.listView = (ListView)findViewById(R.id.lv_msg);

		this.adapter = new MsgSettingAdapter(this);
		listView.setAdapter(this.adapter);

		msgList = loadMsgList();
		// setItems resets every position to unchecked, so it must run before the setChecked calls
		// below.
		this.adapter.setItems(msgList);
		
		Map<String,Boolean> filter = MsgSettingStore.loadFilter(this);
		// With no saved filter, or a package missing from it, isEnabled returns true, so on first
		// launch every row starts checked.
		for(int i=0;i<msgList.size();i++){
			if(MsgSettingStore.isEnabled(filter, msgList.get(i).getPackageName())){
				adapter.setChecked(i, true);
			}
		}

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				MsgSettingAdapter adapter = (MsgSettingAdapter) parent.getAdapter();
				AppInfo2 item = (AppInfo2)adapter.getItem(position);
				if(item==null){
					return;
				}
				adapter.setChecked(position, !adapter.isChecked(position));
				saveFilter();
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Keeps the allowed packages in their listed order and drops any whose name comes back empty,
	 * such as a package that is not installed and so gets a null label. The default SMS package is
	 * filled by AppUtils.fillAppInfo instead of PackageInfoHelper. The app's own entry is always
	 * appended last.
	 */
	private ArrayList loadMsgList() {
		ArrayList<AppInfo2> list = new ArrayList<AppInfo2>();

		int size = WidgetConstants.allowedPackages.size();
		for (int i = 0; i < size; i++) {
			AppInfo2 item = new AppInfo2();
			String pkg = WidgetConstants.allowedPackages.get(i);
			item.setPackageName(pkg);
			String name = null;
			if (!pkg.equals(WidgetConstants.defaultSmsPackage)) {
				name = PackageInfoHelper.getAppLabel(this, pkg);
				item.setName(name);
				item.setIcon(PackageInfoHelper.getAppIcon(this, pkg));
			} else {
				AppUtils.fillAppInfo(this, item);
				name = item.name;
			}
			if (!StringUtils.isEmpty(name)) {
				list.add(item);
			}
		}

		AppInfo2 item = new AppInfo2();
		item.setName(AppUtils.getString(this, R.string.at_push_msg));
		item.setPackageName(this.getPackageName());
		item.setIcon(getResources().getDrawable(R.drawable.ic_launcher_home));
		list.add(item);

		return list;
	}
	
	private void saveFilter(){
		SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		HashMap<String,Boolean> map = new HashMap<String,Boolean>();
		// Positions 0 to n-1 in checkedStates line up with msgList because the adapter was given
		// this same list. The new map replaces the whole saved value, so a package missing from
		// the current list loses any earlier setting and reads as enabled next time.
		for(int i=0;i<adapter.checkedStates.size();i++){
			map.put(msgList.get(i).getPackageName(), adapter.checkedStates.get(i));
		}

		Gson gson = new Gson();
		String json = gson.toJson(map);    
		editor.putString(MsgSettingStore.FILTER_KEY, json);    
		editor.commit();
		WidgetRefresher.refreshMsgInfo(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
