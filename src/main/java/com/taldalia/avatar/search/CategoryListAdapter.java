/*
 * Binds search results grouped by category, each row holding a title, a nested AppListAdapter2
 * list and a button that expands the group. A group with more than previewCount apps first shows
 * only that many. Tapping the button sets the model's showAll flag and refreshes the whole list,
 * so the expanded state lives on the CategoryApps item and survives view recycling. Tapping any
 * app opens its appUrl in the browser.
 */
package com.taldalia.avatar.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.utils.widget.ListDataAdapter;
import base.utils.widget.MultiListView;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.App;
import com.taldalia.avatar.models.CategoryApps;
import com.taldalia.avatar.ui.BlockTitleLayout;
import com.taldalia.avatar.ui.BottomLineBtnLayout;

public class CategoryListAdapter extends ListDataAdapter<CategoryApps> {
    /**
     * Number of apps a collapsed category shows.
     */
    private final int previewCount = 3;
    /**
     * Passed on to each row's nested adapter on every bind.
     */
    private String keyword;

    public CategoryListAdapter(Activity activity) {
        super(activity);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.at_search_result_category_lv_row, null);
            holder = new CategoryViewHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        // Each row view owns the nested adapter created with its holder, and that adapter is
        // attached again to the row's list on each bind.
        holder.appList.setAdapter(holder.appAdapter);

        final CategoryApps categoryApps = items.get(position);

        String category = categoryApps.category;
        holder.blockTitle.setTitle(category);
        
        holder.appAdapter.setKeyword(keyword);
        // With 5 apps and showAll false, 3 are shown and the button appears; with 3 or fewer, or
        // once expanded, all are shown. The apps list must not be null, since its size is read
        // here.
        if (categoryApps.showAll
                || categoryApps.apps.size() <= previewCount) {
            holder.appAdapter.setItems(categoryApps.apps);
            holder.moreButton.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from expanding a category it no longer
            // shows.
            holder.moreButton.setOnClickListener(null);
        } else {
            holder.appAdapter.setLimitedData(categoryApps.apps, previewCount);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once showAll is set, the rebind takes the branch above and hides the button,
                    // so this guard only stops a second refresh.
                    if (!categoryApps.showAll) {
                        categoryApps.showAll = true;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        holder.appAdapter.setOnAppClickListener(new AppListAdapter2.OnAppClickListener() {
            @Override
            public void onAppClick(App app) {
                AtActivityManager.openBrowser(context, app.appUrl);
            }
        });

        return convertView;
    }

    static class CategoryViewHolder {
        BlockTitleLayout blockTitle;
        MultiListView appList;
        AppListAdapter2 appAdapter;
        BottomLineBtnLayout moreButton;
        
        /**
         * Builds the nested adapter once per inflated row and sets the button's label and icon,
         * which do not change between binds.
         */
        CategoryViewHolder(View view, Context context) {
            blockTitle = (BlockTitleLayout) view
                    .findViewById(R.id.blockTitleLayout);
            appList = (MultiListView) view.findViewById(R.id.appLv);
            moreButton = (BottomLineBtnLayout) view.findViewById(R.id.moreResultBtn);
            moreButton.setTextAndBackground(context.getString(R.string.at_check_more), R.drawable.at_icon_search_dark);
            appAdapter = new AppListAdapter2(context);
            blockTitle.setActionVisible(false);
        }
    }

}
