/*
 * Binds SSVideoDto search results into rows with a name, publish date and cover image, and opens
 * the video's source in the browser on tap. setLimitedData caps how many rows getCount reports,
 * and setItems removes the cap. Each inflated row keeps its child views in VideoViewHolder through
 * the view tag, so later binds only read the tag.
 */
package com.taldalia.avatar.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.image.ImageCacheManager;
import base.utils.widget.ListDataAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.SSVideoDto;

import java.util.ArrayList;

public class VideoListAdapter extends ListDataAdapter<SSVideoDto> {
	private String keyword;
    /**
     * Row cap; 0 means every item is shown.
     */
    private int maxCount;
    public VideoListAdapter(Context context) {
        super(context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        // A cap of 4 over 10 items reports 4 rows; over 3 items it reports 3.
        return (maxCount == 0) ? super.getCount() : Math.min(maxCount,
                super.getCount());
    }

    @Override
    public void setItems(ArrayList<SSVideoDto> items) {
        // Clears a cap left by an earlier setLimitedData call.
        maxCount = 0;
        super.setItems(items);
    }

    public void setLimitedData(ArrayList<SSVideoDto> items, int maxCount) {
        this.maxCount = maxCount;
        super.setItems(items);
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs each bound position at error level.
		Log.e("SearchDetail", "video position ====== " + position);
		VideoViewHolder holder = null;
		if (convertView == null) {
			holder = new VideoViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_video_item, null);
			// All six child views are looked up once, when the row is first inflated.
			holder.durationText = (TextView) convertView.findViewById(R.id.video_time);
			holder.titleText = (TextView) convertView.findViewById(R.id.video_name);
			holder.dateText = (TextView) convertView.findViewById(R.id.announce_time);
			holder.playCountText = (TextView) convertView.findViewById(R.id.play_numbers);
			holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.video_icon);
			holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.search_video_layout);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		final SSVideoDto video = items.get(position);
		holder.titleText.setText(video.getVideoName());
		holder.dateText.setText(video.getVideoPubDate());
		holder.titleText.setText(video.getVideoName());
		// A null or empty image URL falls back to the default video drawable as the background;
		// the URL is logged in both cases.
		if (video.getVideoImage() != null && !video.getVideoImage().isEmpty()) {
			Log.e("SearchDetail", "video.getImgUrl() 1 ====== " + video.getVideoImage());
			holder.coverImage.setImageUrl(video.getVideoImage(), 
					ImageCacheManager.getInstance().getImageLoader(true));
		} else {
			holder.coverImage.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader(true));
			holder.coverImage.setBackgroundResource(R.drawable.img_video_default);
			Log.e("SearchDetail", "video.getImgUrl() ====== " + video.getVideoImage());
		}
		// Rebinding replaces the listener so a recycled row opens the video it now shows.
		holder.videoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AtActivityManager.openBrowserSouGou(context,  video.getVideoSource());
			}
		});
		return convertView;
	}

	static class VideoViewHolder {
		public TextView durationText;
		public TextView titleText;
        public TextView dateText;
        public TextView playCountText;
        public NetworkImageView coverImage;
        LinearLayout videoLayout;
	}
}
