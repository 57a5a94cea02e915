/*
 * A section header row with an optional icon, a title, an action button built from text and/or an
 * icon, and a "more" block, with a divider between the last two. The layout is inflated into this
 * frame in the constructor, so every child reference is ready before any setter runs. Setters that
 * change the visibility of the action or more block call updateDivider afterwards. This keeps the
 * divider visible only while both blocks are shown.
 */
package com.taldalia.avatar.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class SearchTitleLayout extends FrameLayout {
    ImageView icon;
    TextView title;
    LinearLayout blockMoreLayout;
    LinearLayout actionLayout;
    ImageView actionIcon;
    ImageView moreIcon;
    TextView actionText;
    TextView moreText;
    View divider;

    private void initViews() {
        this.icon = (ImageView) findViewById(R.id.iconIv);
        this.title = (TextView) findViewById(R.id.titleTv);
        this.actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
        this.actionIcon = (ImageView) findViewById(R.id.actionIv);
        this.actionText = (TextView) findViewById(R.id.actionTv);
        this.divider = findViewById(R.id.divider);
        this.moreText = (TextView) findViewById(R.id.moreTv);
        this.moreIcon = (ImageView) findViewById(R.id.moreIv);
        this.blockMoreLayout = (LinearLayout) findViewById(R.id.blockMoreLayout);
    }

    public SearchTitleLayout(Context context) {
        super(context);
        initLayout();
    }

    public SearchTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SearchTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        // Passing this as the root attaches the inflated views to this frame, so initViews can
        // find them straight away.
        inflate(getContext(), R.layout.at_search_title, this);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setTitle(String titleString) {
        // Null or empty text leaves the previous title in place.
        if (!TextUtils.isEmpty(titleString)) {
            this.title.setText(titleString);
        }
    }

    /**
     * Same as setTitle but also recolours the title; the colour stays for later setTitle calls.
     */
    public void setTitles(String titleString) {
        if (!TextUtils.isEmpty(titleString)) {
            this.title.setText(titleString);
            this.title.setTextColor(getResources().getColor(R.color.search_subject_title));
        }
    }

    /**
     * Any id of 0 or below hides the icon, so 0 or -1 clears it.
     */
    public void setTitleIcon(int resourceId) {
        if (resourceId > 0) {
            this.icon.setVisibility(View.VISIBLE);
            this.icon.setImageResource(resourceId);
        } else {
            this.icon.setVisibility(View.GONE);
        }
        updateDivider();
    }

    /**
     * Only sets the listener; visibility and the divider stay unchanged.
     */
    public void setActionBtnClickListener(OnClickListener onClickListener) {
        this.actionLayout.setOnClickListener(onClickListener);
    }

    /**
     * Shows the action block and sets its text but leaves its icon and listener as they were;
     * empty text hides the text view.
     */
    public void setActionBtn(String btnText) {
        this.actionLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(btnText)) {
            this.actionText.setVisibility(View.VISIBLE);
            this.actionText.setText(btnText);
        } else {
            this.actionText.setVisibility(View.GONE);
        }
        updateDivider();
    }

    /**
     * Null text hides the action text, so only the icon shows.
     */
    public void setActionIcon(int resourceId, OnClickListener onClickListener) {
        setActionBtnWithIcon(null, resourceId, onClickListener);
    }

    /**
     * Passing -1 hides the action icon. The tip colour is applied afterwards and stays on
     * actionText for later calls.
     */
    public void setActionTip(String btnText, OnClickListener onClickListener) {
        setActionBtnWithIcon(btnText, -1, onClickListener);
        this.actionText.setTextColor(getResources().getColor(R.color.search_tips));
    }

    public void setActionBtnWithIcon(String btnText, int resourceId, OnClickListener onClickListener) {
        this.actionLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(btnText)) {
            this.actionText.setVisibility(View.VISIBLE);
            this.actionText.setText(btnText);
        } else {
            this.actionText.setVisibility(View.GONE);
        }
        if (resourceId > 0) {
            this.actionIcon.setVisibility(View.VISIBLE);
            this.actionIcon.setImageResource(resourceId);
        } else {
            this.actionIcon.setVisibility(View.GONE);
        }
        // Replaces the listener even when it is null, whereas setActionBtn leaves the listener
        // untouched.
        this.actionLayout.setOnClickListener(onClickListener);
        updateDivider();
    }

    /**
     * Toggles only the more icon, not the block that updateDivider checks, so the divider is not
     * recomputed.
     */
    public void setActionMore(boolean show) {
        if (show) {
            this.moreIcon.setVisibility(View.VISIBLE);
        } else {
            this.moreIcon.setVisibility(View.GONE);
        }
    }

    public void setActionVisible(boolean visible) {
        this.actionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateDivider();
    }

    public void setMoreVisible(boolean visible) {
        this.blockMoreLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateDivider();
    }

    /**
     * Shows the block icon-only, with the text hidden, and binds the tap.
     */
    public void setMoreBtn(OnClickListener onClickListener) {
        this.blockMoreLayout.setVisibility(View.VISIBLE);
        this.moreText.setVisibility(View.GONE);
        this.blockMoreLayout.setOnClickListener(onClickListener);
        updateDivider();
    }

    /**
     * Same as setMoreBtn but leaves the listener alone, so an earlier one stays bound.
     */
    public void resetMoreBtn() {
        this.blockMoreLayout.setVisibility(View.VISIBLE);
        this.moreText.setVisibility(View.GONE);
        updateDivider();
    }

    /**
     * Example: action VISIBLE and more GONE gives GONE, while both VISIBLE gives VISIBLE.
     * INVISIBLE counts as not shown, since only VISIBLE is tested.
     */
    private void updateDivider() {
        if (this.actionLayout.getVisibility() == View.VISIBLE && this.blockMoreLayout.getVisibility() == View.VISIBLE) {
            this.divider.setVisibility(View.VISIBLE);
            return;
        }
        this.divider.setVisibility(View.GONE);
    }
}
