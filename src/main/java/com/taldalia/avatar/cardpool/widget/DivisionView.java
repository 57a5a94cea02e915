/*
 * A full-width separator whose height comes from a dimension resource and whose background follows
 * the user's semi-transparent setting. That setting is read once, when the view is built, and
 * setCardMode can switch the background later.
 */
package com.taldalia.avatar.cardpool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.manager.CardpoolManager;

public class DivisionView extends View {
	public DivisionView(Context context) {
		this(context, null);
	}

	public DivisionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DivisionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// getDimension returns pixels as a float, so the cast drops any fraction.
		int height = (int) context.getResources().getDimension(R.dimen.division_height);
		ViewGroup.LayoutParams divisionLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		setLayoutParams(divisionLP);
		setCardMode(CardpoolManager.getInstance().getUserConfig().isSemiTransparentMode());
	}
	
	/**
	 * True gives a transparent background and false the white card background, so the separator
	 * blends with whichever card style is active.
	 */
	public void setCardMode(boolean semiTransparentMode){
		if(semiTransparentMode){
			setBackgroundResource(R.color.transparent);
		}else{
			setBackgroundResource(R.color.at_whitecard_bg);
		}
	}
}
