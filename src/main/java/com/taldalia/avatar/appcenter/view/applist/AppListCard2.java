/*
 * Abstract list card that wraps a ListView with a pull-to-refresh header and an optional footer,
 * and turns touches and scroll events into calls to subclass hooks. Subclasses supply the adapter
 * and react through handleScrollState, onScrollStart, onScrollIdle, loadMore and onRefresh2.
 * gettingMode is the shared busy flag: it takes the boolean that loadMore or onRefresh2 returns,
 * and it blocks further requests until setGettingMode or beginLoadMore clears it. Pull-to-refresh
 * works only after setUseRefresh(true), which makes dispatchTouchEvent pass each event to onTouch
 * before the list sees it.
 */
package com.taldalia.avatar.appcenter.view.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.models.LogL;

/**
 * Apk应用数据列表卡片
 * 
 */
public abstract class AppListCard2 extends LinearLayout implements
        View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    // 基础视图------------
    // 下拉刷新视图
    private LoadingView loadingView;
    // 底部提示视图
    private FootView footView;
    // 列表数据视图
    private ListView listView;

    // 基础数据------------
    private Context context;
    // 浏览开始的视图下标
    private int firstVisible;
    // 视图总数，或者说是可以看到的列表卡片总数
    private int visibleCount;
    // 加载状态标记与当前页数据
    private boolean gettingMode = false;
    private boolean pendingLoad = false;
    private boolean pendingRefresh = false;
    private boolean pendingEnd = false;
    private MiniPageData pageData = null;

    // 刷新检测标记数据------------------
    // 触点初始位置
    private float touchStartY;
    /**
     * Y of the last direction checkpoint during a pull. Like touchStartY, -1 means no gesture is
     * being tracked.
     */
    private float lastTouchY;
    /**
     * Downward pull in pixels needed before the loading header appears; it is also the header
     * height held while refreshing.
     */
    private int pullThreshold;
    private boolean useRefresh;
    private boolean scrolling;

    public AppListCard2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppListCard2(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The first call creates and attaches the footer, and later calls only make it visible.
     * hideFootView discards the footer, so the next call here builds a new one without the end
     * mark. beginLoadMore and getEnd need the footer to exist.
     */
    public void showFootView(){
        if(footView == null){
            footView = new FootView(context);
            listView.addFooterView(footView);
        }else{
            footView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFootView(){
        if(footView != null){
            listView.removeFooterView(footView);
            footView = null;
        }        
    }

    /**
     * 初始化框架视图
     * 
     * @param context
     */
    private void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.view_app_list_card, this);
        loadingView = (LoadingView) findViewById(R.id.LoadingLay);
        listView = (ListView) findViewById(R.id.ListView);

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // 设置ListView适配器
        BaseAdapter adapter = createAdapter(context);
        // createAdapter runs inside the superclass constructor, so a subclass's own field
        // initializers have not yet run when it builds the adapter.
        listView.setAdapter(adapter);

        // 下拉刷新检测初始值
        touchStartY = -1;
        lastTouchY = -1;
        pullThreshold = 70;
        useRefresh = false;
    }

    // 判断滚动视图是否到底部，适时加载更多
    private void getMoreIfNeed() {
        LogL.d("getMoreIfNeed>> mFootView.getIsEnd()>>"+footView.getIsEnd());
        if (footView.getBottom() == listView.getBottom()) {
            loadMore();
        }
    }

    public void addHeaderView(View header) {
        listView.addHeaderView(header);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogL.d("AppListCard onScrollStateChanged>>"+scrollState);
        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        handleScrollState(scrollState);

        // 正在滚动
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            onScrollStart();
        }// 没有滚动
        else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            onScrollIdle();
            // 是否需要加载更多数据上来
            if (footView != null && footView.getBottom() == view.getBottom()) {
                LogL.d("AppListCard onScrollStateChanged mFootView>>");
                if (!footView.getIsEnd() && !gettingMode) {
                    gettingMode = loadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount,
        int totalCount) {
        this.firstVisible = firstVisible;
        this.visibleCount = visibleCount;
        // Reports touch scrolling on every scroll callback of a touch scroll or fling; the
        // callbacks of a layout pass while the list rests report nothing.
        if (scrolling) {
            handleScrollState(SCROLL_STATE_TOUCH_SCROLL);
        }
    }

    public void setUseRefresh(boolean use) {
        useRefresh = use;
        if (useRefresh) {
            // Turning refresh on installs this card as its own touch listener. Turning it off only
            // clears the flag, which onTouch and dispatchTouchEvent both check.
            setOnTouchListener(this);
        }
    }
    
    // 标记数据已全部加载
    public void beginLoadMore() {
        // Despite the name, this marks the footer as end of data, and clears the busy flag so
        // later refreshes can start.
        footView.setGetting();
        gettingMode = false;
    }

    // 是否已加载全部数据
    public boolean getEnd() {
        return footView.getIsEnd();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 是否禁止主滚动处理
        boolean notLock = true;
        // Both branches call onTouch directly, so the pull gesture is tracked before the ListView
        // can consume the event.
        if (this.useRefresh) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // 马上处理，而不用等到消息分发到ListView控件
                notLock = !onTouch(null, ev);
            } else {
                notLock = !onTouch(null, ev);
            }
        }
        // 锁定主滚动处理
        notLock = !notLock;
        // 是否锁定ListView控件滚动处理
        notLock = notLock ? notLock : super.dispatchTouchEvent(ev);

        // After the double inversion, the value is true exactly when onTouch consumed the event.
        // In that case super.dispatchTouchEvent is skipped, so the list does not scroll while the
        // header is being pulled.
        return notLock;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float y;
        boolean processed = false;
        // 有效
        if (useRefresh && event.getEdgeFlags() == 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 记录起始偏移点
                lastTouchY = touchStartY = event.getY();
            }// 滑动
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                y = event.getY();
                // 如果一个手势分两遍滑动到顶部或底部，对于第二次不一定有ACTION_DOWN
                if (touchStartY == -1) {
                    touchStartY = y;
                }
                if (lastTouchY == -1) {
                    lastTouchY = y;
                }
                // 记录有效滑动区域
                if (y < touchStartY) {
                    // Moving above the start point drags the start up with the finger, so the pull
                    // is measured from the highest point reached. An open header is hidden and the
                    // event is consumed.
                    touchStartY = y;
                    // 终止
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                        processed = true;
                    }
                } else {
                    // 刚刚处于顶部
                    if (listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0
                            && y - touchStartY >= pullThreshold) {
                        // 在有效滑动区显示刷新提示区，准备刷新
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    // 处理可刷新区域
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        // 拉高滚动提示区
                        ViewGroup.LayoutParams l = loadingView.getLayoutParams();
                        // 方向切换检测
                        if (Math.abs(lastTouchY - y) > 50) {
                            // A direction change counts only after more than 50 pixels from the
                            // last checkpoint. For example, with lastTouchY 200 and y 260, the
                            // pull arms the refresh and the checkpoint moves to 260.
                            if (lastTouchY < y) {
                                loadingView.setWillRefresh();
                            }
                            // 向上滑动
                            else {
                                loadingView.setNoRefresh();
                            }
                            lastTouchY = y;
                        }

                        // The header grows to half the pull distance, so a finger 140 pixels below
                        // the start gives a 70-pixel header. The header opens only while the first
                        // child's top is at 0 and the pull has reached pullThreshold.
                        l.height = (int) (y - touchStartY) / 2;
                        loadingView.setLayoutParams(l);
                        processed = true;
                    }
                }
            }// 手势终止
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                y = event.getY();
                // 刷新
                if (loadingView.getVisibility() == View.VISIBLE) {
                    // 记录滚动区
                    if (loadingView.getState() == 1) {
                        // On release with getState() returning 1, the header settles at
                        // pullThreshold and shows the refreshing style. onRefresh2 runs only if no
                        // load is in progress, and its result becomes the busy flag. Any other
                        // state simply hides the header.
                        ViewGroup.LayoutParams l = loadingView.getLayoutParams();
                        l.height = pullThreshold;
                        loadingView.setLayoutParams(l);
                        // 切换至刷新中样式
                        loadingView.setRefreshing();

                        // 设置刷新中状态
                        if (!gettingMode) {
                            gettingMode = onRefresh2();
                        }
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }

                    lastTouchY = -1;
                    touchStartY = -1;
                    processed = true;
                }// 重置标记
                else {
                    lastTouchY = -1;
                    touchStartY = -1;
                }
            }
        }

        return processed;
    }
    
    public void setSelector(Drawable selector){
        listView.setSelector(selector);
    }

    public void setGettingMode(boolean mode){
        gettingMode = mode;
    }
    
    /**
     * 创建卡片数据适配器
     * 
     * @return 适配器
     */
    public abstract BaseAdapter createAdapter(Context context);

    /**
     * 根据滚轮状态处理媒体数据对应动作
     * 
     * @param scrollState
     *            滚动小区状态
     */
    public abstract boolean handleScrollState(int scrollState);

    /**
     * 滚动开始
     */
    public abstract void onScrollStart();

    /**
     * 滚动停止
     */
    public abstract void onScrollIdle();
    
    /**
     * 加载更多 
     * 
     * @return 提交状态，是否成功提交异步获取操作
     */
    public abstract boolean loadMore();

    /**
     * 下拉刷新回调
     */
    public abstract boolean onRefresh2();

}
