/*
 * A LinearLayout that, as soon as it is built, gives itself layout params of full parent width,
 * zero height and a one-pixel bottom margin; all three constructors end in the three-argument one.
 */
package com.taldalia.avatar.cardpool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BottomLineLayout extends LinearLayout {

	public BottomLineLayout(Context context) {
		this(context, null);
	}

	public BottomLineLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomLineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Zero height means the layout takes no vertical space unless other params replace these.
		LayoutParams dividerLp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		dividerLp.bottomMargin = 1;
		setLayoutParams(dividerLp);
	}
}
