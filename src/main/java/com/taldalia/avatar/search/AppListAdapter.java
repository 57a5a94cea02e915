/*
 * Renders App items as rows with a name, an optional type badge, an icon and a trigger button
 * whose clicks go to one registered listener. Rows are recycled through a ViewHolder kept in the
 * view tag. For that reason getView first resets every visibility it may later set, then picks the
 * icon source. A local app uses its installed icon. Otherwise a remote URL is loaded through the
 * cached image loader, and failing that a bundled resource is drawn with rounded corners.
 */
package com.taldalia.avatar.search;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.BitmapUtils;
import base.utils.image.ImageCacheManager;
import base.utils.widget.ListDataAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.App;

public class AppListAdapter extends ListDataAdapter<App> {


    private OnAppClickListener onAppClickListener;

    public AppListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.at_app_row, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final App app = items.get(position);

        holder.typeIcon
                .setVisibility((app.showTypeIcon ? View.VISIBLE : View.GONE));
        // A null name hides the text with INVISIBLE, which keeps its layout space, rather than
        // GONE.
        if (app.name == null) {
            holder.nameText.setVisibility(View.INVISIBLE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(app.name);
        }
        // Both icon views are hidden before a source is chosen, so a recycled row never shows the
        // previous item's icon. If no source applies, the row shows no icon.
        holder.iconImage.setVisibility(View.GONE);
        holder.appIcon.setVisibility(View.GONE);
        // The button background is reset on every bind.
        holder.triggerButton.setBackgroundResource(R.drawable.bg_btn_shape);

        // A local app with null appInfo shows no icon at all. Remote apps prefer the icon URL over
        // iconResId, and iconResId counts only when it is positive.
        if (app.localapp) {
            if (app.appInfo != null) {
                holder.appIcon.setVisibility(View.VISIBLE);
                holder.appIcon.setImageDrawable(app.appInfo
                        .getAppIcon(context));
            }
        } else {
            if (!TextUtils.isEmpty(app.icon)) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage
                        .setImageUrl(
                                app.icon,
                                ImageCacheManager.getInstance()
                                        .getCachedImageLoader(false));
            } else if (app.iconResId > 0) {
                holder.appIcon.setVisibility(View.VISIBLE);
                // Decodes the resource on every bind and rounds its corners with a radius of 8.0.
                // No caching happens here.
                holder.appIcon.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), app.iconResId), 8.0f));
            }
        }

        // A new listener is made per bind and captures this row's app. The listener field is read
        // at click time, so a listener set after binding still receives clicks.
        holder.triggerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAppClickListener != null)
                    onAppClickListener.onAppClick(app);
            }
        });
        return convertView;
    }

    public void setOnAppClickListener(OnAppClickListener onAppClickListener) {
        this.onAppClickListener = onAppClickListener;
    }

    public static interface OnAppClickListener {
        void onAppClick(App app);
    }

    /**
     * Looks up the row's child views once per inflation, so recycled rows skip the findViewById
     * calls.
     */
    static class ViewHolder {
        FrameLayout iconLayout;
        NetworkImageView iconImage; // icon image
        ImageView appIcon; // app icon
        TextView nameText;
        ImageButton triggerButton;
        LinearLayout nameLayout;
        ImageView typeIcon;
        FrameLayout spareLayout;

        public ViewHolder(View layout) {

            iconLayout = (FrameLayout) layout.findViewById(R.id.iconLayout);
            iconImage = (NetworkImageView) layout.findViewById(R.id.iconIv);
            appIcon = (ImageView) layout.findViewById(R.id.appIconIv);
            nameText = (TextView) layout.findViewById(R.id.nameTv);
            triggerButton = (ImageButton) layout.findViewById(R.id.triggerBtn);

            nameLayout = (LinearLayout) layout.findViewById(R.id.nameLayout);

            typeIcon = (ImageView) layout.findViewById(R.id.typeIconIv);
        }
    }
}
