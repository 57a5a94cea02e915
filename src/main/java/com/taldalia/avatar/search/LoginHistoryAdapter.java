/*
 * Shows saved login mobile numbers and lets the user delete one after confirming in a bottom
 * dialog. It also filters the list by substring. items is what the list displays. The filter
 * copies items into originalList the first time it runs, filters from that snapshot, and replaces
 * items with the result. Deletion removes the entry from both lists and notifies the removal
 * listener.
 */
package com.taldalia.avatar.search;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.LoginHistoryModel;
import com.taldalia.avatar.user.AtUserLoginActivity;
import com.taldalia.commonres.TaldaliaAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryAdapter extends BaseAdapter
        implements Filterable {
    /**
     * The rows currently displayed. After filtering, this is the filter's result list, not the
     * list the caller passed in.
     */
    private List<LoginHistoryModel> items;
    private LayoutInflater inflater;
    private Context context;
    private HistoryFilter filter;
    /**
     * Unfiltered snapshot, taken lazily by performFiltering and null until the first filter run.
     */
    private ArrayList<LoginHistoryModel> originalList;

    /**
     * Must be set before a deletion is confirmed, because the confirm handler calls it without a
     * null check.
     */
    private AtUserLoginActivity.LoginHistoryListener removeListener;

    public LoginHistoryAdapter(List<LoginHistoryModel> users,
                               Context context) {
        this.items = users;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * The list is replaced without a notify call, so the caller must refresh. The filter takes a
     * new snapshot the next time it runs.
     */
    public void updateItems(ArrayList<LoginHistoryModel> items) {
        this.items = items;
        this.originalList = null;
    }

    public int getCount() {
        // A null list shows zero rows.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.acui_list_login_history_item,
                    null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LoginHistoryModel item = items.get(position);
        holder.mobileText.setText(item.getMobile());
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaldaliaAlertDialog dialog = new TaldaliaAlertDialog(context);
                dialog.setContentLayout(2);

                dialog.getBuilder().setPositiveButton(R.string.acui_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removal is by object, from the shown list and from the snapshot,
                                // so a later empty query does not bring the entry back.
                                LoginHistoryModel model = items.get(position);
                                items.remove(model);
                                // After an empty-query filter, items is the snapshot itself, so
                                // the identity check prevents a second remove.
                                if (originalList != null && originalList != items) {
                                    originalList.remove(model);
                                }
                                removeListener.onLoginHistoryRemoved(model);
                                // A list that has become empty is reported as invalidated rather
                                // than changed.
                                if (items.size() > 0)
                                    LoginHistoryAdapter.this.notifyDataSetChanged();
                                else
                                    notifyDataSetInvalidated();
                            }
                        }).setNegativeButton(R.string.acui_cancel, null);
                dialog.setTitle(R.string.acui_delete_login_history_title);
                dialog.setMessage(context.getString(R.string.acui_delete_login_history_message, item.getMobile()));
                dialog.showAtBottom();
            }
        });

        return convertView;
    }


    /***
     * 自定义Filter类
     */
    private class HistoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (originalList == null) {
                // The copy is taken from items on the first run or after updateItems.
                originalList = new ArrayList<LoginHistoryModel>(items);
            }
            // A null or empty query returns the snapshot object itself, not a copy.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<LoginHistoryModel> list = originalList;

                results.values = list;
                results.count = list.size();
            } else {
                // Only the query is lowercased, and getMobile is matched with a case-sensitive
                // contains. For example, query 138 matches 13800001111.
                String contraintString = constraint.toString().toLowerCase();
                ArrayList<LoginHistoryModel> list = originalList;
                int count = list.size();
                final ArrayList<LoginHistoryModel> nlist = new ArrayList<LoginHistoryModel>(count);

                LoginHistoryModel filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString != null && filterableString.getMobile().contains(contraintString)) {
                        nlist.add(filterableString);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, as Filter guarantees, and swaps the displayed list. Zero
            // matches invalidates the view instead of just refreshing it.
            items = (List<LoginHistoryModel>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }


    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused.
        if (filter == null) {
            filter = new HistoryFilter();
        }
        return filter;
    }

    /**
     * Row views found once per inflation and kept in the view tag.
     */
    static class ViewHolder {
        public TextView mobileText;
        public ImageView deleteIcon;

        ViewHolder(View view) {
            mobileText = (TextView) view.findViewById(R.id.tv_name);
            deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }

    public void setOnRemoveListener(AtUserLoginActivity.LoginHistoryListener removeListener) {
        this.removeListener = removeListener;
    }
}
