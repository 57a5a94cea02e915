/*
 * Card that shows one large poster from the first item of an album, for the "video" and "live"
 * modules. The constructor inflates one of two layouts through CardUtils and sets the poster to a
 * height shared by all instances. bindView loads the image, sets the title and a module-specific
 * icon and text size, and makes a tap open the player for video or the browser for live. The
 * caption under the title comes from the item's click count, which getClickInfo formats by module.
 */
package com.taldalia.avatar.cardpool.holder;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.models.Album;
import com.taldalia.avatar.models.AtItem;
import com.taldalia.avatar.ui.NetworkImageView;

public class BigPosterHolder extends BaseCardHolder {

	private NetworkImageView mPoster;
	private TextView mFrom;
	private TextView mclickNum;
	private ImageView mIcon;

	/**
	 * Shared by every instance of this class; 0 means not yet computed. The first holder built
	 * computes the height and later ones reuse it.
	 */
	private static int mNeedH;

	public BigPosterHolder(ViewGroup parent) {
		super(CardUtils.inflateCardLayout(parent, R.layout.bigpostor_card,
				R.layout.bigpostor_card_white));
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

		mFrom = (TextView) mRootView.findViewById(R.id.from);
		mclickNum = (TextView) mRootView.findViewById(R.id.click);
		mIcon = (ImageView) mRootView.findViewById(R.id.icon);
		mMore.setVisibility(View.GONE);
	}

	@Override
	public void bindView(final Album album) {
		super.bindView(album);
		// Only the first item of the album is shown.
		final AtItem item = (AtItem) album.getItems().get(0);
		CardUtils.loadCardImage(item.getPoster(), item.getCommpressedPoster(), mPoster, true);
		mPoster.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Tapping opens the video player for "video" and the browser for "live"; any other
				// module leaves the tap without effect.
				if (album.getModule().equals("video")) {
					AtActivityManager.openCardPoolVideoPlayer(mContext,
							item.getSource(), item.getTitle());
				} else if (album.getModule().equals("live")) {
					AtActivityManager.openCardPoolBrowser(mContext,
							item.getSource(), false, true, item.getTitle());
				}
			}
		});

		mFrom.setText(item.getTitle());
		// The same number is read as a count for live and as seconds for video; see getClickInfo.
		mclickNum.setText(getClickInfo(item.getClicks()));
		
		if (album.getModule().equals("video")) {
			mIcon.setImageResource(R.drawable.icon_video_play);
			mFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (album.getModule().equals("live")){
			mIcon.setImageResource(R.drawable.icon_video_live);
			mFrom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}		
	}

	/**
	 * Reads mAlbum, which super.bindView sets, so it must run after that call. For live, 25000
	 * becomes 25000 / 10000f = 2.5, followed by the live suffix string. For video, the number is
	 * treated as seconds: 3725 gives hour 1, other 125, minute 2, second 5, so "1:02:05", and 65
	 * gives "01:05" with no hour part. Any other module shows the plain number.
	 */
	private String getClickInfo(int num) {
		String clickData = "" ;
		if (mAlbum.getModule().equals("live")) {
			clickData = num / 10000f + mContext.getString(R.string.cardpool_live_suffix);
		} else if (mAlbum.getModule().equals("video")) {
			// video duration in seconds, shown as [h:]mm:ss
			int hour = num / (60 * 60);
			int other = num % (3600);
			int minute = other / 60;
			int second = other % 60;
			
			StringBuilder builder = new StringBuilder();
			if (hour != 0)
				builder.append(hour).append(":");
			
			if (minute < 10) {
				builder.append("0").append(minute);
			} else {
				builder.append(minute);
			}
			builder.append(":");
			if (second < 10) {
				builder.append("0").append(second);
			} else {
				builder.append(second);
			}
			clickData = builder.toString();
		} else {
			clickData = String.valueOf(num);
		}
		return clickData;
	}
}
