/*
 * Draws a horizontally scrolling row of tab titles, one per pager page, that follows a ViewPager
 * and keeps the current page's tab centered and highlighted. setViewPager registers the indicator
 * as the pager's page listener and builds the tabs from the adapter, and notifyDataSetChanged
 * rebuilds them after each change. Page events restyle the selected tab, scroll the row in step
 * with the swipe and pass on to an optional listener. Long-pressing the selected tab opens the
 * launcher's rename dialog for that folder.
 */
package com.taldalia.avatarlauncher.folder;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatarlauncher.BubbleTextView;
import com.taldalia.avatarlauncher.DeviceProfile;
import com.taldalia.avatarlauncher.FolderInfo;
import com.taldalia.avatarlauncher.Launcher;
import com.taldalia.avatarlauncher.LauncherApp;

public class TabPageIndicator extends LinearLayout implements
		ViewPager.OnPageChangeListener {
	private static final int COLOR_TEXT_HIGHLIGHTCOLOR = 0xDEFFFFFF;
	private static final int COLOR_TEXT_NORMAL = 0x99FFFFFF;

	/**
	 * These are static, so the last instance built with the two-argument constructor sets both
	 * sizes for every instance.
	 */
	private static float mSelTextSize;
	private static float mTextSize;

	private int mScreenW;
	/**
	 * Each tab is a fifth of the screen width.
	 */
	private int mTabVisibleCount = 5;
	private int mSelectedTabIndex;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
    private Launcher mLauncher;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);		
		mScreenW = getScreenWidth();
		DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
		mSelTextSize = grid.tabSelectedTextSize;
		mTextSize  = grid.tabTextSize;
		// The context must be a Launcher, or this cast throws.
		mLauncher = (Launcher)context;
	}

	public TabPageIndicator(Context context) {
		super(context, null);
	}

	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != viewPager) {
			if (mViewPager != null) {
				mViewPager.setOnPageChangeListener(null);
			}

			// This check comes before the new pager is stored, because notifyDataSetChanged reads
			// the tabs from its adapter.
			if (viewPager.getAdapter() == null) {
				throw new IllegalStateException("ViewPager is null");
			}

			mViewPager = viewPager;
			mViewPager.setOnPageChangeListener(this);
			notifyDataSetChanged();
		}
	}

	public void setViewPager(ViewPager viewPager, int startItem) {
		setViewPager(viewPager);
		setCurrentItem(startItem);
	}

	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);

		// Restyling all tabs before highlighting keeps exactly one tab in the selected style.
		resetTextViewColor();
		highLightTextView(mSelectedTabIndex);
	}

	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, the blank tab first and then one per page, so child i+1
		// shows page i.
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
        addBlankTab();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title);
		}
	
		// Clamps the selection when pages were removed; with no pages the index is left unchanged.
		if (count > 0 && mSelectedTabIndex >= count) {
			mSelectedTabIndex = (count - 1);
		}

		setCurrentItem(mSelectedTabIndex);
		
		requestLayout();
	}

	@Override
	public void onPageSelected(int position) {
		mSelectedTabIndex = position;

		resetTextViewColor();
		highLightTextView(position);

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		scroll(position, positionOffset);
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	} 

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	private void scroll(int position, float positionOffset) {
		// Scrolls one tab width per page: on a 1080px screen tabs are 216px wide, and page 2
		// halfway through gives 2*216 + 108 = 540.
		int tabWidth = mScreenW / mTabVisibleCount;

		if (positionOffset >= 0f) {
			int xx = position * tabWidth + (int) (positionOffset * tabWidth);
			scrollTo(xx, 0);
		}

		invalidate();
	}

	// the first child is the blank leading tab
	private int getRealPositon(int position) {
		int result = 0;
		result = position + 1;
		return result;
	}

	private void highLightTextView(int position) {
		View view = getChildAt(getRealPositon(position));
		if (view instanceof BubbleTextView) {
			((BubbleTextView)view).setTextColor(COLOR_TEXT_HIGHLIGHTCOLOR);
			((BubbleTextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelTextSize);
		}
	}

	private void resetTextViewColor() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof TextView) {	
				((BubbleTextView)view).setTextColor(COLOR_TEXT_NORMAL);
				((BubbleTextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private BubbleTextView generateTextView(String title) {
		 BubbleTextView textView = new BubbleTextView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		if(title == null){
            // The blank tab is half the screen minus half a tab wide, so at scroll 0 the first
            // real tab is centered. On 1080px it is 540 - 108 = 432px wide, which places tab 0 at
            // 432..648.
            lp.width = mScreenW / 2 - (mScreenW / mTabVisibleCount / 2);
        }else{
            lp.width = mScreenW / mTabVisibleCount;
        }
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(COLOR_TEXT_NORMAL);
		textView.setText(title);
		textView.setMaxLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);

		// This size holds only until resetTextViewColor or highLightTextView sets the pixel sizes.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setLayoutParams(lp);
		return textView;
	}

    private void addBlankTab(){
        BubbleTextView blankTextView = generateTextView(null);
        addView(blankTextView);
    }

	private void addTab(final int index, CharSequence title) {
		// A null title still gets a normal-width tab, but without click handlers.
		BubbleTextView tabView = generateTextView(title == null ? "" : title.toString());
		if (title != null) {
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});

            tabView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    // Only the selected tab reacts, and the long press is consumed either way.
                    if(mSelectedTabIndex == index){
                        int dialogY = getTop();
                        // Finds the folder by the same index in the manager. This matches the
                        // pager's pages as long as the adapter has copied the manager's lists
                        // since the last change.
                        FolderInfo info = FolderFragmentManager.getInstance().getFolder2(index).getInfo();
                        mLauncher.showRenameFolderDialog(info,dialogY);
                    }
                    return true;
                }
            });
		}
		addView(tabView);
	}
}
