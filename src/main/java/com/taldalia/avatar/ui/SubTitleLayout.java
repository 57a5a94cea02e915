/*
 * A vertical title bar made of a back button, a title, an action button showing text and/or an
 * icon, and a bottom line. Its layout is inflated into this view in the constructor, after which
 * setters adjust the parts. Most setters only add to what is shown. Given null, empty or
 * non-positive values, they leave earlier text, icons and listeners in place.
 */
package com.taldalia.avatar.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class SubTitleLayout extends LinearLayout {


    // view
    View container;
    LinearLayout backBtn;
    TextView titleText;
    LinearLayout actionBtn;
    TextView actionText;
    ImageView actionIcon;
    ImageView backIcon;
    View subTitleLiner;

    private void initViews() {
        this.container = findViewById(R.id.container);
        this.backBtn = (LinearLayout) findViewById(R.id.backBtn);
        this.titleText = (TextView) findViewById(R.id.titleTv);
        this.actionBtn = (LinearLayout) findViewById(R.id.actionBtn);
        this.actionText = (TextView) findViewById(R.id.actionTv);
        this.actionIcon = (ImageView) findViewById(R.id.actionIv);
        this.subTitleLiner = findViewById(R.id.subTitleLiner);
        this.backIcon = (ImageView) findViewById(R.id.backIv);
    }

    public SubTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public SubTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SubTitleLayout(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        inflate(getContext(), R.layout.at_title_actionbar, this);
        // Set after super, so this overrides any orientation given in the XML attributes.
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    /**
     * Only the back icon and the two text colours change; the action icon keeps its image.
     */
    public void setLightTheme(){
        this.backIcon.setImageResource(R.drawable.btn_back_white_selector);
        this.titleText.setTextColor(this.getResources().getColorStateList(R.color.theme_color_light_selector));
        this.actionText.setTextColor(this.getResources().getColorStateList(R.color.theme_color_light_selector));
    }

    /**
     * Hides just the image, while backBtn stays visible and clickable, unlike after hideBackBtn.
     */
    public void hideBackIcon(){
        this.backIcon.setVisibility(GONE);
    }

    public void setTitle(String titleString) {
        setTitleAndBackClick(titleString, null);
    }

    /**
     * A null title keeps the old text but an empty string clears it. A null listener keeps
     * whatever listener was set before.
     */
    public void setTitleAndBackClick(String titleString, OnClickListener backClickListener) {
        if (titleString != null) {
            this.titleText.setText(titleString);
        }
        if (backClickListener != null) {
            this.backBtn.setOnClickListener(backClickListener);
        }
    }

    /**
     * Icon id -1 leaves the action icon as it was.
     */
    public void setActionWithText(final String text, final OnClickListener listene) {
        setActionBtnFull(text, -1, listene);
    }

    /**
     * Any other id is passed to setActionBtnFull with no text. For the skipped id nothing changes,
     * and the button keeps its earlier state.
     */
    public void setActionIconBtn(int iconId, OnClickListener onClickListener) {
        // the white search icon is not shown as an action
        if (iconId != R.drawable.btn_search_white_selector) {
            setActionBtnFull(null, iconId, onClickListener);
        }
    }

    /**
     * Nothing is hidden or cleared here. For example, setActionWithText("Done", l) followed by
     * setActionIconBtn(id, null) shows both the text and the icon and leaves l bound.
     */
    public void setActionBtnFull(String text, int iconId, OnClickListener onClickListener) {
        this.actionBtn.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            this.actionText.setVisibility(View.VISIBLE);
            this.actionText.setText(text);
        }
        if (iconId > 0) {
            this.actionIcon.setVisibility(View.VISIBLE);
            this.actionIcon.setImageResource(iconId);
        }
        if (onClickListener != null) {
            this.actionBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * Shows the button and sets its text but never touches the icon or the listener; empty text
     * keeps the earlier text.
     */
    public void setActionText(String text) {
        this.actionBtn.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            this.actionText.setVisibility(View.VISIBLE);
            this.actionText.setText(text);
        }
    }

    public void hideActionBtn() {
        this.actionBtn.setVisibility(GONE);
    }

    public void hideBackBtn() {
        this.backBtn.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void hideSubTitleLine() {
        subTitleLiner.setVisibility(GONE);
    }

    public void showSubTitleLine() {
        subTitleLiner.setVisibility(VISIBLE);
    }
}
