/*
 * Binds MusicDto search results into rows with title text, a second line from getTitle and a cover
 * image loaded over the network, and opens the song's source in the browser when a row is tapped.
 * Like the other search adapters, it can cap the row count: setLimitedData stores a cap that
 * getCount applies, and setItems clears it. Row views are inflated once and their children kept in
 * MusicViewHolder through the view tag.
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
import com.taldalia.avatar.models.MusicDto;

import java.util.ArrayList;

public class MusicListAdapter extends ListDataAdapter<MusicDto> {
	private String keyword;
    /**
     * Row cap; 0 shows every item.
     */
    private int maxCount;
    public MusicListAdapter(Context context) {
        super(context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        // A cap of 2 over 5 items gives 2 rows; a cap larger than the list gives the list size.
        return (maxCount == 0) ? super.getCount() : Math.min(maxCount,
                super.getCount());
    }

    @Override
    public void setItems(ArrayList<MusicDto> items) {
        // Resets the cap so a list set after setLimitedData is shown in full.
        maxCount = 0;
        super.setItems(items);
    }

    public void setLimitedData(ArrayList<MusicDto> items, int maxCount) {
        this.maxCount = maxCount;
        super.setItems(items);
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs at error level on every bind.
		Log.e("SearchDetail", "music position ====== " + position);
		MusicViewHolder holder = null;
		if (convertView == null) {
			holder = new MusicViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_music_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.music_title);
			holder.singerText = (TextView) convertView.findViewById(R.id.singer_name);
			holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.music_icon);
			holder.musicLayout = (LinearLayout) convertView.findViewById(R.id.search_music_layout);
			convertView.setTag(holder);
		} else {
			holder = (MusicViewHolder) convertView.getTag();
		}
		final MusicDto music = items.get(position);
		holder.titleText.setText(music.getMusicName());
		holder.singerText.setText(music.getTitle());
		// The song cover takes priority over the album cover, and a null or empty URL counts as
		// missing; with neither, the default audio drawable is set as the background.
		if (music.getSongCover() != null && !music.getSongCover().isEmpty()) {
			holder.coverImage.setImageUrl(music.getSongCover(), 
					ImageCacheManager.getInstance().getImageLoader(true));
		}else if(music.getAlbumCover() != null && !music.getAlbumCover().isEmpty()){
			holder.coverImage.setImageUrl(music.getAlbumCover(), 
					ImageCacheManager.getInstance().getImageLoader(true));
		}else{
			holder.coverImage.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader(true));
			holder.coverImage.setBackgroundResource(R.drawable.img_audio_default);
		}
		// The click listener is replaced on every bind so a recycled row opens the song it now
		// shows.
		holder.musicLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AtActivityManager.openBrowserSouGou(context,  music.getSongSource());
			}
		});
		return convertView;
	}

	static class MusicViewHolder {
		public TextView titleText;
        public TextView singerText;
        public NetworkImageView coverImage;
        LinearLayout musicLayout;
	}
}
