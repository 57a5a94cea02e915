/*
 * A GridView measured to the full height of its rows, whose touches can be switched off.
 */
package base.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 自定义MultiGridView，防止垂直滚动条的出现
 */
public class MultiGridView extends GridView {
	public boolean touchDisabled = false;

	public MultiGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST height, 536870911, lets GridView measure every row instead of a
		// scrollable window.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While touchDisabled is set, every event is refused before the grid or its children see
		// it.
		if (touchDisabled) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
}
