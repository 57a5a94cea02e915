/*
 * Renders AtNews items with a network thumbnail, a formatted title, a shortened description and a
 * post time. The post time string is parsed as yyyy-MM-dd HH:mm in the default time zone. It is
 * then converted to seconds and formatted by DateUtils.formatTimestamp. Rows are recycled through
 * a holder stored in the view tag.
 */
package com.taldalia.avatar.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.utils.AppUtils;
import base.utils.DateUtils;
import base.utils.StringUtils;
import base.utils.image.ImageCacheManager;
import base.utils.widget.ListDataAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AtNews;

import java.text.SimpleDateFormat;

public class NewsAdapter extends ListDataAdapter<AtNews> {

    private static final int MAX_DESCRIPTION_LENGTH = 30;

    public NewsAdapter(Context context) {
        super(context);
    }

    /**
     * Text longer than 30 characters keeps its first 29 plus three dots, so a 40-character text
     * becomes 32 characters. Text of exactly 30 characters is kept as is, and a null description
     * throws.
     */
    private String truncate(String description) {
        if(description.length() > MAX_DESCRIPTION_LENGTH){
            return description.substring(0, MAX_DESCRIPTION_LENGTH - 1) + "...";
        }
        return description;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.at_news_item, null);
            holder = new NewsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        final AtNews news = (AtNews) getItems().get(position);

        // The placeholder is set on each bind, so a missing or failed URL shows it. A null URL
        // also clears any image left on a recycled view.
        holder.thumbnail.setDefaultImageResId(R.drawable.img_thumbnail);
        if (!StringUtils.isEmpty(news.getThumb())) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageUrl(news.getThumb(), ImageCacheManager.getInstance().getImageLoader(true));
        } else {
            holder.thumbnail.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader(true));
        }

        String title = AppUtils.formatText(news.getTitle());
        holder.titleText.setText(title);
        holder.subtitleText.setText(truncate(news.getDescription()));

        // Parsing uses the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A post time that is null or cannot be parsed falls back to the current time, because any
        // exception is swallowed.
        long date = System.currentTimeMillis();
        try {
            date = format.parse(news.getPostTime()).getTime();
        } catch (Exception e) {

        }
        // formatTimestamp takes seconds, so the milliseconds value is divided by 1000.
        long dateInSeconds = date / 1000;
        String dateString = DateUtils.formatTimestamp(dateInSeconds);
        holder.timeText.setText(dateString);

        return convertView;
    }

    static class NewsViewHolder {
        NetworkImageView thumbnail;
        TextView titleText;
        TextView subtitleText;
        TextView timeText;

        private void bindViews(View layout) {
            thumbnail = (NetworkImageView) layout.findViewById(R.id.imageView);
            titleText = (TextView) layout.findViewById(R.id.titleTv);
            subtitleText = (TextView) layout.findViewById(R.id.subtitleTv);
            timeText = (TextView) layout.findViewById(R.id.timeTv);
        }

        NewsViewHolder(View layout) {
            bindViews(layout);
        }
    }
}
