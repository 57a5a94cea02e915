package com.taldalia.avatar.cardpool.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.adapter.BannerListener;
import com.taldalia.avatar.cardpool.fragment.CardPoolFragment;
import com.taldalia.avatar.cardpool.holder.BaseCardHolder;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The card list of the left page: header cards by type (-1 pull header, 0 life apps, 1 composite,
 * 2 title, 3 division, 4 favourite, 5 quick settings, 6 recent apps; shown in type order) above
 * the recommended cards, through the BannerListener that wraps the adapter it is given. Pulling
 * down at the top shows the pull header and calls the pull-to-refresh listener; scrolling shows
 * the to-top button past the first screen, and brings in a composite refresh that was put off
 * while its card was off screen.
 */
public class EnhanceRecyclerView extends RecyclerView {

	public interface PullToRefreshListener {
		void onRefreshing();
	}

	private static final int PULL_DISTANCE = 120;

	/** Header type to its view; the composite header also has a card layout. */
	private final TreeMap<Integer, View> mHeaders = new TreeMap<Integer, View>();
	private final TreeMap<Integer, Integer> mLayouts = new TreeMap<Integer, Integer>();
	private CardPoolFragment mFragment;
	private ToTopButton mToTopButton;
	private PullToRefreshListener mPullListener;
	private TextView mPullView;
	private float mDownY = -1;

	public EnhanceRecyclerView(Context context) {
		this(context, null);
	}

	public EnhanceRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
				if (mToTopButton != null) {
					if (first > 4) {
						mToTopButton.show();
					} else {
						mToTopButton.hide();
					}
				}
				if (mFragment != null && mFragment.isDelayGetComposite()
						&& mFragment.UpdateCompositeContentInShow()) {
					mFragment.setDelayGetComposite(false);
					mFragment.setLastCompositeUpdateTime(System.currentTimeMillis());
				}
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setAdapter(Adapter adapter) {
		super.setAdapter(new BannerListener(this, (Adapter<BaseCardHolder>) adapter));
	}

	public void setCardPoolFragment(CardPoolFragment fragment) {
		mFragment = fragment;
	}

	public void setToTopButton(ToTopButton button) {
		mToTopButton = button;
	}

	public boolean hastHeaderView(int headerType) {
		return mHeaders.containsKey(headerType);
	}

	public void addHeaderView(View view, int headerType) {
		mHeaders.put(headerType, view);
	}

	/** The pull header: a row that holds the refreshing text, no higher than it while it is hidden. */
	public void addPullHeaderView(int headerType) {
		if (mPullView == null) {
			mPullView = new TextView(getContext());
			mPullView.setText(R.string.cardpool_refreshing);
			mPullView.setGravity(android.view.Gravity.CENTER);
			mPullView.setMinHeight(PULL_DISTANCE);
			mPullView.setVisibility(View.GONE);
		}
		if (mPullView.getParent() == null) {
			FrameLayout row = new FrameLayout(getContext());
			row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			row.addView(mPullView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		mHeaders.put(headerType, (View) mPullView.getParent());
	}

	public void removeHeaderView(int headerType) {
		mHeaders.remove(headerType);
	}

	public View getHeaderViewByType(int headerType) {
		return mHeaders.get(headerType);
	}

	public void setHeaderViewByType(int headerType, View view) {
		mHeaders.put(headerType, view);
	}

	/** The header's position in the list, -1 when it has none. */
	public int getHeaderViewPos(int headerType) {
		return mHeaders.containsKey(headerType) ? mHeaders.headMap(headerType).size() : -1;
	}

	/** The card layout of a header (the composite card's), adding the header if it has none yet. */
	public void setHeaderViewLayout(int headerType, int layout) {
		mLayouts.put(headerType, layout);
		if (!mHeaders.containsKey(headerType)) {
			mHeaders.put(headerType, null);
		}
	}

	public int getHeaderCount() {
		return mHeaders.size();
	}

	public int getHeaderTypeAt(int position) {
		return new ArrayList<Integer>(mHeaders.keySet()).get(position);
	}

	public int getHeaderLayout(int headerType) {
		Integer layout = mLayouts.get(headerType);
		return layout != null ? layout : -1;
	}

	public View getPullView() {
		return mPullView;
	}

	public void setPullToRefreshListener(PullToRefreshListener listener) {
		mPullListener = listener;
	}

	public void setRefreshComplete() {
		if (mPullView != null && mPullView.getVisibility() == View.VISIBLE) {
			mPullView.setVisibility(View.GONE);
			((BannerListener) getAdapter()).notifyHeaderItemChange(-1);
		}
	}

	public void setLoadMoreComplete(boolean success) {
		if (!success) {
			((BannerListener) getAdapter()).resetLoadMore();
		}
	}

	/** Drops the holders kept for reuse, so that every card is built again. */
	public void clearAllViewHolder() {
		getRecycledViewPool().clear();
	}

	public void clearHeaderViewInfos() {
		mHeaders.clear();
		mLayouts.clear();
	}

	/** The list shows its first row from its top. */
	private boolean atTop() {
		View first = getChildAt(0);
		return first == null || (getChildAdapterPosition(first) == 0 && first.getTop() >= 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (mDownY >= 0 && e.getY() - mDownY > PULL_DISTANCE && atTop()
					&& mPullListener != null && mHeaders.containsKey(-1)) {
				mPullView.setVisibility(View.VISIBLE);
				((BannerListener) getAdapter()).notifyHeaderItemChange(-1);
				mPullListener.onRefreshing();
			}
			mDownY = -1;
		}
		return super.dispatchTouchEvent(e);
	}
}
