/*
 * Builds one page of the recommended-app grid. onCreateView inflates a CellLayout with cells as
 * wide as the activity window's cells and a grid sized by screen type. setItemInfos then takes
 * this page's slice of the shared list, using the position set by the adapter, and places one icon
 * view per shortcut in the next free cell. Tapping an icon opens the app detail screen with the
 * category and package name.
 */
package com.taldalia.avatarlauncher.folder.moreApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatarlauncher.BubbleTextView;
import com.taldalia.avatarlauncher.CellLayout;
import com.taldalia.avatarlauncher.DeviceProfile;
import com.taldalia.avatarlauncher.IconCache;
import com.taldalia.avatarlauncher.LauncherApp;
import com.taldalia.avatarlauncher.R;

import java.util.ArrayList;

public class RecommendAppPageFragment extends Fragment {
	
	/**
	 * These defaults are replaced in the static block below. The adapter and activity read
	 * mMaxPageCount to count pages, so slicing and grid capacity use the same number.
	 */
	private static int CountX = 3;
	private static int CountY = 3;
	public static int mMaxPageCount = CountX * CountY;
	
	private CellLayout mContent;
	private LayoutInflater mInflater;
	private Context mContext;
	private IconCache mIconCache;
	private int mPosition;
	private String mCategory;
	
	static {
        // Same rule as FolderLayoutConfig: 4 × 5 = 20 cells on large screens, otherwise 3 × 3 = 9.
        if (DeviceProfile.isLargeScreen()) {
            CountX = 4;
            CountY = 5;
            mMaxPageCount = CountX * CountY;
        } else {
            CountX = 3;
            CountY = 3;
            mMaxPageCount = CountX * CountY;
        }
    };
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		mContext = getActivity();
		mInflater = LayoutInflater.from(mContext);
		final View root = mInflater.inflate(R.layout.fragment_recommend_app, null);
		mContent = (CellLayout) root.findViewById(R.id.RemcommedApp_fragment_content);
		LauncherApp app = LauncherApp.getInstance();
		DeviceProfile profile = app.getDynamicGrid().getDeviceProfile();
		mIconCache = app.getIconCache();
		// Cell width uses the same WIDTH_SCALE the activity applies when sizing its window, so the
		// grid fills the window's width.
		float width = FolderLayoutConfig.WIDTH_SCALE * profile.cellWidthPx;
		mContent.setCellDimensions((int)width, profile.cellHeightPx);
		mContent.setGridSize(CountX, CountY);
		// Turns off motion-event splitting, so touches are not split between icons at the same
		// time.
		mContent.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
		mContent.setInvertIfRtl(true);
		return root;
    }
	
    public void setPosition(int position) {
    	mPosition = position;
    }
    
    public void setCategory(String category) {
        mCategory = category;
    }
    
    /**
     * 添加图标
     */
	public void setItemInfos(ArrayList<RecommendShortcutInfo> rsis) {
	    if (rsis != null) {
	        // Needs mInflater and mContent, so it must run after onCreateView. With 9 per page and
	        // 20 items, position 2 covers indexes 18 to 26, capped at 20, so items 18 and 19 are
	        // added. A start past the end adds nothing.
	        int startIndex = mPosition * mMaxPageCount;
            int endIndex = startIndex + mMaxPageCount;
    	    if (endIndex >= rsis.size()) {
    	        endIndex = rsis.size();
    	    }
    	    for (int i = startIndex; i < endIndex; i++) {
                createAndAddRecommandApp(rsis.get(i));
            }
	    }
	}
	
	private View createAndAddRecommandApp(RecommendShortcutInfo info) {
		// 创建
		BubbleTextView view = (BubbleTextView) mInflater.inflate(
				R.layout.folder_application, mContent, false);
		// 绑定数据
		view.applyFromShortcutInfo(info, mIconCache, true);
		// 设置点击事件
		view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Reads the shortcut from the view's tag, and the package name loadApps stored in
                // the component identifies the app to the detail screen.
                RecommendShortcutInfo rsi = (RecommendShortcutInfo)v.getTag();
                Intent intent = new Intent("com.taldalia.avatar.action.SHOW_APP_DETAIL");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("category", mCategory);
                intent.putExtra("PackageName", rsi.getIntent().getComponent().getPackageName());
                // Starts through the application context, so NEW_TASK is set above.
                mContext.getApplicationContext().startActivity(intent);                
            }
        });
		
		// 绑定View，开始加载图标
		info.attachView(view);
		
		int[] cell = new int[2];
		// Finds the first free 1 × 1 cell, so icons fill the grid in list order.
		mContent.findCellForSpan(cell, 1, 1);
		
		info.cellX = cell[0];
		info.cellY = cell[1];
		
		CellLayout.CellLayoutParams lp = new CellLayout.CellLayoutParams(
				info.cellX, info.cellY, info.spanX, info.spanY);
		
		// The shortcut id is cast to int to serve as the view id in the cell layout.
		mContent.addViewToCellLayout(view, -1, (int) info.id, lp, true);
		
		return view;
	}	
}
