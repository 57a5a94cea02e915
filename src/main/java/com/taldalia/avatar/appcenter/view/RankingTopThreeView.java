/*
 * Builds one card of the top-three ranking: app name, size number, crown image and network icon.
 * `setCrown` sets the rank badge separately from the app data. `setData` fills the texts and icon
 * and makes a tap open the detail page for that package.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import base.utils.image.ImageCacheManager;

public class RankingTopThreeView extends LinearLayout  {

    private TextView titleView;
    private TextView sizeView;
    private ImageView crownIcon;
    private NetworkImageView appIcon;
    private Context context;

    public RankingTopThreeView(Context context) {
        super(context);
        initView(context);
    }

    public RankingTopThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RankingTopThreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_ranking_topthree, this);
        titleView = (TextView) findViewById(R.id.tv_ranking_title);
        sizeView = (TextView) findViewById(R.id.tv_ranking_size);
        crownIcon = (ImageView) findViewById(R.id.iv_icon_crown);
        appIcon = (NetworkImageView) findViewById(R.id.iv_icon_ranking_app);
        // Set once here, so every later `setImageUrl` shows this icon while loading.
        appIcon.setDefaultImageResId(R.drawable.default_icon);
    }

    public void setCrown(int res) {
        crownIcon.setImageResource(res);
    }

    public void setData(final AppData appData) {
        titleView.setText(appData.mApkName);
        // Keeps only the text before the first space, so "12.5 MB" shows as "12.5". A size with no
        // space is shown whole.
        String[] sizeStr = appData.mNetInfo.mApkSize.split(" ");
        sizeView.setText(sizeStr[0]);
        appIcon.setImageUrl(appData.mNetInfo.mAppIconUrl, ImageCacheManager.getInstance().getImageLoader(true));
        // Each call replaces the listener, and the captured `appData` means a tap opens the most
        // recently bound app.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity2.startAppDetailPage(context, appData.mPackageName);
            }
        });
    }
}
