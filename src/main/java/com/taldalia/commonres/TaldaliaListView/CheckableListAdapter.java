/*
 * Base adapter for SelectListView rows. It wraps each row in a SwipeMenuLayout and shows a check
 * box while multi-select is on. On every getView, the check box state is read from the list's own
 * checked positions, and its visibility comes from the checkable flag that ActionModeCallback sets
 * when a mode starts and ends. Callers must therefore refresh the adapter after changing either
 * one.
 */
package com.taldalia.commonres.TaldaliaListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.commonres.AppResources;

public class CheckableListAdapter extends BaseAdapter {
    private boolean checkable;
    private Context context;
    private ListView listView;
    private int layoutResId;
    /**
     * Caches one row's check box and its stick and delete text views. The lookups run on the view
     * passed in, which here is the swipe wrapper holding both the row content and its menu.
     */
    public class ViewHolder {
        CheckBox checkBox;
        TextView stickView;
        TextView deleteView;

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public TextView getStickView() {
            return stickView;
        }

        public TextView getDeleteView() {
            return deleteView;
        }

        public ViewHolder(View convertView) {
            checkBox = (CheckBox) convertView.findViewById(AppResources.CommonIds.checkbox);
            stickView = (TextView) convertView.findViewById(AppResources.CommonIds.tv_stick);
            deleteView = (TextView) convertView.findViewById(AppResources.CommonIds.tv_del);
            convertView.setTag(this);
        }
    }

    public CheckableListAdapter(Context context,SelectListView listView,int layoutResId){
        this.context = context;
        this.listView = listView;
        this.layoutResId = layoutResId;
        checkable = false;
    }

    @Override
    public int getCount() {
        // As written, it reports no rows and null items; getItemId simply echoes the position.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows nest three inflations. The layoutResId content goes into the common item
        // layout's itemview container. That item and the common menu layout then become the
        // content and menu of a SwipeMenuLayout, which is the view returned and later recycled.
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(AppResources.CommonLayouts.shiyueres_listview_item, parent, false);
            View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
            RelativeLayout itemViewLayout = (RelativeLayout) itemView.findViewById(AppResources.CommonIds.itemview);
            itemViewLayout.addView(contentView);
            View menuView = LayoutInflater.from(context).inflate(AppResources.CommonLayouts.shiyueres_listview_menuitem,null);
            SwipeMenuLayout swipeMenuLayout = new SwipeMenuLayout(itemView,menuView);
            convertView = swipeMenuLayout;
            // The holder stores itself as the view's tag
            new ViewHolder(convertView);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // The list, not the adapter, owns the checked state, so recycled rows pick up the current
        // value on each call.
        if(listView.isItemChecked(position)){
            viewHolder.checkBox.setChecked(true);
        }else{
            viewHolder.checkBox.setChecked(false);
        }
        if(checkable){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }else{
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }
    public void setCheckable(boolean checkable){
        this.checkable = checkable;
    }

    public boolean isCheckable() {
        return checkable;
    }
}
