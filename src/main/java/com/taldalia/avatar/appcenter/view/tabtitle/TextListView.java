/*
 * Tab strip that builds one tab view per page entry and keeps one selected. setData stores the
 * list and populateTabs rebuilds the views, putting up to four tabs in an evenly shared row and
 * more in a scrollable row. Clicks and setCurSelect move the selection and scroll it into view. In
 * flag mode a shared flag view is centred under the selected tab, recomputed on every scroll and
 * slid between neighbours by moveCheckFlag; while a tab has no width, the tab's own flag shows
 * instead.
 */
package com.taldalia.avatar.appcenter.view.tabtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.MiniPageData;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

public class TextListView extends RelativeLayout implements View.OnClickListener,ExHorScrollView.OnScrollListener {

    public enum DisplayMode{
        NORMAL,FLAG
    }

    private Context context;

    private static final int MAX_SINGLE_TAB_COUNT = 4;

    private ExHorScrollView scrollView;
    private LinearLayout singleTabLayout,scrollTabLayout;
    private ArrayList<TabItemView> tabs = new ArrayList<>();
    private boolean enabled;
    private OnTabSelectedListener listener;
    private View checkFlag;
    /**
     * Selected tab, or null when there are no tabs; currentIndex holds its position, and
     * populateTabs resets both.
     */
    private TabItemView currentTab;
    /**
     * Chooses which tab class populateTabs creates, so setType has to come before populateTabs for
     * the tabs to match the mode.
     */
    private DisplayMode displayMode = DisplayMode.FLAG;
    private int currentIndex;

    private ArrayList<MiniPageData> pageData;

    public TextListView(Context context) {
        this(context,null);
    }

