/*
 * Feeds a banner pager with one image view per news item. setItems rebuilds the view list from the
 * news list, loading each big thumbnail and wiring a click that opens the news URL in a browser or
 * shows a toast when offline. The pager then calls getCount, instantiateItem and destroyItem
 * against that pre-built list. Because getItemPosition returns POSITION_NONE, every page is
 * rebuilt after notifyDataSetChanged.
 */
package com.taldalia.avatar.cardpool;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import base.utils.NetworkUtils;
import base.utils.image.ImageCacheManager;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AtNews;
import com.taldalia.avatar.models.CategoryCard;
import com.taldalia.avatar.ui.NetworkImageView;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
	private Context mContext;

	/**
	 * views[i] shows newses[i]; setItems rebuilds both together, so they stay parallel.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	private ArrayList<AtNews> newses = new ArrayList<AtNews>();

	private CategoryCard mCard;

	public BannerPagerAdapter(Context context) {
		this.mContext = context;
	}

	public ArrayList<View> getViews() {
		return views;
	}

	public ArrayList<AtNews> getNews() {
		return newses;
	}

	public void setCard(CategoryCard card) {
		this.mCard = card;
	}

	/**
	 * Keeps the caller's list by reference; a null or empty list clears every view, so getCount
	 * becomes 0.
	 */
	public void setItems(final ArrayList<AtNews> newsses) {
		views.clear();
		this.newses = newsses;
		if (newsses != null && newsses.size() > 0) {
			for (final AtNews news : newsses) {
				NetworkImageView iv = new NetworkImageView(mContext);
				iv.setDefaultImageResId(R.drawable.img_headline);
				// A null or empty thumbnail URL leaves the default headline image showing.
				if (!TextUtils.isEmpty(news.getThumbBig())) {
					iv.setImageUrl(news.getThumbBig(), ImageCacheManager.getInstance().getCachedImageLoader(true));
				}

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The network is checked at click time, not when the view is built.
							if (!NetworkUtils.isNetworkAvailable(mContext)) {
								Toast.makeText(mContext, R.string.error_network_timeout, Toast.LENGTH_SHORT).show();
							} else {
								AtActivityManager.openBrowser(mContext, news.getUrl(), "news");
							}
						} catch (Exception e) {
						}
					}
				});
				views.add(iv);
			}
		}
		notifyDataSetChanged();
	}

	public ArrayList<AtNews> getItems() {
		return newses;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that no current page is still valid, so after setItems it
		// destroys every page and instantiates the new views.
		return POSITION_NONE;
	}

	/**
	 * Returns null for any position at or past the end of the list, or when the list is null.
	 */
	public AtNews getItem(int position) {
		if (newses != null && position < newses.size())
			return newses.get(position);
		else
			return null;
	}

	@Override
	public int getCount() {
		// The count comes from views rather than newses, so the pager shows only pages that
		// setItems has built.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Reuses the view built for this position; a view that still has a parent is removed first,
	 * because addView throws for a view that is already attached. Returns null when there are no
	 * views.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView iv = null;
		if (views != null && views.size() > 0) {
			iv = (NetworkImageView) views.get(position);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (iv.getParent() != null)
				container.removeView(iv);
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		}
		return iv;
	}

	/**
	 * The view is removed from the container. instantiateItem detaches it before adding it again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
