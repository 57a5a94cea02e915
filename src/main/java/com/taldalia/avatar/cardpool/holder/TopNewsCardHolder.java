/*
 * Renders an album of news items as one card. The first item fills a top block with its title in
 * mIntro, update time, source and up to three images, and every later item becomes a row of an
 * inner ListView. bindView binds the top item, then hands the full list to NewsListAdapter, which
 * skips index 0 by shifting each position by one, and then sizes the ListView to show all rows.
 * The top block and each row open the detail URL in the card-pool browser on click, mark the item
 * read by module and pure id, and notify the card click listener for list-news modules.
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

public class TopNewsCardHolder extends BaseCardHolder {
    /**
     * Inner list of every item after the first; its height is set by hand in
     * setListViewHeightBasedOnChildren.
     */
    private ListView mListView;

    /**
     * The three top-block image views, added in the order topNews1, topNews2, topNews3 by init;
     * bindView fills them by that index.
     */
    private ArrayList<NetworkImageView> mTopNewsImageView = new ArrayList<>();

    public TopNewsCardHolder(ViewGroup parent) {
        super(CardUtils.inflateCardLayout(parent, R.layout.at_three_news_card,
                R.layout.at_three_news_card_white));
        // mContext and mRootView must be set before init(), which finds views through mRootView
        // and builds the adapter with mContext.
        mContext = parent.getContext();
        mRootView = itemView;
        init();
    }

    private TextView mTopNewsUpdateTime;
    private TextView mTopNewsFrom;
    private View mTopNewsContainer;

    private void init() {
        // mIntro is shown for this card and carries the top item's title.
        mIntro.setVisibility(View.VISIBLE);
        mTopNewsImageView.add((NetworkImageView) mRootView.findViewById(R.id.topNews1));
        mTopNewsImageView.add((NetworkImageView) mRootView.findViewById(R.id.topNews2));
        mTopNewsImageView.add((NetworkImageView) mRootView.findViewById(R.id.topNews3));

        mTopNewsUpdateTime = mRootView.findViewById(R.id.updateTime);
        mTopNewsFrom = mRootView.findViewById(R.id.from);
        mTopNewsContainer = mRootView.findViewById(R.id.topNewsContainer);

        mListView = mRootView.findViewById(R.id.listView);
        // One adapter per holder, kept across binds; each bindView only swaps its item list.
        mListNewsAdapter = new NewsListAdapter(mContext);
        mListView.setAdapter(mListNewsAdapter);

    }

    private NewsListAdapter mListNewsAdapter;

    @Override
    public void bindView(Album album) {
        super.bindView(album);
        // Needs at least one item, since index 0 is read at once; an empty list throws
        // IndexOutOfBoundsException.
        List<AtItem> items = album.getItems();
        // 展示第一条信息
        AtItem item = items.get(0);
        // Called with the same module and pure id that markCardRead receives on click.
        CardUtils.updateCardAlpha(album.getModule(), item.getPureId(), mIntro);
        mIntro.setText(item.getTitle());
        Gson gson = new Gson();
        // Unlike the rows, the parsed info is not given the item's source, poster or title; the
        // title is read from the item and the detail URL from item.getSource().
        NewsDataInfo info = gson.fromJson(item.getData(), NewsDataInfo.class);
        mTopNewsUpdateTime.setText(info.getUpdateTime());
        mTopNewsFrom.setText(info.getFrom());
        final String detailUrl = item.getSource();
        // Final alias of info so the anonymous listener can capture it; each bind sets a new
        // listener, replacing the one for the previous album.
        final NewsDataInfo finalInfo = info;
        mTopNewsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null image list opens the browser with the flags true, false and the item
                // title; otherwise the flags are false, true and no title is passed.
                if (finalInfo.getImagList() != null) {
                    // 有图文，打开图文模式
                    AtActivityManager.openCardPoolBrowser(mContext, detailUrl, true, false, item.getTitle());
                } else {
                    // 标准模式
                    AtActivityManager.openCardPoolBrowser(mContext, detailUrl, false, true);
                }

                // 标记卡片为已读卡片
                CardUtils.markCardRead(mAlbum.getModule(), item.getPureId());

                // Only modules that CardUtils treats as list news notify the listener; mAlbum is
                // read when the click happens, not at bind time.
                if (mOnCardItemClickListener != null && CardUtils.isListNewsType(mAlbum.getModule())) {
                    mOnCardItemClickListener.onCardItemClickListener(TopNewsCardHolder.this);
                }
            }
        });

        String[] imagList = info.getImagList();
        String[] compressedImagList = info.getCompressedImagList();
        // Images load only when both lists exist, pairing imagList[i] with compressedImagList[i].
        // Views past the shortest of the two lists are given null sources: 5 images with 2
        // compressed ones fill only the first two views.
        if (imagList != null && compressedImagList != null) {
            // Loops over the views, not the arrays, so at most three images load whatever the
            // array lengths.
            for (int i = 0; i < mTopNewsImageView.size(); i++) {
                if (i < imagList.length && i < compressedImagList.length) {
                    CardUtils.loadCardImage(imagList[i], compressedImagList[i], mTopNewsImageView.get(i));
                } else {
                    CardUtils.loadCardImage(null, null, mTopNewsImageView.get(i));
                }
            }
        } else {
            // With either list missing, each of the three views still gets a loadCardImage call,
            // with null sources.
            for (int i = 0; i < mTopNewsImageView.size(); i++) {
                CardUtils.loadCardImage(null, null, mTopNewsImageView.get(i));
            }
        }

        // 剩余的内容,展示文字
        mListNewsAdapter.setItems(items);


        // Must follow setItems so the rows measured are this album's. With 4 items the list has 3
        // rows, showing items 1 to 3.
        setListViewHeightBasedOnChildren(mListView);

    }


    /**
     * Fixes the ListView height to the first row's height times the row count, so the list never
     * scrolls inside the card. measure(0, 0) passes MeasureSpec UNSPECIFIED for both sides, so the
     * row takes its natural size and every row is assumed to match it. Example: a 100px first row
     * and 4 rows give 400px. A count of zero or less leaves the height at 0.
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
     * Adapter over the full list that hides index 0: getCount is size - 1 and getView reads
     * position + 1. With 4 items, rows 0 to 2 show items 1 to 3.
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
            // One less than the list size, because the first item is shown in the top block
            // instead.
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
            ItemViewHolder holder;
            if (convertView == null) {
                // The mode is read only when a row is first inflated; a recycled row keeps the
                // layout it was created with.
                if (CardpoolManager.getInstance().getUserConfig().isSemiTransparentMode()) {
                    convertView = inflater.inflate(R.layout.at_three_news_card_item, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.at_three_news_card_item_white, parent, false);
                }
                holder = new ItemViewHolder();
                holder.icon = convertView.findViewById(R.id.listItem_icon);
                holder.title = convertView.findViewById(R.id.listItem_title);
                holder.updateTime = convertView.findViewById(R.id.listItem_updateTime);
                holder.from = convertView.findViewById(R.id.listItem_from);
                holder.container = convertView.findViewById(R.id.listItem_Container);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Forced visible on every bind, whatever state a recycled row's container was left in.
            holder.container.setVisibility(View.VISIBLE);
            // Offset by one because item 0 belongs to the top block; row 0 shows item 1.
            final AtItem item = items.get(position + 1);
            Gson gson = new Gson();
            final NewsDataInfo info = gson.fromJson(item.getData(), NewsDataInfo.class);
            // As in the last-item path of the list card, the item's own source, poster and title
            // override whatever the JSON data held.
            info.setDetailUrl(item.getSource());
            info.setPoster(item.getPoster());
            info.setTitle(item.getTitle());

            CardUtils.loadCardImage(item.getPoster(), item.getCommpressedPoster(), holder.icon);
            CardUtils.updateCardAlpha(mAlbum.getModule(), item.getPureId(), holder.title);
            holder.title.setText(info.getTitle());
            holder.updateTime.setText(info.getUpdateTime());
            holder.from.setText(info.getFrom());
            final String detailUrl = info.getDetailUrl();
            // Same behaviour as the top block's listener, but for this row's item; replacing it on
            // every call keeps recycled rows from opening the wrong item.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.getImagList() != null) {
                        // 有图文，打开图文模式
                        AtActivityManager.openCardPoolBrowser(mContext, detailUrl, true, false, item.getTitle());
                    } else {
                        // 标准模式
                        AtActivityManager.openCardPoolBrowser(mContext, detailUrl, false, true);
                    }

                    // 标记卡片为已读卡片
                    CardUtils.markCardRead(mAlbum.getModule(), item.getPureId());

                    if (mOnCardItemClickListener != null && CardUtils.isListNewsType(mAlbum.getModule())) {
                        mOnCardItemClickListener.onCardItemClickListener(TopNewsCardHolder.this);
                    }
                }
            });
            return convertView;
        }

    }

}
