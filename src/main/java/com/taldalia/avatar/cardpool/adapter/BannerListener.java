/*
 * Adapts a header-card list around an inner card adapter: positions below the list's header count
 * are headers, then come the inner cards offset by that count, then one footer when there are any
 * cards. A header's type and card layout are packed into its view type so onCreateViewHolder can
 * recover them, and a newly built composite card view is written back to the list so later lookups
 * find it. Header content is filled by the bind listener, while binding the footer starts loading
 * more.
 */
package com.taldalia.avatar.cardpool.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.taldalia.avatar.cardpool.holder.BaseCardHolder;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.cardpool.widget.BottomLineLayout;
import com.taldalia.avatar.cardpool.widget.EnhanceRecyclerView;

/**
 * The adapter that EnhanceRecyclerView shows: its header cards (by header type, in type order),
 * then the cards of the wrapped adapter, then a load-more footer. A header's holder comes from
 * the custom-holder listener (quick settings, recent apps), else from the header's card layout
 * (the composite card, through CardUtils), else it is the header view itself. Binding a header
 * goes to the custom-bind listener; binding the footer asks for more once per new card count.
 */
public class BannerListener extends RecyclerView.Adapter<BaseCardHolder> {

	public interface OnCustomBindViewHolderListener {
		void onCustomBindViewHolder(BaseCardHolder holder, int headerType);
	}

	public interface OnGetCustomViewHolderListener {
		BaseCardHolder onGetCustomViewHolder(ViewGroup parent, int viewType);
	}

	public interface OnStartLoadMoreListener {
		void startLoadMore();
	}

	/**
	 * View types from HEADER_BASE up are headers and FOOTER sits just below it; inner types must
	 * stay below HEADER_BASE and differ from FOOTER to reach the inner adapter.
	 */
	private static final int HEADER_BASE = 1 << 20;
	private static final int FOOTER = HEADER_BASE - 1;

	private final EnhanceRecyclerView mList;
	private final RecyclerView.Adapter<BaseCardHolder> mInner;
	private OnCustomBindViewHolderListener mBindListener;
	private OnGetCustomViewHolderListener mHolderListener;
	private OnStartLoadMoreListener mLoadMoreListener;
	/**
	 * Card count at which more was last asked for; -1 means not yet, or reset.
	 */
	private int mLoadMoreCount = -1;

	public BannerListener(EnhanceRecyclerView list, RecyclerView.Adapter<BaseCardHolder> inner) {
		mList = list;
		mInner = inner;
	}

	public void notifyHeaderItemChange(int headerType) {
		int pos = mList.getHeaderViewPos(headerType);
		if (pos >= 0) {
			notifyItemChanged(pos);
		}
	}

	public void setOnCustomBindViewHolderListener(OnCustomBindViewHolderListener listener) {
		mBindListener = listener;
	}

	public void removeOnCustomBindViewHolderListener() {
		mBindListener = null;
	}

	public void setonGetCustomViewHolderListener(OnGetCustomViewHolderListener listener) {
		mHolderListener = listener;
	}

	public void removeonGetCustomViewHolderListener() {
		mHolderListener = null;
	}

	public void addOnStartLoadMoreListener(OnStartLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void removeOnStartLoadMoreListener() {
		mLoadMoreListener = null;
	}

	/** A failed load asks again when the footer shows next. */
	public void resetLoadMore() {
		mLoadMoreCount = -1;
	}

	@Override
	public int getItemCount() {
		int cards = mInner.getItemCount();
		// Example: 3 headers and 10 cards give 14 items, with the footer at position 13; with no
		// cards there is no footer.
		return mList.getHeaderCount() + cards + (cards > 0 ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		int headers = mList.getHeaderCount();
		if (position < headers) {
			int type = mList.getHeaderTypeAt(position);
			// Packs type and layout, each plus one: type 1 with no layout (-1) gives HEADER_BASE +
			// 2000, and the pull header -1 with no layout gives HEADER_BASE itself; decoding holds
			// only while layout + 1 stays under 1000.
			return HEADER_BASE + (type + 1) * 1000 + mList.getHeaderLayout(type) + 1;
		}
		if (position - headers < mInner.getItemCount()) {
			return mInner.getItemViewType(position - headers);
		}
		return FOOTER;
	}

	@Override
	public BaseCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == FOOTER) {
			return new BaseCardHolder(new ProgressBar(parent.getContext()));
		}
		if (viewType < HEADER_BASE) {
			return mInner.onCreateViewHolder(parent, viewType);
		}
		int type = (viewType - HEADER_BASE) / 1000 - 1;
		int layout = (viewType - HEADER_BASE) % 1000 - 1;
		// The custom-holder listener goes first; a null holder falls through to the card layout,
		// then to the stored header view.
		BaseCardHolder holder = mHolderListener != null
				? mHolderListener.onGetCustomViewHolder(parent, type) : null;
		if (holder == null && layout >= 0) {
			holder = CardUtils.createCardHolder(parent, layout);
			if (holder != null) {
				// Stores the new card view so getHeaderViewByType returns it later.
				mList.setHeaderViewByType(type, holder.itemView);
			}
		}
		if (holder == null) {
			android.view.View view = mList.getHeaderViewByType(type);
			// A view can have only one parent, so a header view still attached elsewhere is
			// replaced by a new BottomLineLayout.
			if (view == null || view.getParent() != null) {
				view = new BottomLineLayout(parent.getContext());
			}
			holder = new BaseCardHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseCardHolder holder, int position) {
		int headers = mList.getHeaderCount();
		if (position < headers) {
			if (mBindListener != null) {
				mBindListener.onCustomBindViewHolder(holder, mList.getHeaderTypeAt(position));
			}
		} else if (position - headers < mInner.getItemCount()) {
			mInner.onBindViewHolder(holder, position - headers);
		} else if (mLoadMoreListener != null && mLoadMoreCount != mInner.getItemCount()) {
			mLoadMoreCount = mInner.getItemCount();
			mLoadMoreListener.startLoadMore();
		}
	}
}
