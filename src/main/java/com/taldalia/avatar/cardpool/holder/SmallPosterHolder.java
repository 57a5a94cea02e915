/*
 * Album card that shows the album title in mIntro and up to three items, each with a small poster
 * and a title. bindView fills the slots in item order. Poster slots with no item are made
 * invisible, keeping their space in the layout, and their titles are blanked. A poster opens its
 * item's source in the card pool browser, and gets no click action when the source is null.
 */
package com.taldalia.avatar.cardpool.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.ui.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class SmallPosterHolder extends BaseCardHolder {

	/**
	 * Filled once in init in slot order 1, 2, 3, so both lists always hold three views.
	 */
	private List<NetworkImageView> mSmallPosterList = new ArrayList<NetworkImageView>();
	private List<TextView> mTitleList = new ArrayList<TextView>();

	public SmallPosterHolder(ViewGroup parent) {
		super(CardUtils.inflateCardLayout(parent, R.layout.at_smallposter_card,
				R.layout.at_smallposter_card_white));

		mContext = parent.getContext();
		mRootView = itemView;
		init();
	}

	private void init() {
		mSmallPosterList
				.add((NetworkImageView) mRootView.findViewById(R.id.smallPoster1));
		mSmallPosterList
				.add((NetworkImageView) mRootView.findViewById(R.id.smallPoster2));
		mSmallPosterList
				.add((NetworkImageView) mRootView.findViewById(R.id.smallPoster3));
		mTitleList.add((TextView) mRootView.findViewById(R.id.title1));
		mTitleList.add((TextView) mRootView.findViewById(R.id.title2));
		mTitleList.add((TextView) mRootView.findViewById(R.id.title3));
		// Set visible once here, since every bind writes the album title into it.
		mIntro.setVisibility(View.VISIBLE);
	}

	@Override
	public void bindView(Album album) {
		super.bindView(album);

		mIntro.setText(album.getTitle());

		List<AtItem> items = album.getItems();
		setSmallPosterList(items);
		setTitleList(items);
	}

	private void setSmallPosterList(List<AtItem> items) {
		// Binds at most three items and ignores extras. Slots past the item count are hidden
		// here.
		for (int i = 0; i < items.size() && i < mSmallPosterList.size(); i++) {
			final AtItem item = items.get(i);
			final NetworkImageView posterView = mSmallPosterList.get(i);
			// Made visible again because an earlier bind with fewer items may have hidden this
			// slot.
			posterView.setVisibility(View.VISIBLE);
			CardUtils.loadCardImage(item.getPoster(),
					item.getCommpressedPoster(), posterView);

			// A null source clears the listener, so a recycled slot cannot open the previous
			// item's url.
			if (item.getSource() != null) {
				posterView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						AtActivityManager.openCardPoolBrowser(mContext, item.getSource(), false, true);
					}
				});
			} else {
				posterView.setOnClickListener(null);
			}
		}
		// Starts at the item count: with 1 item, slots 2 and 3 are hidden; with 3 or more items
		// this loop does not run.
		for (int i = items.size(); i < mSmallPosterList.size(); i++) {
			mSmallPosterList.get(i).setVisibility(View.INVISIBLE);
		}
	}
	
	private void setTitleList(List<AtItem> items) {
		for (int i = 0; i < items.size() && i < mTitleList.size(); i++) {
			final AtItem item = items.get(i);
			TextView tv = mTitleList.get(i);
			tv.setText(item.getTitle());
		}
		// Unused titles are emptied rather than hidden; with 2 items, only the third title is set
		// to "".
		for (int i = items.size(); i < mTitleList.size(); i++) {
			mTitleList.get(i).setText("");
		}
	}
}
