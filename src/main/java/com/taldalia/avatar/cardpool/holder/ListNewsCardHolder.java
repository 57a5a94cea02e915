/*
 * Renders an album of news items as one card. Every item except the last becomes a row of an inner
 * ListView fed by NewsListAdapter, and the last item fills a separate set of views below it.
 * bindView hands the full item list to the adapter, sizes the ListView so all rows show without
 * scrolling, then binds the last item. Rows and the last item share one click behaviour: open the
 * detail URL in the card-pool browser, mark the item read by module and pure id, and notify the
 * card click listener for list-news modules. The adapter reads mContext, mAlbum and that listener
 * from the enclosing holder.
 */
package com.taldalia.avatar.cardpool.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.manager.CardpoolManager;
import com.taldalia.avatar.cardpool.model.NewsDataInfo;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.ui.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class ListNewsCardHolder extends BaseCardHolder {

    /**
     * Inner list showing every item but the last; its height is set by hand in
     * setListViewHeightBasedOnChildren rather than left to the layout.
     */
    private ListView mListView;

    public ListNewsCardHolder(ViewGroup parent) {
        // CardUtils inflates one of the two card layouts, and init looks up the same ids in
        // whichever one comes back, so both layouts must carry them.
        super(CardUtils.inflateCardLayout(parent, R.layout.at_three_list_news_card,
                R.layout.at_three_list_news_card_white));
        // mContext and mRootView must be set before init(), which finds views through mRootView
        // and builds the adapter with mContext.
        mContext = parent.getContext();
        mRootView = itemView;
        init();
    }

    /**
     * Views for the album's last item, which is shown apart from the list.
     */
    private NetworkImageView mLastListItemIcon;
    private TextView mLastListItemTitle;
    private TextView mLastListItemUpdateTime;
    private TextView mLastListItemFrom;
    private View mLastListItemContainer;

    private void init() {
        mListView = mRootView.findViewById(R.id.listView);
        mLastListItemIcon = mRootView.findViewById(R.id.last_listItem_icon);
        mLastListItemTitle = mRootView.findViewById(R.id.last_listItem_title);
        mLastListItemUpdateTime = mRootView.findViewById(R.id.last_listItem_updateTime);
        mLastListItemFrom = mRootView.findViewById(R.id.last_listItem_from);
        mLastListItemContainer = mRootView.findViewById(R.id.last_listItem_Container);

        // One adapter per holder, kept across binds; each bindView only swaps its item list.
        mListNewsAdapter = new ListNewsCardHolder.NewsListAdapter(mContext);
        mListView.setAdapter(mListNewsAdapter);

    }

    private NewsListAdapter mListNewsAdapter;

    @Override
    public void bindView(Album album) {
        super.bindView(album);
        // Needs at least one item: the last one is read below at items.size() - 1, so an empty
        // list throws IndexOutOfBoundsException.
        List<AtItem> items = album.getItems();
        mListNewsAdapter.setItems(items);
        // Must run after setItems, because it measures rows from the adapter's current list. With
        // 4 items the list has 3 rows and item 3 goes to the separate views.
        setListViewHeightBasedOnChildren(mListView);

        // 最后一条展示为小卡
        AtItem item = items.get(items.size() - 1);
        final AtItem lastItem = item;
        Gson gson = new Gson();
        // Fields parsed from the item's JSON data are then overwritten with the item's own source,
        // poster and title, so those three always come from the AtItem.
        final NewsDataInfo info = gson.fromJson(item.getData(), NewsDataInfo.class);
        info.setDetailUrl(item.getSource());
        info.setPoster(item.getPoster());
        info.setTitle(item.getTitle());

        CardUtils.loadCardImage(item.getPoster(), item.getCommpressedPoster(), mLastListItemIcon);
        // Called with the same module and pure id that markCardRead receives on click.
        CardUtils.updateCardAlpha(album.getModule(), item.getPureId(), mLastListItemTitle);
        mLastListItemTitle.setText(info.getTitle());
        mLastListItemUpdateTime.setText(info.getUpdateTime());
        mLastListItemFrom.setText(info.getFrom());
        // Held as a final local so the anonymous listener can capture it; each bind sets a new
        // listener, replacing the one for the previous album.
        final String detailUrl = info.getDetailUrl();
        mLastListItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null image list opens the browser with the flags true, false and the item
                // title; otherwise the flags are false, true and no title is passed.
                if (info.getImagList() != null) {
                    AtActivityManager.openCardPoolBrowser(mContext, detailUrl, true, false, lastItem.getTitle());
                } else {
                    AtActivityManager.openCardPoolBrowser(mContext, detailUrl, false, true);
                }
                // 标记卡片为已读卡片
                CardUtils.markCardRead(mAlbum.getModule(), lastItem.getPureId());

                // Only modules that CardUtils treats as list news notify the listener; mAlbum is
                // read when the click happens, not when the view was bound.
                if (mOnCardItemClickListener != null && CardUtils.isListNewsType(mAlbum.getModule())) {
                    mOnCardItemClickListener.onCardItemClickListener(ListNewsCardHolder.this);
                }
            }
        });


    }

    /**
     * Fixes the ListView height to the first row's height times the row count, so the list never
     * scrolls inside the card. measure(0, 0) passes MeasureSpec UNSPECIFIED for both sides, so the
     * row takes its natural size and every row is assumed to match it. Example: a 120px first row
     * and 3 rows give 360px. A count of zero or less leaves the height at 0.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // 如当前的listView没有使用适配器，则返回。
            return;
        }
        int totalHeight = 0;
        if (listAdapter.getCount() > 0) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(0, null, listView);
            // 计算子项View的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度, listItem.getMeasuredHeight()获取子项的高度
            totalHeight = listItem.getMeasuredHeight() * listAdapter.getCount();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight;
        // Setting the params back is what asks the list to lay out again at the new height.
        listView.setLayoutParams(params);
    }

    /**
     * Adapter that holds the whole item list but exposes all items except the last; row n maps
     * straight to items.get(n).
     */
    private class NewsListAdapter extends BaseAdapter {

        private List<AtItem> items = new ArrayList<>();

        private LayoutInflater inflater;

        public NewsListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<AtItem> items) {
            this.items = items;
            // The list is stored by reference, and notifyDataSetChanged makes the ListView rebuild
            // its rows from it.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One less than the list size, leaving the last item to the holder's own views; 4
            // items give 3 rows.
            return items.size() - 1;
        }

        @Override
        public Object getItem(int i) {
            // No item objects are exposed; getView reads the list directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Cached child views of one row, stored as the row's tag so a recycled row skips the
         * findViewById lookups.
         */
        class ItemViewHolder {
            NetworkImageView icon;
            TextView title;
            TextView updateTime;
            TextView from;
            View container;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListNewsCardHolder.NewsListAdapter.ItemViewHolder holder;
            if (convertView == null) {

                // The mode is read only when a row is first inflated; a recycled row keeps the
                // layout it was created with.
                if (CardpoolManager.getInstance().getUserConfig().isSemiTransparentMode()) {
                    convertView = inflater.inflate(R.layout.at_three_list_news_card_item, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.at_three_list_news_card_item_white, parent, false);
                }
                holder = new ListNewsCardHolder.NewsListAdapter.ItemViewHolder();
                holder.icon = convertView.findViewById(R.id.listItem_icon);
                holder.title = convertView.findViewById(R.id.listItem_title);
                holder.updateTime = convertView.findViewById(R.id.listItem_updateTime);
                holder.from = convertView.findViewById(R.id.listItem_from);
                holder.container = convertView.findViewById(R.id.listItem_Container);
                convertView.setTag(holder);
            } else {
                holder = (ListNewsCardHolder.NewsListAdapter.ItemViewHolder) convertView.getTag();
            }

            // Every field of the row is rebound here, since a recycled row still shows the text,
            // image and click target of its previous item.
            final AtItem item = items.get(position);
            Gson gson = new Gson();
            final NewsDataInfo info = gson.fromJson(item.getData(), NewsDataInfo.class);
            info.setDetailUrl(item.getSource());
            info.setPoster(item.getPoster());
            info.setTitle(item.getTitle());

            CardUtils.loadCardImage(item.getPoster(), item.getCommpressedPoster(), holder.icon);

            CardUtils.updateCardAlpha(mAlbum.getModule(), item.getPureId(), holder.title);

            holder.title.setText(info.getTitle());
            holder.updateTime.setText(info.getUpdateTime());
            holder.from.setText(info.getFrom());
            final String detailUrl = info.getDetailUrl();
            // Same behaviour as the last item's listener in bindView, but for this row's item;
            // replacing it on every call keeps recycled rows from opening the wrong item.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.getImagList() != null) {
                        AtActivityManager.openCardPoolBrowser(mContext, detailUrl, true, false, item.getTitle());
                    } else {
                        AtActivityManager.openCardPoolBrowser(mContext, detailUrl, false, true);
                    }
                    // 标记卡片为已读卡片
                    CardUtils.markCardRead(mAlbum.getModule(), item.getPureId());

                    if (mOnCardItemClickListener != null && CardUtils.isListNewsType(mAlbum.getModule())) {
                        mOnCardItemClickListener.onCardItemClickListener(ListNewsCardHolder.this);
                    }
                }
            });
            return convertView;
        }

    }

}
