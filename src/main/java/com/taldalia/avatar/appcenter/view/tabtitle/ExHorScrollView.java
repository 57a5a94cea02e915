/*
 * Horizontal scroll view that logs each scroll change and passes the new and previous x and y
 * offsets to one optional listener, which the tab strip uses to keep its flag aligned.
 */
package com.taldalia.avatar.appcenter.view.tabtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.taldalia.avatar.models.LogL;

public class ExHorScrollView extends HorizontalScrollView {

    private OnScrollListener scrollListener;

    public interface OnScrollListener{
         void onScrolled(int x,int y,int olx,int oly);
    }

    public ExHorScrollView(Context context) {
        super(context);
    }

    public ExHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LogL.d("TextListView ExHorScrollView onScrollChanged>>"+ l);
        // The superclass updates its state first; with no listener set, the change is only logged.
        if(scrollListener != null) scrollListener.onScrolled(l,t,oldl,oldt);
    }
}
