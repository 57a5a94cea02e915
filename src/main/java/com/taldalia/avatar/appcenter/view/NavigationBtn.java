/*
 * Builds a navigation card with a network icon, a name and an info line. Touch handling shows a
 * pressed mark and opens the card's sub-page on release. `setDefaultContent` sets placeholder
 * content only. `setData` stores the `SubPageData` that the release opens. The `pressed` flag
 * links a DOWN event to the UP event that follows it.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.models.LogL;
import base.utils.image.ImageCacheManager;

public class NavigationBtn extends RelativeLayout implements OnTouchListener {

    private Context context;

    private NetworkImageView iconView;

    private ImageView selectedMark;

    private TextView nameView;

    private TextView infoView;

    private SubPageData pageData;

    /**
     * Set on DOWN and cleared by UP and by any action other than MOVE.
     */
    private boolean pressed;

    public NavigationBtn(Context context) {
        super(context);
        initView(context);
    }

    public NavigationBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.view_btn_navigation, this);

        iconView = (NetworkImageView) findViewById(R.id.NavNetImage);
        selectedMark = (ImageView) findViewById(R.id.NavSelImg);
        nameView = (TextView) findViewById(R.id.NavName);
        infoView = (TextView) findViewById(R.id.NavInfo);

        this.setOnTouchListener(this);
    }

    /**
     * Leaves `pageData` untouched, so a card set up only this way does nothing when released.
     */
    public void setDefaultContent(int defIcon, String navName) {
        iconView.setDefaultImageResId(defIcon);
        nameView.setText(navName);
    }

    public void setData(SubPageData data) {
        pageData = data;

        // The placeholder comes from the page data itself, so each card can show its own image
        // while the network image loads.
        iconView.setDefaultImageResId(data.mCardImgDef);
        LogL.d("data.mCardImgUrl>>"+data.mCardImgUrl);
        iconView.setImageUrl(data.mCardImgUrl, ImageCacheManager.getInstance().getImageLoader(false));
        nameView.setText(data.mPageName);
        infoView.setText(data.mPageInfo);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogL.d("NavigationBtn >>"+event);
        // On DOWN the mark is shown immediately and the press is armed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            selectedMark.setVisibility(View.VISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            selectedMark.setVisibility(View.GONE);

            // Only an UP that follows a DOWN opens the page. MOVE keeps the pressed state, so
            // releasing after dragging off the card still opens it. Cancel and other actions reset
            // it.
            // Before the server's module arrives (only setDefaultContent called) there is no page
            // to open.
            if (pressed && pageData != null) {
                StartActivity2.startSubPage(context, pageData);
            }
            pressed = false;
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            selectedMark.setVisibility(View.GONE);
            pressed = false;
        }
        // Returning true consumes every event. The view's own `onTouchEvent` therefore never runs,
        // and any click listener set on this view would not fire.
        return true;
    }
}
