/*
 * Shows the reward block of an app detail page, filled from an AppDetailData handed to the first
 * constructor. init inflates the layout, finds the child views, wires the expand toggle and then
 * calls bindReward when detail is set. bindReward picks one of three layouts: a titled award whose
 * content entries become text or web views, a point award with an optional note, or nothing. The
 * click handler reads hasWebContent, firstContentView and detail.mAwardType, which bindReward
 * sets, to decide whether expanding also lifts the first text's line limit.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.utils.StringUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.jason.AppDownloadAwardContent4AppDetail;
import com.taldalia.avatar.appcenter.model.AppDetailData;

/**
 * Reward panel view. Its content comes only from the AppDetailData given at construction.
 */
public class AwardDetailView extends RelativeLayout {

    private Context  context;
    private AppDetailData detail;

    private TextView  titleView;
    private LinearLayout rewardContent;
    private ImageView iconView;
    private LinearLayout hiddenDetailView;
    private ImageView expandArrow;
    private TextView  expandText;
    private LinearLayout expandButton;

    /**
     * Set only in the text layout, to the view built for the first content entry, so the expand
     * toggle can change its line limit.
     */
    private TextView firstContentView;
    /**
     * Reset to false on each bind. It becomes true only when the first content entry has
     * contentType 2 and is shown as a page.
     */
    private boolean hasWebContent;

    /**
     * detail is assigned before init because init binds the reward only when detail is non-null.
     */
    public AwardDetailView(Context context, AppDetailData detail) {
        super(context);
        this.detail = detail;
        init(context);
    }

    /**
     * The XML constructors never set detail, so no reward is bound.
     */
    public AwardDetailView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public AwardDetailView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below find them.
        inflate(context, R.layout.view_reward_app, this);

        titleView = (TextView) findViewById(R.id.title_reward);
        rewardContent = (LinearLayout) findViewById(R.id.content_reward);
        iconView = (ImageView) findViewById(R.id.icon_reward);
        hiddenDetailView = (LinearLayout) findViewById(R.id.view_app_detail_hidden);
        expandArrow = (ImageView) findViewById(R.id.iv_app_detail_expand);
        expandText = (TextView) findViewById(R.id.tv_app_detail_expand);
        expandButton = (LinearLayout) findViewById(R.id.view_app_detail_expand_reward);

        expandButton.setOnClickListener(new OnClickListener() {

            // The toggle state lives in the listener and starts collapsed. Each click flips it.
            boolean expanded = false;

            @Override
            public void onClick(View view) {
                // Collapsing hides the extra area. In the text layout with award type 1, it also
                // puts the first text back to the 2-line limit that bindReward sets.
                if (expanded) {
                    //缩起
                    if (hasWebContent || detail.mAwardType != 1) {
                        hiddenDetailView.setVisibility(View.GONE);
                    } else {
                        firstContentView.setMaxLines(2);
                        hiddenDetailView.setVisibility(View.GONE);
                    }
                    expandText.setText(getResources().getText(R.string.app_info_expand_reward));
                    expandArrow.setImageResource(R.drawable.arrow_down);
                    expanded = false;
                } else {
                    if (hasWebContent || detail.mAwardType != 1) {
                        hiddenDetailView.setVisibility(View.VISIBLE);
                    } else {
                        // A limit of 100 lines in practice shows the whole first text while
                        // expanded.
                        firstContentView.setMaxLines(100);
                        hiddenDetailView.setVisibility(View.VISIBLE);
                    }
                    // The label and arrow change with the state, so the next click does the
                    // reverse.
                    expandText.setText(getResources().getText(R.string.back_detail));
                    expandArrow.setImageResource(R.drawable.arrow_up);
                    expanded = true;
                }
            }
        });

