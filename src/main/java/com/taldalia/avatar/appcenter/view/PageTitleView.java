/*
 * Builds a page title bar with a title, a back icon and a search icon. Both icons send clicks to
 * this view's `onClick`, which checks which icon was hit and calls `onBack` or `onSearch` on the
 * action listener. Taps do nothing until a listener is set.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.avatar.R;

public class PageTitleView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private ImageView backIcon;
    private ImageView searchIcon;
    private Context context;

    private OnTitleActionListener actionListener;

    public PageTitleView(Context context) {
        super(context);
        initView(context);
    }

    public PageTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.view_page_titile, this);

        titleView = (TextView) findViewById(R.id.SubTitleName);
        backIcon = (ImageView) findViewById(R.id.SubBackIcon);
        searchIcon = (ImageView) findViewById(R.id.SubSearchIcon);

        backIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    public void setTitleName(String name) {
        titleView.setText(name);
    }

    /**
     * `GONE` also frees the icon's space, and no method here shows it again.
     */
    public void hideSearch(){
        searchIcon.setVisibility(View.GONE);
    }

    public void setActionListener(OnTitleActionListener l) {
        actionListener = l;
    }

    @Override
    public void onClick(View v) {
        // View does not override `equals`, so this is an identity check against the two icons.
        if(v.equals(backIcon)) {
            if(actionListener != null) {
                actionListener.onBack();
            }
        } else if(v.equals(searchIcon)) {
            if(actionListener != null) {
                actionListener.onSearch();
            }
        }
    }

    public interface OnTitleActionListener {
        void onSearch();
        void onBack();
    }
}
