/*
 * A HorizontalScrollView that adds no behavior; its three constructors only pass their arguments
 * on, so it can be built from code or from XML layouts.
 */
package com.taldalia.avatarlauncher.changeapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ChangeAppScrollView extends HorizontalScrollView {

    public ChangeAppScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeAppScrollView(Context context) {
        super(context);
    }

    public ChangeAppScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
