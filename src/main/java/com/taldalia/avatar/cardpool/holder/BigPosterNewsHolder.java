/*
 * News card with a large poster, the headline in mIntro, and the update time and source. The time
 * and source come from the item's data string, parsed by Gson into NewsDataInfo. A tap opens the
 * item in the card pool browser and marks it read. For list-news modules it also reports the tap
 * to the card item listener. The poster height is computed once per class and shared by all
 * instances.
 */
package com.taldalia.avatar.cardpool.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.model.NewsDataInfo;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.ui.NetworkImageView;

public class BigPosterNewsHolder extends BaseCardHolder {

	private NetworkImageView mPoster;
	private TextView mFrom;
	private TextView mUpdateTime;

	private static int mNeedH;

	public BigPosterNewsHolder(ViewGroup parent) {
		super(CardUtils.inflateCardLayout(parent, R.layout.bigpostor_news_card,
				R.layout.bigpostor_news_card_white));
		mContext = parent.getContext();
		mRootView = itemView;
		init();
	}

	private void init() {
		mPoster = (NetworkImageView) mRootView.findViewById(R.id.bigPoster);
		mUpdateTime = (TextView) mRootView.findViewById(R.id.update_time);
		mFrom = (TextView) mRootView.findViewById(R.id.from);
		ViewGroup.LayoutParams layoutParams = mPoster.getLayoutParams();

		if (mNeedH == 0)
			mNeedH = CardUtils.computeCardImageHeight(mContext, 20);

		layoutParams.height = mNeedH;
		mPoster.setLayoutParams(layoutParams);
	}

	@Override
	public void bindView(Album album) {
		super.bindView(album);
		final AtItem item = (AtItem) album.getItems().get(0);
		// Parsed on every bind; the click listener below keeps this instance to choose how the
		// browser opens.
		final NewsDataInfo newsInfo = new Gson().fromJson(item.getData(), NewsDataInfo.class);

		// Keyed by module and item id, the same pair markCardRead uses on click, so a card read
		// earlier is styled accordingly when bound again.
		CardUtils.updateCardAlpha(album.getModule(), item.getPureId(), mIntro);
		mIntro.setText(item.getTitle());
		mIntro.setVisibility(View.VISIBLE);
		mUpdateTime.setText(newsInfo.getUpdateTime());
		mFrom.setText(newsInfo.getFrom());

		CardUtils.loadCardImage(item.getPoster(), item.getCommpressedPoster(), mPoster);
		mPoster.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// An image list in the news data selects one set of browser flags plus the title;
				// without one, the other flags are used and no title is passed.
				if (newsInfo.getImagList() != null) {
					AtActivityManager.openCardPoolBrowser(mContext, item.getSource(), true,
							false, item.getTitle());
				} else {
					AtActivityManager.openCardPoolBrowser(mContext, item.getSource(), false, true);
				}
				// Uses mAlbum's module rather than the captured album, so it relies on the holder
				// not being rebound before the tap.
				CardUtils.markCardRead(mAlbum.getModule(), item.getPureId());
				// The listener is notified only when set and only for modules
				// CardUtils.isListNewsType accepts; the holder itself is passed so the receiver
				// can find its position.
				if (mOnCardItemClickListener != null
						&& CardUtils.isListNewsType(mAlbum.getModule())) {
					mOnCardItemClickListener.onCardItemClickListener(BigPosterNewsHolder.this);
				}
			}
		});
	}
}
