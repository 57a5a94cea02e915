/*
 * Builds a five-tab bottom bar from `BottomButton`s. Each tab is given its label, two icons and
 * this view as its listener, and the first tab starts selected. A click clears every tab, selects
 * the clicked one by view id and reports that id to the page listener. `selectHomeTab` changes
 * only the visuals and sends no notification.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.taldalia.avatar.R;

public class BottomView extends LinearLayout implements BottomButton.ButtonClickListener {

    private BottomButton hotButton;
    private BottomButton rankButton;
    private BottomButton categoryButton;
    private BottomButton searchButton;
    private BottomButton mineButton;

    private OnPageChangedListener pageListener;

    public BottomView(Context context) {
        super(context);
        initView(context);
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_main_bottom, this);
        hotButton = (BottomButton) findViewById(R.id.BottomBtnTop);
        rankButton = (BottomButton) findViewById(R.id.BottomBtnRank);
        categoryButton = (BottomButton) findViewById(R.id.BottomBtnCategory);
        searchButton = (BottomButton) findViewById(R.id.BottomBtnSearch);
        // The mine tab is found under the id `BottomBtnMane`, which the switch in `onButtonClick`
        // also matches.
        mineButton = (BottomButton) findViewById(R.id.BottomBtnMane);

        hotButton.setItem(getResources().getString(R.string.main_hot),
                R.drawable.icon_hot, R.drawable.icon_hot_h, this);
        rankButton.setItem(getResources().getString(R.string.main_ranking),
                R.drawable.icon_ranking, R.drawable.icon_ranking_sel, this);
        categoryButton.setItem(getResources().getString(R.string.main_category),
                R.drawable.icon_classify, R.drawable.icon_classify_sel, this);
        searchButton.setItem(getResources().getString(R.string.main_search),
                R.drawable.icon_search, R.drawable.icon_search_h, this);
        mineButton.setItem(getResources().getString(R.string.main_mine),
                R.drawable.icon_my, R.drawable.icon_my_h, this);

        // The first tab is highlighted at construction, before any listener exists, so no page
        // change is reported for it.
        selectHomeTab();
    }

    /**
     * Use this to reset the bar to the first tab without triggering `onPageChanged`.
     */
    public void selectHomeTab() {
        rankButton.setSelected(false);
        categoryButton.setSelected(false);
        searchButton.setSelected(false);
        mineButton.setSelected(false);

        hotButton.setSelected(true);
    }

    public void setListener(OnPageChangedListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void onButtonClick(View button) {

        // Every tab is cleared first, so exactly one tab ends up highlighted for a known id.
        hotButton.setSelected(false);
        rankButton.setSelected(false);
        categoryButton.setSelected(false);
        searchButton.setSelected(false);
        mineButton.setSelected(false);

        switch (button.getId()) {
            case R.id.BottomBtnTop:

                hotButton.setSelected(true);
                break;

            case R.id.BottomBtnRank:

                rankButton.setSelected(true);
                break;

            case R.id.BottomBtnCategory:

                categoryButton.setSelected(true);
                break;

            case R.id.BottomBtnSearch:

                searchButton.setSelected(true);
                break;

            case R.id.BottomBtnMane:

                mineButton.setSelected(true);
                break;

            // An unrecognised id leaves all five tabs unselected and sends no notification.
            default:
                return;
        }
        // Tapping the tab that is already selected still notifies the listener. With no listener
        // set, only the highlight moves.
        if (pageListener != null) {
            pageListener.onPageChanged(button.getId());
        }
    }

    public interface OnPageChangedListener {

        void onPageChanged(int btnId);
    }
}
