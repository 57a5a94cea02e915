/*
 * Shows AppDto search results as rows with a title, a network icon and a cloud badge, and routes a
 * row click by type. Type id 1 marks cloud entries: the badge is shown, and a click opens the
 * package name through the browser path of AtActivityManager. Any other type opens the app detail
 * screen instead.
 */
package com.taldalia.avatar.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.image.ImageCacheManager;
import base.utils.widget.ListDataAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.AtActivityManager;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AppDto;

public class AppSearchAdapter extends ListDataAdapter<AppDto> {

    public AppSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.search_app_item, null);
            holder.appName = (TextView) convertView
                    .findViewById(R.id.app_name);
            holder.appIcon = (NetworkImageView) convertView
                    .findViewById(R.id.icon_app);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.cloudIcon = (ImageView) convertView.findViewById(R.id.icon_cloud);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppDto app = items.get(position);

        holder.appName.setText(app.getTitle());
        // A null URL still goes through setImageUrl, so a recycled view drops its previous image
        // before the placeholder background is applied.
        if (app.getImgUrl() != null) {
            holder.appIcon.setImageUrl(app.getImgUrl(), ImageCacheManager.getInstance().getImageLoader(true));
        } else {
            holder.appIcon.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader(true));
            holder.appIcon.setBackgroundResource(R.drawable.at_poster_default_bg0);
        }

        // getTypeId is parsed as a decimal int. A null or non-numeric id throws
        // NumberFormatException while binding, and the id is parsed again at click time.
        if (Integer.parseInt(app.getTypeId()) == 1) {
            holder.cloudIcon.setVisibility(View.VISIBLE);
        } else {
            holder.cloudIcon.setVisibility(View.GONE);
        }

        // The listener captures this row's item, so a recycled view always acts on the app most
        // recently bound to it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Integer.parseInt(app.getTypeId()) == 1) {
                    AtActivityManager.openBrowserSouGou(context, app.getPackageName());
                } else {
                    AtActivityManager.openAppDetail(context, app.getPackageName());
                }
            }
        });


        return convertView;
    }

    /**
     * Filled once at inflation and stored in the view tag.
     */
    static class ViewHolder {
        TextView appName;
        NetworkImageView appIcon;
        LinearLayout itemLayout;
        ImageView cloudIcon;
    }
}
