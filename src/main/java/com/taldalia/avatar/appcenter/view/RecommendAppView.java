/*
 * Shows one recommended app as an icon, a name, an action button and an optional award tag. init
 * inflates the layout, gives the icon a default image and enlarges the button's touch area.
 * setData then fills the views from an AppData and sets a click on the icon that opens the app's
 * detail page by package name.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.common.download.d.BaseModel;
import base.utils.image.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.StartActivity2;

/**
 * Recommended-app tile. The same view can be bound again through setData.
 */
public class RecommendAppView extends LinearLayout {

	private Context context;

	private NetworkImageView iconImage;
	private TextView nameView;
	private AppActionSmallBtn actionButton;
	private ImageView awardIcon;

	public RecommendAppView(Context context) {
		super(context);
		init(context);
	}

	public RecommendAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecommendAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		inflate(this.context, R.layout.view_search_recommend_app, this);
		
        iconImage = (NetworkImageView) findViewById(R.id.icon_search_recommend_app);
        nameView  = (TextView) findViewById(R.id.tv_search_recommend_name);
		actionButton = (AppActionSmallBtn) findViewById(R.id.btn_search_recommend);
		awardIcon = (ImageView) findViewById(R.id.icon_search_recommend_app_award);

		actionButton.refresh();
        // The default icon is shown until the network image loads.
        iconImage.setDefaultImageResId(R.drawable.default_icon);

        // The action button's touch area grows by the click-area dimen on all four sides.
        AppActionBtn.expandTouchArea(actionButton,
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area),
                getResources().getDimensionPixelOffset(R.dimen.actionBtn_click_area));
	}
	
	/**
	 * data must be an AppData, or the cast throws ClassCastException. Each call replaces the text,
	 * image, button data, tag and icon click.
	 */
	public void setData(BaseModel data){
		
		final AppData appData = (AppData)data;
		
		nameView.setText(appData.mApkName);
		iconImage.setImageUrl(appData.mNetInfo.mAppIconUrl, ImageCacheManager.getInstance().getImageLoader(true));
		actionButton.setAppData(appData);
		appData.setView(actionButton);
        // Award types other than 1 and 2 hide the tag, so a reused view never keeps its earlier
        // app's tag.
        if (appData.mNetInfo.mAwardType == 1) {
            awardIcon.setImageResource(R.drawable.tag_youjiang_small);
            awardIcon.setVisibility(View.VISIBLE);
        } else if (appData.mNetInfo.mAwardType == 2) {
            awardIcon.setImageResource(R.drawable.tag_libao_small);
            awardIcon.setVisibility(View.VISIBLE);
        } else {
            awardIcon.setVisibility(View.GONE);
        }
        // The listener holds this call's appData, so a rebound view opens the app it now shows.
        iconImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StartActivity2.startAppDetailPage(getContext(), appData.mPackageName);
            }
        });

	}	

}
