/*
 * Base RecyclerView holder for the card pool, sharing the intro text and the favorite, share and
 * more buttons, each looked up by id. It also provides the bindView overloads for an album, stock
 * data, no data, or a map of recent apps. Subclasses pick the overload they override. The album
 * and stock overloads wire the more button to dealMore, which routes by the bound album's module.
 * mContext and mRootView are not assigned here; the card holders assign fields of those names in
 * their constructors.
 */
package com.taldalia.avatar.cardpool.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.manager.CardpoolManager.OnCardItemClickListener;
import com.taldalia.avatar.cardpool.model.RecentAppInfo;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.BaiduStockData;

import java.util.LinkedHashMap;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	
	protected View mRootView;
	protected Context mContext;
	protected Album mAlbum;
	protected OnCardItemClickListener mOnCardItemClickListener;
	
	protected TextView mIntro;
	protected ImageView mFavorite;
	protected ImageView mShare;
	protected ImageView mMore;

	/**
	 * findViewById returns null for an id the inflated layout lacks, so any of these four views
	 * may be null; bindView checks mMore before using it.
	 */
	public BaseViewHolder(View view) {
		super(view);	
		mIntro = (TextView) view.findViewById(R.id.intro);
		mFavorite = (ImageView) view.findViewById(R.id.favorite);
		mShare = (ImageView) view.findViewById(R.id.share);
		mMore = (ImageView) view.findViewById(R.id.more);		
	}

	/**
	 * Stores the album so dealMore can read its module and url later, when the more button is
	 * tapped.
	 */
	public void bindView(Album album) {
		mAlbum = album;

		if (mMore != null) {
			mMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dealMore();
				}
			});
		}
	}

	/**
	 * mAlbum is not changed here, so a tap on more acts on whatever album was bound last, or on
	 * none.
	 */
	public void bindView(BaiduStockData stockData) {
		if (mMore != null) {
			mMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dealMore();
				}
			});
		}
	}
	
	public void bindView() {
		
	}

	public void bindView(LinkedHashMap<String, RecentAppInfo> appInfos) {
	}

	public View getRootView() {
		return mRootView;
	}

	public void setOnCardItemClickListener(OnCardItemClickListener onCardItemClickListener) {
		mOnCardItemClickListener = onCardItemClickListener;
	}

	/**
	 * Needs both mAlbum and mContext, and ignores the tap if either is null. Module "news" or
	 * "listnews" opens the news subject screen, and "comic" or "live" opens the album url in the
	 * card pool browser. Any other module does nothing.
	 */
	private void dealMore() {
		boolean dealed = false;
		if (mAlbum != null && mContext != null) {
			String model = mAlbum.getModule();
			if ("news".equals(model) || "listnews".equals(model)) {
				AtActivityManager.newsSubject(mContext);
				dealed = true;
			} else if ("comic".equals(model) || "live".equals(model)) {
				AtActivityManager.openCardPoolBrowser(mContext, mAlbum.getUrl(), false, true);
				dealed = true;
			}
		}
	}
}
