/*
 * Binds the message settings rows to a list item layout with a name, an icon and a switch, and
 * tracks each row's checked state by position. The switch only mirrors checkedStates; changes come
 * through setChecked, which the activity calls on row clicks.
 */
package com.taldalia.avatar.appwidget.msgsetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import base.utils.widget.ListDataAdapter;

import com.taldalia.avatar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgSettingAdapter extends ListDataAdapter<AppInfo2> {

	/**
	 * Keyed by list position, not by package; setItems rebuilds it with every position set to
	 * false, and MsgSettingActivity.saveFilter reads it directly.
	 */
	public Map<Integer,Boolean> checkedStates;
	private Context context2;

	public MsgSettingAdapter(Context context) {
		super(context);
		context2 = context;
	}
	
	@Override
	public void setItems(ArrayList<AppInfo2> items) {
		super.setItems(items);
		
		checkedStates = new HashMap<Integer,Boolean>();
		for(int i=0;i<getItems().size();i++){
			checkedStates.put(i, false);
		}
	}
	
	public void setChecked(int pos,boolean b){
		checkedStates.put(pos, b);
	}
	
	/**
	 * pos must lie in 0 to size-1; any other key has no entry, and unboxing the null throws
	 * NullPointerException.
	 */
	public boolean isChecked(int pos){
		return checkedStates.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		// A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
		// once per inflated row.
		if (convertView == null) {
			view = LayoutInflater.from(context2).inflate(R.layout.at_msglist_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		AppInfo2 item = (AppInfo2) (getItems().get(position));

		String chinese = "com.tencent.mm";
		// This one package takes its label from a string resource instead of item.name.
		if(item.getPackageName()!=null && item.getPackageName().equals(chinese)){
			holder.nameView.setText(context2.getResources().getText(R.string.at_desk_setting_weixin));
		}else {
			holder.nameView.setText(item.name);
		}

		holder.iconView.setBackground(item.icon);

		holder.switchView.setChecked(checkedStates.get(position).booleanValue());

		return view;
	}

	static class ViewHolder {

		public ImageView iconView;

		public TextView nameView;

		public Switch switchView;

		private void bindViews(View view) { // 执行一次
			nameView = (TextView) view.findViewById(R.id.appname_id);
			iconView = (ImageView) view.findViewById(R.id.icon_id);
			switchView = (Switch) view.findViewById(R.id.switch_status);

		}

		ViewHolder(View view) {
			bindViews(view);
		}
	}

}
