/*
 * Builds an expandable app-detail panel: the layout is inflated in every constructor, and a header
 * row toggles a hidden section holding the version, update time and description. The open/closed
 * state lives only inside the header's click listener, so nothing outside can query or force it.
 * `setDetailInfo` can be called any time after construction to fill the three texts.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class AppDetailExpandView extends LinearLayout {

    private LinearLayout expandLayout;
    private LinearLayout hiddenLayout;
    private TextView versionText;
    private TextView updateTimeText;
    private TextView descriptionText;
    private ImageView expandIcon;
    private TextView expandText;

    public AppDetailExpandView(Context context) {
        super(context);
        initView(context);
    }

    public AppDetailExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppDetailExpandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * All three constructors end here, so the child view fields are set before any public method
     * can run.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_app_more_detail, this);

        expandLayout = (LinearLayout) findViewById(R.id.view_app_detail_expand);
        hiddenLayout = (LinearLayout) findViewById(R.id.view_app_detail_hidden);
        versionText = (TextView) findViewById(R.id.tv_current_version);
        updateTimeText = (TextView) findViewById(R.id.tv_update_time);
        descriptionText = (TextView) findViewById(R.id.tv_app_description);
        expandIcon = (ImageView) findViewById(R.id.iv_app_detail_expand);
        expandText = (TextView) findViewById(R.id.tv_app_detail_expand);
        expandLayout.setOnClickListener(new OnClickListener() {
            // Starts false, so the first tap always takes the opening branch, whatever visibility
            // the layout XML gives the hidden section.
            boolean isOpen = false;

            @Override
            public void onClick(View v) {
                if (isOpen) {
                    hiddenLayout.setVisibility(View.GONE);
                    // The label and arrow are swapped together with the visibility, so the header
                    // always reads as the action the next tap will perform.
                    expandText.setText(getResources().getText(R.string.app_info_expand));
                    expandIcon.setImageResource(R.drawable.arrow_down);
                    isOpen = false;
                } else {
                    hiddenLayout.setVisibility(View.VISIBLE);
                    expandText.setText(getResources().getText(R.string.back_detail));
                    expandIcon.setImageResource(R.drawable.arrow_up);
                    isOpen = true;
                }
            }
        });
    }

    public void setDetailInfo(String version, String time, String desp) {
        versionText.setText(version);
        updateTimeText.setText(time);
        // The description is parsed as HTML, so markup in it is rendered as styled text rather
        // than shown as tags.
        descriptionText.setText(Html.fromHtml(desp));
    }
}
