package com.taldalia.avatarlauncher.theme.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager under the picker's tabs: one page a tab (themes, wallpapers). */
public class TaldaliaThemeViewPager extends ViewPager {

    public TaldaliaThemeViewPager(Context context) {
        super(context);
    }

    public TaldaliaThemeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
