/*
 * A tab strip above a paging view. setData takes titles and page views, builds one tab per title
 * and keeps the tab highlight in step with the selected page. Tabs are inflated into tabLayout,
 * and ThemePagerAdapter serves the pages, adding each view to the pager at most once and never
 * removing it. A tab click selects its page with setCurrentItem, and the page-change listener
 * restyles the tabs and reports the index to the optional OnPageChangeCallback. Every constructor
 * calls init, because the other methods use the views that init finds.
 */
package com.taldalia.avatarlauncher.theme.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.theme.util.StringUtils;

import java.util.ArrayList;

/**
 * @Description 滑屏控件
 */
public class TaldaliaThemeSwipeViewLayout extends LinearLayout{
	Context context;
	LinearLayout tabLayout;
	TaldaliaThemeViewPager viewPager;
	String[] titles;
	ArrayList<View> views;
	private OnPageChangeCallback pageListener;

	public TaldaliaThemeSwipeViewLayout(Context context) {
		super(context);
		init(context);
	}

	public TaldaliaThemeSwipeViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TaldaliaThemeSwipeViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	void init(Context context) {
		this.context = context;
		inflate(context, R.layout.taldalia_theme_swipe_view_layout, this);
		tabLayout = (LinearLayout) this.findViewById(R.id.tabLinearLayout);
		viewPager = (TaldaliaThemeViewPager) this.findViewById(R.id.viewPager);
	}

	public void setData(String[] titles, ArrayList<View> views,int startIndex) {
		this.titles = titles;
		this.views = views;
		// titles must not be null. If startIndex is past the last title (3 titles, index 3), the
		// method returns before any tabs are built, though titles and views are already stored. A
		// negative startIndex builds the tabs but leaves the pager's current page unchanged.
		if (startIndex > titles.length - 1) {
			return;
		}
		
		populateTabs();

		if (startIndex<0) {
			return;
		}
		viewPager.setCurrentItem(startIndex, true);
	}
	
	public void setInitDatas(int tab){
		viewPager.setCurrentItem(tab, true);
	}

	private void populateTabs() {
		
		//参数容错处理
		if(titles==null||views==null||titles.length<1||views.size()<1||titles.length!=views.size()){
			return;
		}
		
		// Each call creates a new adapter, so calling setData again replaces the pages.
		ThemePagerAdapter pagerAdapter = new ThemePagerAdapter(context);
		pagerAdapter.setResItems(views);
		viewPager.setAdapter(pagerAdapter);

		// Each call removes the tabs added before, then adds one tab per title to tabLayout.
		tabLayout.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			final int tabIndex = i;

			// 获取tab布局
			View tabView = inflate(context, R.layout.taldalia_theme_tab, null);
			if (tabView == null) {
				return;
			}
			tabView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

			// 更新tab布局，设置选择效果和标题
			updateTab(tabView, i == viewPager.getCurrentItem(), titles[tabIndex]);

			// 设置点击事件
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 更新tab布局，设置选择效果
					updateTab(v, true,null);
					viewPager.setCurrentItem(tabIndex, true);
					if (tabIndex == 0) {
						
					} else if (tabIndex == 1) {
						
					}
				}
			});

			tabLayout.addView(tabView);
		}

		// 设置滑屏事件监听器
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 遍历所有tab布局，更新选择效果
				for (int i = 0; i < tabLayout.getChildCount(); i++) {
					View tabView = tabLayout.getChildAt(i);
					updateTab(tabView, i == position,null);
				}
				
				if (pageListener!=null) {
					pageListener.onPageSelected2(position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void updateTab(View v, boolean isSelect,String tabString) {
		TextView tabTitle = (TextView) (v.findViewById(R.id.tabTitle));
		View tabDivider = v.findViewById(R.id.tabBottomLine);
		
		// A null, empty or "null" tabString keeps the current title, which lets selection changes
		// restyle a tab without retitling it.
		if (!StringUtils.isEmpty(tabString)) {
			tabTitle.setText(tabString);
		}
		
		if (isSelect) {
			tabTitle.setTextColor(getResources().getColor(R.color.taldalia_theme_tab_title_select));
			// A selected tab gets a 5-pixel bottom line in the select color, an unselected one a
			// 1-pixel line in the divider color. Both heights are raw pixels, not dp.
			FrameLayout.LayoutParams lodp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 5);
			lodp.gravity = Gravity.BOTTOM;
			tabDivider.setLayoutParams(lodp);
			tabDivider.setBackgroundColor(getResources().getColor(
					R.color.taldalia_theme_tab_title_select));

		} else {
			tabTitle.setTextColor(getResources().getColor(R.color.taldalia_theme_tab_title));
			FrameLayout.LayoutParams lodp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			lodp.gravity = Gravity.BOTTOM;
			tabDivider.setLayoutParams(lodp);
			tabDivider.setBackgroundColor(getResources().getColor(
					R.color.taldalia_theme_tab_diver));
		}

	}
	
	public int getCurrentPage(){
		return viewPager.getCurrentItem();
	}
	
	public void setOnViewChangedListener(OnPageChangeCallback pageListener){
		// Only one callback is held: a new one replaces the old, and null removes it.
		this.pageListener = pageListener;
	}
	
	
	private class ThemePagerAdapter extends PagerAdapter {
		private ArrayList<View> views=new ArrayList<View>();
		private Context mContext;
		
		
		public ThemePagerAdapter(Context context) {
			this.mContext = context;
		}

		public void setResItems(ArrayList<View> views){
			this.views.clear();
			// The adapter keeps the caller's list itself, so later changes to that list change
			// what getCount and instantiateItem see.
			this.views=views;
		}
		@Override
		public int getCount() {
			return views!=null?views.size():0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			// 判断View是否已经被加入，防止重复创建View
			if (v.getParent() == null) {
				container.addView(v);
			}
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// do nothing
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	
	public interface OnPageChangeCallback{
		void onPageSelected2(int currentIndex);
	}

}
