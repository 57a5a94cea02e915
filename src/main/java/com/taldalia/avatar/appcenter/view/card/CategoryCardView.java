/*
 * Shows one category card: a large network image, a title and up to six sub-page names in two rows
 * of three. setCardData rebinds every view, so a recycled card shows only the new data. The names
 * are placed by a greedy row fill that limits each row by its total character count.
 */
package com.taldalia.avatar.appcenter.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.utils.image.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.appcenter.model.SubPageData;

/**
 * 大图卡片
 */
public class CategoryCardView extends RelativeLayout {

	private SubPageData cardData;
	private Context context;

	private TextView[][] infoViews; // 列表控件，2行3列
	private TextView titleView; // 标题

	private NetworkImageView cardImage; // 卡片图片

	public CategoryCardView(Context context) {
		super(context);
		init(context);
	}

	public CategoryCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CategoryCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.view_category_card, this);
		cardImage = (NetworkImageView) findViewById(R.id.CateCardImg);
		titleView = (TextView) findViewById(R.id.CateCardTitle);

		infoViews = new TextView[2][3];
		infoViews[0][0] = (TextView) findViewById(R.id.CateCardInfo00);
		infoViews[0][1] = (TextView) findViewById(R.id.CateCardInfo01);
		infoViews[0][2] = (TextView) findViewById(R.id.CateCardInfo02);
		infoViews[1][0] = (TextView) findViewById(R.id.CateCardInfo10);
		infoViews[1][1] = (TextView) findViewById(R.id.CateCardInfo11);
		infoViews[1][2] = (TextView) findViewById(R.id.CateCardInfo12);
	}

	public SubPageData getCardData() {
		return cardData;
	}

	public void setCardData(SubPageData data) {

		cardData = data;

		// 设置大图
		cardImage.setDefaultImageResId(R.drawable.icon_image);
		// The default image is set before the URL so the card shows a placeholder until the image
		// loads.
		cardImage.setImageUrl(cardData.mCardImgUrl, ImageCacheManager.getInstance().getImageLoader(false));

		// 卡片标题写这里
		titleView.setText(cardData.mPageName);

		// 列表
		int i, j;
		// s counts the names in the current row, w counts the characters already used in it, and i
		// is the row index.
		int s = 0;
		int w = 0;

		// 先全部隐藏掉
		for (i = 0; i < 2; i++) {
			for (j = 0; j < 3; j++) {
				infoViews[i][j].setVisibility(View.GONE);
			}
		}
		i = 0;

		// 列表的第一个元素不显示
		boolean skip = true;

		for (MiniPageData md : cardData.mMiniDataList) {
			if (skip) {
				skip = false;
			} else {

				// 当前行至少有一项且放不下当前项，或当前行已满三项时，换行显示。
				if (((md.mPageName.length() + w) > 12 && s > 0) || s == 3) {
					s = 0;
					w = 0;
					++i;
				}

				if (i < 2) {
					infoViews[i][s].setText(md.mPageName);
					infoViews[i][s].setVisibility(View.VISIBLE);
					w += md.mPageName.length();
					++s;
				} else {
					// There is no third row, so any remaining names are dropped.
					break;
				}
			}
		}
	}
}
