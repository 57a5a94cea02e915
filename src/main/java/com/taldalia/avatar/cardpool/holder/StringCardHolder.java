/*
 * Text card that shows the first item's title, formatted by AppUtils.formatText. Tapping the text
 * opens the item's source in the card pool browser. The favorite, share and more buttons are
 * hidden at construction, yet bindView still attaches favorite and share actions to them.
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

import base.utils.AppUtils;

public class StringCardHolder extends BaseCardHolder {

	private TextView mString;

	public StringCardHolder(ViewGroup parent) {
		super(CardUtils.inflateCardLayout(parent, R.layout.at_string_card,
				R.layout.at_string_card_white));
		mContext = parent.getContext();
		mRootView = itemView;
		init();
	}

	private void init() {
		mString = (TextView) mRootView.findViewById(R.id.string);
		// Hidden with GONE, so the favorite and share listeners set in bindView cannot be reached
		// by a tap while the buttons stay hidden.
		mFavorite.setVisibility(View.GONE);
		mShare.setVisibility(View.GONE);
		mMore.setVisibility(View.GONE);
	}

	@Override
	public void bindView(Album album) {
		super.bindView(album);

		// Only the first item of the album is used.
		final AtItem item = (AtItem) album.getItems().get(0);
		mString.setText(AppUtils.formatText(item.getTitle()));

		mString.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AtActivityManager.openCardPoolBrowser(mContext,
						item.getSource(), false, true);
			}
		});

		mFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AtActivityManager.startAction(mContext, R.string.at_action_fav,
						item, null);
			}
		});

		mShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Changes the bound item itself: its type becomes "web" and its description empty
				// before the share action starts, and these changes remain on the item afterwards.
				item.setType("web");
				item.setDesc("");
				AtActivityManager.startAction(mContext,
						R.string.at_action_share, item, null);
			}
		});
	}
}
