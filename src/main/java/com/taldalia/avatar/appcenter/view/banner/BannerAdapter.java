/*
 * Feeds a scrolling gallery with banner images that seem to repeat forever. The count is reported
 * as Integer.MAX_VALUE, and each position is folded onto the banner list with a modulo, so any
 * list size works. A tap on an image passes the matching BannerData to the registered
 * BannerClickListener.
 */
package com.taldalia.avatar.appcenter.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import base.utils.image.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.appcenter.model.BannerData;

import java.util.ArrayList;

/**
 * Banner 画廊
 */
public class BannerAdapter extends BaseAdapter {

    private Context context;
    // 数据列表
    private ArrayList<BannerData> banners;

    private BannerClickListener listener;

    public BannerAdapter(final Context context) {
        this.context = context;
    }

    public void setBanners(final ArrayList<BannerData> banners) {
        this.banners = banners;
    }

    public void setOnBannerClickListener(final BannerClickListener l) {
        listener = l;
    }

    // 返回最大值，让Gallary达到无限循环的假象
    @Override
    public int getCount() {
        // The reported count is unrelated to banners.size(), so every read of the list must fold
        // the position with a modulo first.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkImageView imageView = null;

        // With no banners, each call returns a fresh blank image view with no image, tag or click
        // handler.
        if (null == banners || banners.size() == 0) {
            imageView = new NetworkImageView(context);
        } else {
            // With 3 banners, position 7 folds to 7 % 3 = 1, which is the second banner.
            if (convertView == null) {
                imageView = new NetworkImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (NetworkImageView) convertView;
            }
            // 无限滚动设置
            int realPos = (position % banners.size());

            imageView.setImageUrl(banners.get(realPos).mImgUrl, ImageCacheManager.getInstance().getImageLoader(false));

            // The tag holds the folded index, so the click handler can index banners directly. It
            // is reset on every bind because views are reused.
            imageView.setTag(position % banners.size());

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a listener the tap is ignored.
                    if (listener != null) {
                        int index = (Integer) v.getTag();

                        // 取真正的Index
                        BannerData data = banners.get(index);
                        listener.onBannerClick(data);
                    }
                }
            });
        }
        return imageView;
    }
}
