/*
 * An AutoCompleteTextView that filters on any text length and refreshes suggestions when it gains
 * focus.
 */
package base.utils.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class InstantAutoComplete extends AutoCompleteTextView {

	public InstantAutoComplete(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public InstantAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InstantAutoComplete(Context context) {
		super(context);
	}

	@Override
	public boolean enoughToFilter() {
		// Always true, so the threshold is ignored and even empty text filters.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// On gaining focus with non-blank text, filtering starts at once with keyCode 0, so
		// suggestions show without typing.
		if (focused && getText() != null &&
				!"".equals(getText().toString().trim())) {
			performFiltering(getText(), 0);
		}
	}
	
	/**
	 * 执行筛选（提示候选）的工作
	 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		try {
			// Exceptions from the filter are caught and dropped, leaving the view running.
			super.performFiltering(text, keyCode);
		} catch (Exception e) {
		}
	}
}
