/*
 * A selectable tile for one icon type, built from the changeapp_type_item layout. It holds a
 * NetworkImageView and a type id string, and shows selection through its background color. The
 * image can be set from a resource or a bitmap, or loaded from a URL through
 * ChangeAppPrefs.showIcon with a fallback image.
 */
package com.taldalia.avatarlauncher.changeapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taldalia.avatar.ui.NetworkImageView;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.changeapp.settings.ChangeAppPrefs;

public class TypeItemView extends FrameLayout {
    private NetworkImageView image;
    /**
     * Only stored and returned here, so callers can tell which type a tile stands for.
     */
    private String typeId;

    public TypeItemView(Context context) {
        this(context, null);
    }

    public TypeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.changeapp_type_item, this);
        image = (NetworkImageView) findViewById(R.id.type_item_img);
    }

    public void setImageSrc(int resId) {
        image.setImageResource(resId);
    }

    /**
     * Loading and the fallback to defaultImage are left to ChangeAppPrefs.showIcon.
     */
    public void loadImage(String url, int defaultImage) {
        ChangeAppPrefs.showIcon(url, image, defaultImage);
    }

    public void setImageSrc(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public NetworkImageView getImage() {
        return this.image;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * A selected tile gets the fixed color "#cecece"; an unselected one gets 0, which is fully
     * transparent.
     */
    public void setSelect(boolean isClicked) {
        if (isClicked) {
            setBackgroundColor(Color.parseColor("#cecece"));
        } else {
            setBackgroundColor(0);
        }
    }

}