        if (detail != null) {
            bindReward();
        }
    }

    /**
     * Builds the children from detail. A non-null mAwardTitle selects the award layout. Otherwise
     * a non-zero mAwardPoint selects the point layout. If neither holds, nothing is set here and
     * the inflated defaults stay.
     */
    private void bindReward() {
        hasWebContent = false;
        if (detail.mAwardTitle != null) {

            //绑定 奖品
            if (detail.mAwardContentList == null || detail.mAwardContentList.isEmpty()) {
                // Without contents there is nothing to expand, so the button is hidden.
                iconView.setImageResource(detail.mAwardType ==1 ? R.drawable.j_youjiang : R.drawable.j_libao);
                titleView.setText(detail.mAwardTitle);
                expandButton.setVisibility(View.GONE);
            } else {

                // The first entry's contentType decides the layout. With type 2, only that entry
                // is shown, as a page inside the hidden area, and the
                // rest are ignored.
                if (detail.mAwardContentList.get(0).contentType == 2) {
                    iconView.setImageResource(detail.mAwardType == 1 ? R.drawable.j_youjiang : R.drawable.j_libao);
                    titleView.setText(detail.mAwardTitle);
                    // createContentView returns a WebView for any contentType other than 1, so
                    // this cast holds for type 2.
                    WebView contentView = (WebView) createContentView(detail.mAwardContentList.get(0));
                    hiddenDetailView.addView(contentView);
                    hasWebContent = true;
                } else {
                    iconView.setImageResource(detail.mAwardType == 1 ? R.drawable.j_youjiang : R.drawable.j_libao);
                    titleView.setText(detail.mAwardTitle);

                    // In this branch the first entry is text. Later entries may be text or web pages.
                    for (int i=0; i<detail.mAwardContentList.size(); i++) {
                        // Entries 0 and 1 go into the visible content area, and entries from index
                        // 2 on go into the hidden area. For example, 4 entries put 2 in view and 2
                        // behind the expand button.
                        View contentView = createContentView(detail.mAwardContentList.get(i));
                        if (i == 0) {
                            firstContentView = (TextView) contentView;
                        }
                        if (i <= 1) {
                            rewardContent.addView(contentView);
                        } else {
                            hiddenDetailView.addView(contentView);
                        }

                    }
                    // Only award type 1 clamps the first text to 2 lines. The expand toggle lifts
                    // and restores that clamp.
                    if (detail.mAwardType == 1) {
                        firstContentView.setMaxLines(2);
                    }
                }
            }
        } else {

            //赠送赞币
            if (detail.mAwardPoint != 0) {
                iconView.setImageResource(R.drawable.j_zenbi);
                // The point count is appended to the label. For example, mAwardPoint 50 gives
                // "zen币+50".
                titleView.setText(String.format("zen币+%d", detail.mAwardPoint));
                if (!StringUtils.isEmpty(detail.mPointIllustrate)) {
                    TextView contentView = new TextView(context);
                    // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height
                    // fitting the text.
                    contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                    contentView.setIncludeFontPadding(false);
                    // The first argument adds extra spacing in pixels from the dimen, and the 1.0
                    // multiplier keeps the normal line height.
                    contentView.setLineSpacing(getResources().getDimensionPixelOffset(R.dimen.detail_reward_content_text_lineSpacing), 1.0f);
                    contentView.setTextColor(getResources().getColor(R.color.colorTextPrimary));
                    contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_secondary_size));
                    contentView.setText(detail.mPointIllustrate);
                    rewardContent.addView(contentView);
                } else {
                    // With no note text, the content area is removed from the layout, so no empty
                    // gap is left.
                    rewardContent.setVisibility(GONE);
                }

                // The point layout has nothing hidden, so there is no expand button.
                expandButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * contentType 1 gives a TextView with content parsed as HTML. Any other type gives a WebView
     * that loads content as a URL. Both fill the parent's width and wrap their height.
     */
    private View createContentView(AppDownloadAwardContent4AppDetail authContent) {

        View contentView;

        if (authContent.contentType == 1) {
            //文字
            contentView = new TextView(context);
            contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            // Award type 2 adds bottom padding equal to the line spacing, which separates stacked
            // text entries.
            if (detail.mAwardType == 2) {
                ((TextView)contentView).setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.detail_reward_content_text_lineSpacing));
            }
            ((TextView)contentView).setIncludeFontPadding(false);
            ((TextView)contentView).setLineSpacing(getResources().getDimensionPixelOffset(R.dimen.detail_reward_content_text_lineSpacing), 1.0f);
            ((TextView)contentView).setTextColor(getResources().getColor(R.color.colorTextPrimary));
            ((TextView)contentView).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_secondary_size));
            ((TextView)contentView).setText(Html.fromHtml(authContent.content));
        } else {
            //网页
            contentView = new WebView(context);
            ((WebView)contentView).setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            ((WebView)contentView).getSettings().setJavaScriptEnabled(true);
            ((WebView)contentView).getSettings().setBuiltInZoomControls(true);
            ((WebView)contentView).loadUrl(authContent.content);
            ((WebView)contentView).setWebViewClient(new WebViewClient() {
                // A link tapped in the page is loaded again in this same WebView, so navigation
                // stays inside the panel.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

            });
        }
        return contentView;
    }
}
