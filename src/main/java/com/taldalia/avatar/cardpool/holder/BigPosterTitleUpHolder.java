/*
 * Card that shows the first item's poster at a shared computed height, with the item's title in
 * mIntro and the more button hidden. A tap opens the item's source in the card pool browser with
 * its title. The browser flags are always the same, whatever the item's data holds.
 */
package com.taldalia.avatar.cardpool.holder;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.model.NewsDataInfo;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.ui.NetworkImageView;

public class BigPosterTitleUpHolder extends BaseCardHolder {
	
	private NetworkImageView mPoster;
	
	/**
	 * A static separate from the other holders' fields of the same name, computed by the first
	 * instance of this class and then reused; 0 means not yet computed.
	 */
	private static int mNeedH;

	public BigPosterTitleUpHolder(ViewGroup parent) {
		super(CardUtils.inflateCardLayout(parent, R.layout.bigposter_title_up_card, R.layout.bigposter_title_up_card_white));
		mContext = parent.getContext();
		mRootView = itemView;
		init();
	}
	
	private void init() {
		mPoster = (NetworkImageView) mRootView.findViewById(R.id.bigPoster);
		ViewGroup.LayoutParams layoutParams = mPoster.getLayoutParams();

		if (mNeedH == 0)
			mNeedH = CardUtils.computeCardImageHeight(mContext, 20);

		layoutParams.height = mNeedH;
		mPoster.setLayoutParams(layoutParams);	
		mMore.setVisibility(View.GONE);
	}

	@Override
	public void bindView(final Album album) {
		super.bindView(album);
		final AtItem item = (AtItem) album.getItems().get(0);
		final NewsDataInfo newsInfo = new Gson().fromJson(item.getData(),
				NewsDataInfo.class);

		CardUtils.loadCardImage(item.getPoster(),
				item.getCommpressedPoster(), mPoster);
		mIntro.setText(item.getTitle());
		mIntro.setVisibility(View.VISIBLE);
		// The listener is replaced on every bind, so a recycled holder opens the newly bound item.
		mPoster.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AtActivityManager.openCardPoolBrowser(mContext, item.getSource(), true, false, item.getTitle());
			}
		});
	}
}
