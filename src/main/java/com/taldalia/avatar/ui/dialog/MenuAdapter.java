/*
 * Supplies rows for a popup menu list in this order: an optional title, the caller's items, an
 * optional special entry and an optional cancel entry. The constructor fills the items list and a
 * parallel itemTypes array, whose value picks one of four layouts from layoutIds. getView inflates
 * by that type and reuses a recycled row only when its holder type matches. isEnabled makes a
 * title row unclickable.
 */
package com.taldalia.avatar.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldalia.avatar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description List Adapter for the popup menu
 */
public class MenuAdapter extends BaseAdapter {
	public final static int TYPE_NORMAL=0;
	public final static int TYPE_TITLE=1;
	public final static int TYPE_SPECIAL=2;
	public final static int TYPE_CANCEL=3;
	
	int[] layoutIds;
	private int[] itemTypes;
	
	private Context context;
	private List<String>items=new ArrayList<String>();
	
	static class ViewHolder {
		TextView text;
		int type;
	}
	 
	public MenuAdapter(Context context,String title,
		String[] items,String special,String cancel) {
		
		this.context=context;
		layoutIds=new int[] {R.layout.alert_dialog_menu_list_layout, 
		R.layout.alert_dialog_menu_list_layout_title,
		R.layout.alert_dialog_menu_list_layout_special,
		R.layout.alert_dialog_menu_list_layout_cancel};
		
		// Holds a slot for every possible row: title, items, special and cancel. Unset slots read
		// 0, which is TYPE_NORMAL. For a title plus 2 items, the special row gets index 3 and
		// cancel gets index 4.
		itemTypes=new int[items.length+3];
		
		if(title!=null&&!"".equals(title)){
			this.items.add(title);
			itemTypes[0]=TYPE_TITLE;
		}
		
		for (String string : items) {
			this.items.add(string);
		}
		if(special!=null&&!"".equals(special)){
			// The type is written at size() before the add, which is the index the entry is about
			// to take.
			itemTypes[this.items.size()]=TYPE_SPECIAL;
			this.items.add(special);
		}
		if(cancel!=null&&!"".equals(cancel)) {
			itemTypes[this.items.size()]=TYPE_CANCEL;
			this.items.add(cancel);
		}
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type=itemTypes[position];

		// A recycled row built for another type has the wrong layout, so it is replaced instead of
		// reused.
		if (convertView == null||((ViewHolder)(convertView.getTag())).type
				!=type) {
			convertView = View.inflate(this.context,
				layoutIds[type], null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.popup_text);
			holder.type=type;
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(this.items.get(position));
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		if (position == 0 && itemTypes[0]==TYPE_TITLE) {
			return false;
		} 
		return super.isEnabled(position);
	}
}
