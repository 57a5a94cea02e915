/*
 * A ListView measured at full content height through a huge AT_MOST spec, whose touches can be
 * switched off.
 */
package base.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MultiListView extends ListView {
	public boolean touchDisabled = false;

	public MultiListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// 展开全部条目，不限制高度
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false drops the event before ListView handles it, so neither scrolling nor
		// item clicks happen.
		if (touchDisabled) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
}
