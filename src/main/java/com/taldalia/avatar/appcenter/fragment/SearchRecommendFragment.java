/*
 * Shows the saved search history as a grid of words above a row of recommended apps fetched from
 * the server. A tap on a history word goes to the listener's onWordClick. A downward fling goes to
 * onSwipeDown. The clear button empties both the saved history and the grid. The app row is built
 * from the list passed to DataServer.getSearchData, and it is built again when the fetch reports
 * success. The host activity must pass its touch events in through mOnTouchListener, or no fling
 * is ever detected.
 */
package com.taldalia.avatar.appcenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import base.common.download.d.BaseModel;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.MainPageActivity;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.untils.AppSharedPrefs;
import com.taldalia.avatar.appcenter.view.RecommendAppView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 搜索历史和搜索推荐fragment.<br/>
 */
public class SearchRecommendFragment extends BaseNamedFragment
        implements GestureDetector.OnGestureListener {
    private Context mContext;
    private GridView mHistoryWordsGrid;
    /**
     * Refilled from shared preferences on every bindHistoryWord call. Grid positions match indexes
     * in the adapter items built from it.
     */
    private ArrayList<String> mHistoryWordsList;
    /**
     * A new list for each fetch. initData reads it both right after the fetch starts and again on
     * success.
     */
    private ArrayList<BaseModel> mAppDataList;
    private LinearLayout mSearchRecommendAppView;
    private TextView mClearBtn;
    private SearchRecommendListener mOnSearchListener;

    private GestureDetector mDetector;
    private View mDividerHistory;
    private View mDividerHistoryTitle;
    private RelativeLayout mHistoryTitle;

    /**
     * Public so that MainPageActivity can forward its raw touch events. The gesture detector turns
     * them into calls such as onFling.
     */
    public MainPageActivity.OnTouchListener mOnTouchListener = new MainPageActivity.OnTouchListener() {
        @Override
        public boolean onTouch(MotionEvent ev) {
            return mDetector.onTouchEvent(ev);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set in onAttach, which runs before onCreateView, so the host activity is
        // known here. The detector is created only when the host is MainPageActivity.
        Activity activity = (Activity) mContext;
        if (activity instanceof MainPageActivity) {
            mDetector = new GestureDetector(activity, this);
        }
        return initView(inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // Views are inflated and looked up only once. Later view creations reuse them but still
        // fetch data and bind again below.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_search_recommend, container, false);
            mHistoryWordsGrid = (GridView) mRootView.findViewById(R.id.gv_search_historyWords);
            mSearchRecommendAppView = (LinearLayout) mRootView.findViewById(R.id.view_search_recommend_app_layout);
            mDividerHistory = mRootView.findViewById(R.id.divider_history);
            mDividerHistoryTitle = mRootView.findViewById(R.id.divider_history_title);
            mHistoryTitle = (RelativeLayout) mRootView.findViewById(R.id.view_HistoryWord);
            mClearBtn = (TextView) mRootView.findViewById(R.id.btn_clear_history);
        }

        // The fetch must start before initData, because it creates the mAppDataList that initData
        // loops over.
        getSearchRecommendData();
        initData();
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences and the in-memory list are both cleared. The rebind then finds no
                // history and hides the whole history section.
                AppSharedPrefs.clearSearchHistory(mContext);
                mHistoryWordsList.clear();
                bindHistoryWord();
            }
        });

        return mRootView;
    }

    private void initData() {
        // A fresh list replaces any earlier one. bindHistoryWord then fills it from preferences.
        mHistoryWordsList = new ArrayList<>();
        bindHistoryWord();
        // Removes app views left from an earlier bind, so a repeated bind or a fetch success does
        // not duplicate the row.
        mSearchRecommendAppView.removeAllViews();
        for (BaseModel app : mAppDataList) {
            RecommendAppView recomAppView = new RecommendAppView(mContext);
            // Zero width with weight 1 shares the row equally. Four apps each get a quarter of the
            // width.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            recomAppView.setLayoutParams(param);
            recomAppView.setData(app);
            mSearchRecommendAppView.addView(recomAppView);
        }
    }

    public void bindHistoryWord() {
        // Cleared first because loadSearchHistory is given the list to fill. Without this, each
        // rebind would add the history again.
        mHistoryWordsList.clear();
        AppSharedPrefs.loadSearchHistory(mContext, mHistoryWordsList);
        if (mHistoryWordsList == null || mHistoryWordsList.size() == 0) {
            // With no history, the title, both dividers and the grid are hidden together, and no
            // adapter is built.
            mHistoryTitle.setVisibility(View.GONE);
            mDividerHistoryTitle.setVisibility(View.GONE);
            mDividerHistory.setVisibility(View.GONE);
            mHistoryWordsGrid.setVisibility(View.GONE);
            return;
        }
        mHistoryTitle.setVisibility(View.VISIBLE);
        mDividerHistoryTitle.setVisibility(View.VISIBLE);
        mDividerHistory.setVisibility(View.VISIBLE);
        mHistoryWordsGrid.setVisibility(View.VISIBLE);

        // Each word goes into a one-entry map under "title". SimpleAdapter copies that key into
        // the row's text view.
        final List<Map<String, Object>> items = new ArrayList<>();
        for (String history : mHistoryWordsList){
            Map<String, Object> map = new HashMap<>();
            map.put("title", history);
            items.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(mContext, items,
                R.layout.gridview_search_historywords,
                new String[]{"title"}, new int[]{R.id.tv_search_historyWord});

        mHistoryWordsGrid.setAdapter(adapter);
        mHistoryWordsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnSearchListener != null){
                    // Reads the word back from the adapter items captured for this bind, by the
                    // clicked position.
                    mOnSearchListener.onWordClick((String) items.get(position).get("title"));
                }
            }
        });
    }

    //获取搜索推荐入口内容，这里是所有搜索关键字的都是一样的
    private void getSearchRecommendData() {
        mAppDataList = new ArrayList<>();
        // Asks for the recommendation entries with no keyword and no related-apps list. Only
        // mAppDataList is passed in to be filled.
        DataServer.getSearchData(mContext, null,
                mAppDataList, null, new DataGetListener() {
                    @Override
                    public void onGetDataSuccess() {
                        // Builds the history grid and the app row again, now that mAppDataList
                        // holds the fetched apps.
                        initData();
                    }

                    @Override
                    public void onGetDataOver() {

                    }

                    @Override
                    public void onGetDataError(String aError) {

                    }
                });
    }

    public void setOnSearchListener(SearchRecommendListener aOnSearch) {
        mOnSearchListener = aOnSearch;
    }

    public interface SearchRecommendListener {
        void onWordClick(String word);

        void onSwipeDown();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float y1 = e1.getY();
        float y2 = e2.getY();
        // A fling counts as a downward swipe when the finger ends more than 120 pixels below where
        // it started, with any nonzero vertical speed. For example, from y=300 to y=450 is 150,
        // which triggers it. Moving upward never does.
        if (y2 - y1 > 120 && Math.abs(velocityY) > 0) {
            if (mOnSearchListener != null) {
                mOnSearchListener.onSwipeDown();
            }
        }
        // Returns false so the touch is not reported as consumed, even after handling a swipe.
        return false;
    }

    @Override
    public void proNetWorkChanged() {

    }
}