    public TextListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TextListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        enabled = true;
        inflate(context, R.layout.view_text_list,this);
        scrollView = (ExHorScrollView) findViewById(R.id.TextListScrollView);
        singleTabLayout = (LinearLayout) findViewById(R.id.TextListRootLaySingle);
        scrollTabLayout = (LinearLayout) findViewById(R.id.TextListRootLayScroll);
        checkFlag = findViewById(R.id.TextListCheckFlag);
        checkFlag.setVisibility(GONE);
        scrollView.setOnScrollListener(this);
    }

    public void setType(DisplayMode displayMode){
        this.displayMode = displayMode;
        if(this.displayMode == DisplayMode.FLAG)checkFlag.setVisibility(VISIBLE);
        else checkFlag.setVisibility(GONE);
    }

    public void setData(ArrayList<MiniPageData> pageData){
        this.pageData = pageData;
    }

    public void populateTabs(){
        if(pageData == null){
            return;
        }
        tabs.clear();
        singleTabLayout.removeAllViews();
        scrollTabLayout.removeAllViews();
        // Few tabs share the width evenly; more tabs go into the scrollable row
        boolean singleTab = pageData.size() <= MAX_SINGLE_TAB_COUNT;
        // Width 0 with weight 1 splits the row evenly; one params object is shared by every tab in
        // the single row.
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1);
        LinearLayout rootLayout;
        if(singleTab){
            singleTabLayout.setVisibility(VISIBLE);
            scrollTabLayout.setVisibility(GONE);
            rootLayout = singleTabLayout;
        }else{
            singleTabLayout.setVisibility(GONE);
            scrollTabLayout.setVisibility(VISIBLE);
            rootLayout = scrollTabLayout;
        }

        int i = 0;
        for(MiniPageData data : pageData){
            TabItemView tabItemView;
            if(displayMode == DisplayMode.NORMAL){
                tabItemView = new SimpleTabItemView(context);
            }else{
                tabItemView = new FlagTabItemView(context);
            }
            tabItemView.setText(data.mPageName);
            // Only the first tab starts checked, and each id is the tab's position, which the
            // listener later receives.
            tabItemView.setCheck(i==0);
            tabItemView.setOnClickListener(this);
            tabItemView.setID(i++);
            tabs.add(tabItemView);

            if(singleTab){
                tabItemView.setLayoutParams(tabLayoutParams);
            }
            rootLayout.addView(tabItemView);
        }
        currentIndex = 0;

        currentTab = tabs.isEmpty()?null : tabs.get(0);
        if(displayMode == DisplayMode.FLAG){
            // This runs before layout, so the tabs usually still have zero width and the selected
            // tab shows its own flag; later scroll or moveCheckFlag calls place the shared flag.
            setCheckFlag(currentTab);
        }
    }

    /**
     * Adds the offset of the tab's row (minus scrollX for the scroll row) to the tab's edges and
     * centres the flag there; for example scroll view left 20, scrollX 100 and tab edges 300 and
     * 400 give left 220 and width 100, so a 30px flag gets leftMargin 220 + 50 - 15 = 255. It
     * toggles currentTab's own flag, not tabItem's, and returns null for zero width.
     */
    private RelativeLayout.LayoutParams calculateFlagParams(TabItemView tabItem){
        int left, right;
        if(tabItem.getParent().equals(scrollTabLayout)){
            int scrollLeft = scrollView.getLeft() - scrollView.getScrollX();
            left = tabItem.getLeft() + scrollLeft;
            right = tabItem.getRight() + scrollLeft;
        }else{
            left = tabItem.getLeft() + singleTabLayout.getLeft();
            right = tabItem.getRight() + singleTabLayout.getLeft();
        }
        int width = right - left;
        RelativeLayout.LayoutParams params = null;
        if(width == 0){
            // Not laid out yet: let the tab show its own flag instead
            if(currentTab instanceof FlagTabItemView){
                ((FlagTabItemView) currentTab).setShowFlag(true);
            }
            checkFlag.setVisibility(GONE);
        }else {
            if(currentTab instanceof FlagTabItemView){
                ((FlagTabItemView) currentTab).setShowFlag(false);
                checkFlag.setVisibility(VISIBLE);
            }
            // This is the flag's own params object, so the margin is written into it before the
            // caller applies it.
            params = (RelativeLayout.LayoutParams) checkFlag.getLayoutParams();
            params.leftMargin = left + width / 2 - params.width / 2;
        }
        return params;
    }

    private void setCheckFlag(TabItemView currentTab){
        LogL.d("TextListView setCheckFlag>>");
        if(currentTab == null || currentTab.getParent() == null){
            return;
        }
        RelativeLayout.LayoutParams params = calculateFlagParams(currentTab);
        if(params != null){
            checkFlag.setVisibility(VISIBLE);
            checkFlag.setLayoutParams(params);
            checkFlag.invalidate();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener){
        this.listener = listener;
    }

    public void setEnable(boolean enable){
        this.enabled = enable;
    }

    public void setCurSelect(int index){
        // Only an index below the tab count that differs from currentIndex has any effect;
        // choosing the current index again does nothing.
        if(tabs.size() > index && currentIndex != index){
            currentIndex = index;
            if(currentTab != null)currentTab.setCheck(false);
            currentTab = tabs.get(index);
            currentTab.setCheck(true);
            if(displayMode == DisplayMode.FLAG){
                setCheckFlag(currentTab);
            }
            int left = currentTab.getLeft();
            int leftS = scrollView.getScrollX();
            LogL.d("TextListView leftS>>"+ leftS);
            LogL.d("TextListView left>>"+ left);
            // Both checks use the scroll position read before any scrolling; a tab starting left
            // of the visible area is scrolled to its left edge.
            if( leftS > left){
                scrollView.scrollTo(left,0);
            }
            int width = scrollView.getWidth();
            int right = currentTab.getRight();
            leftS += width;
            LogL.d("TextListView right>>"+ right);
            LogL.d("TextListView width>>"+ leftS);
            // A tab ending past the visible right edge is scrolled just far enough: scrollX 0,
            // width 300 and tab right 420 give scrollBy 120.
            if(right > leftS){
                scrollView.scrollBy(right-leftS,0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected does nothing, and no click works while
        // disabled.
        if(!enabled || v.equals(currentTab)) return;
        int i = 0;
        for(TabItemView textView : tabs){
            if(v.equals(textView)){
                for(TabItemView tv : tabs){
                    tv.setCheck(false);
                }
                textView.setCheck(true);
                if(displayMode == DisplayMode.FLAG){
                    setCheckFlag(textView);
                }
                if(listener != null){
                    listener.OnSelected(textView.getID(),textView.getTextName());
                }
                // setCurSelect records the index and scrolls the tab into view; the next line
                // still sets currentTab when setCurSelect returned early because the index already
                // matched.
                setCurSelect(i);
                currentTab = textView;
                return;
            }
            i++;
        }
    }

    // Moves the flag between tab index and index + 1 by the given fraction
    public void moveCheckFlag(int index,float percent){
        // The flag is placed from the centre of tab index, not from the selected tab: percent 0
        // centres it there, and percent 1 moves it to the centre of the next tab.
        LogL.d("TextListView startMoveTabIcon>>"+ index +">>"+ percent);
        if(currentTab == null || currentTab.getParent() == null || displayMode == DisplayMode.NORMAL)return;
        if(checkFlag.getVisibility() == GONE) setCheckFlag(currentTab);
        ViewGroup tabLayout = (ViewGroup) currentTab.getParent();
        LogL.d("TextListView startMoveTabIcon parent>>" + tabLayout);
        // The last tab has no right neighbour, so index + 1 must be a child of the row.
        if(tabLayout.getChildCount() <= index+1)return;
        RelativeLayout.LayoutParams params = calculateFlagParams((TabItemView)tabLayout.getChildAt(index));
        if(params == null)return;

        // Half the summed widths is the distance between the two centres: widths 100 and 120 with
        // percent 0.5 give (int)(220 * 0.5) / 2 = 55.
        int offset = tabLayout.getChildAt(index).getWidth() + tabLayout.getChildAt(index+1).getWidth();
        offset = (int) (offset * percent)/2;
        LogL.d("TextListView startMoveTabIcon offset>>"+ offset);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) checkFlag.getLayoutParams();
        // params and layoutParams are the same object from checkFlag, so the old margin is read
        // before it is overwritten.
        layoutParams.leftMargin = params.leftMargin + offset;

        checkFlag.setLayoutParams(layoutParams);
        checkFlag.invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogL.d("TextListView onMeasure>>>>>");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void onScrolled(int x, int y, int olx, int oly) {
        LogL.d("TextListView onScrollChangedReal >>" + x);
        if (displayMode == DisplayMode.FLAG) {
            setCheckFlag(currentTab);
        }
    }

    public interface OnTabSelectedListener {
        void OnSelected(int tabId,String name);
    }
}
