/*
 * Grid cell view that inflates an icon layout and shows one IconSelItemData's icon with a
 * selection marker. setData must run before resetIcon, getData or the selection methods, because
 * they all use the stored data. Selection changes are written back into mSelected on that shared
 * data object, which keeps the data and the marker in step.
 */
package com.taldalia.avatarlauncher.multiapp.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldalia.avatarlauncher.R;

/**
 * 图标view.
 */
public class IconItem extends RelativeLayout {

    private Context mContext;
    private ImageView mAppIcon;
    private ImageView mSelIcon;
    private IconSelItemData mItemData;

    public IconItem(Context context) {
        this(context, null);
    }

    public IconItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // The layout is inflated into this view itself, so AppIcon and SelIcon are found among its
        // own children.
        inflate(context, R.layout.view_change_app_icon, this);

        mAppIcon = findViewById(R.id.AppIcon);
        mSelIcon = findViewById(R.id.SelIcon);
    }

    public void setData(IconSelItemData data) {
        mItemData = data;
        mAppIcon.setImageDrawable(data.getIconDrawable(mContext));
        mSelIcon.setVisibility(data.mSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the image from the current data, so a changed icon source shows up without calling
     * setData again.
     */
    public void resetIcon(){
        mAppIcon.setImageDrawable(mItemData.getIconDrawable(mContext));
    }

    public IconSelItemData getData() {
        return mItemData;
    }

    /**
     * The flag is stored in the data object, so anyone else holding the same IconSelItemData sees
     * the change.
     */
    public void setSelect(boolean selected) {
        mItemData.mSelected = selected;
        mSelIcon.setVisibility(mItemData.mSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Flips the stored flag and shows or hides the marker to match, e.g. selected becomes
     * unselected and the marker goes away.
     */
    public void changeSelect() {
        mItemData.mSelected = !mItemData.mSelected;
        mSelIcon.setVisibility(mItemData.mSelected ? View.VISIBLE : View.GONE);
    }
}
