/*
 * Binds App models into horizontal rows, each showing a name, an optional description and one of
 * three icon sources, and reports row taps through OnAppClickListener. The row count can be
 * capped: setLimitedData stores a cap that getCount applies, while setItems clears it. Views are
 * inflated once per row and their child views are kept in AppViewHolder through the view tag.
 * Because views are reused, getView resets visibility on every bind so a recycled row does not
 * keep the previous app's state. The keyword set by setKeyword fills a {word} token in an app's
 * description.
 */
package com.taldalia.avatar.search;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.BitmapUtils;
import base.utils.NetworkUtils;
import base.utils.image.ImageCacheManager;
import base.utils.widget.ListDataAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.App;

import java.util.ArrayList;

/**
 * AppList横向行适配器
 *
 */
public class AppListAdapter2 extends ListDataAdapter<App> {
    /**
     * Search term put in place of the {word} token in web-app descriptions; when null, the plain
     * description path is used instead.
     */
    private String keyword;
    /**
     * Row cap; 0 means no cap.
     */
    private int maxCount;
    private OnAppClickListener listener;

    public AppListAdapter2(Context context) {
        super(context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        // With maxCount 3, a list of 5 items reports 3 rows and a list of 2 reports 2; a cap of 0
        // reports all items.
        return (maxCount == 0) ? super.getCount() : Math.min(maxCount,
                super.getCount());
    }

    @Override
    public void setItems(ArrayList<App> items) {
        // Clears any cap left by an earlier setLimitedData call so the full list is shown.
        maxCount = 0;
        super.setItems(items);
    }

    /**
     * Shows at most maxCount of the given items; passing 0 behaves like setItems.
     */
    public void setLimitedData(ArrayList<App> items, int maxCount) {
        this.maxCount = maxCount;
        super.setItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.at_app_hor_row, null);
            holder = new AppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        // Positions come from getCount, so with a cap only the first maxCount items are ever
        // bound.
        final App app = items.get(position);

        // INVISIBLE rather than GONE keeps the space the name takes up in the row.
        if (app.name == null) {
            holder.nameText.setVisibility(View.INVISIBLE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(app.name);
        }
        holder.descText.setVisibility(View.GONE);
        if (app.localapp) {
            holder.descText.setVisibility(View.GONE);
        } else if (keyword != null) {
            holder.descText.setVisibility(View.GONE);
            if (NetworkUtils.isEmpty(app.desc)) {
                NetworkUtils.setStyledText(context, holder.descText, new String[] {},
                        new int[] {}, null);
            } else {
                // The description is split around the first {word} token into three parts with the
                // keyword in the middle: "find {word} apps" becomes "find ", keyword, " apps". A
                // token at index 0 gives an empty first part, and a description without the token
                // gets empty styled text.
                String ketTag = "{word}";
                int idx = app.desc.indexOf(ketTag);
                if (idx >= 0) {
                    String text[] = new String[] {
                            (idx == 0) ? "" : app.desc.substring(0, idx),
                            keyword,
                            app.desc.substring(idx + ketTag.length()) };
                    NetworkUtils.setStyledText(context, holder.descText, text,
                            new int[] {}, null);
                } else {
                    NetworkUtils.setStyledText(context, holder.descText, new String[] {},
                            new int[] {}, null);
                }
            }
        } else {
            holder.descText.setVisibility(View.GONE);
            // For web apps shown outside a search, the description is prefixed with the at_webapp
            // string and a space.
            if (!NetworkUtils.isEmpty(app.desc))
                holder.descText.setText(String.format("%s %s",
                        context.getString(R.string.at_webapp), app.desc));
        }

        // Both icon views are hidden first so only the matching branch below shows one; an app
        // that matches no branch shows no icon.
        holder.iconImage.setVisibility(View.GONE);
        holder.appIcon.setVisibility(View.GONE);
        // Local apps take their icon from appInfo. Web apps with an icon URL load it through the
        // cached image loader over a placeholder background and show the cloud badge. Otherwise, a
        // bundled resource id above 0 is decoded and rounded with a corner value of 8.
        if (app.localapp) {
            holder.cloudIcon.setVisibility(View.GONE);
            if (app.appInfo != null) {
                holder.appIcon.setVisibility(View.VISIBLE);
                holder.appIcon
                        .setImageDrawable(app.appInfo.getAppIcon(context));
            }
        } else if (!TextUtils.isEmpty(app.icon)) {
            holder.cloudIcon.setVisibility(View.VISIBLE);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.iconImage.setBackgroundResource(R.drawable.search_web_default);
            holder.iconImage.setImageUrl(app.icon, ImageCacheManager
                    .getInstance().getCachedImageLoader(false));
        } else if (app.iconResId > 0) {
            holder.appIcon.setVisibility(View.VISIBLE);
            holder.appIcon.setImageBitmap(BitmapUtils.getRoundedBitmap(
                    BitmapFactory.decodeResource(context.getResources(),
                            app.iconResId), 8.0F));
        }

        // A new listener is set on every bind so a recycled view reports the app it now shows; the
        // listener field is read at tap time, so a listener set after binding still receives taps.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAppClick(app);
                }
            }
        });

        return convertView;
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public interface OnAppClickListener {
        public void onAppClick(App app);
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    static class AppViewHolder {
        FrameLayout iconLayout;
        LinearLayout nameLayout;
        NetworkImageView iconImage;
        ImageView appIcon, cloudIcon;
        TextView nameText, descText;
        FrameLayout frame;

        public AppViewHolder(View view) {
            iconLayout = (FrameLayout) view.findViewById(R.id.iconLayout);
            iconImage = (NetworkImageView) view.findViewById(R.id.iconIv);
            appIcon = (ImageView) view.findViewById(R.id.appIconIv);
            cloudIcon = (ImageView) view.findViewById(R.id.icon_cloud);
            nameText = (TextView) view.findViewById(R.id.nameTv);
            nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
            descText = (TextView) view.findViewById(R.id.descTv);
        }
    }

}
