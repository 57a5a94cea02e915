/*
 * Makes an EditText whose right compound drawable works as a clear button. The drawable is
 * captured once at construction and swapped in or out by setClearDrawableVisible, which also
 * records the state in clearVisible for onTouchEvent. Text changes show it whenever text is
 * present, losing focus hides it, and a touch release over it empties the field. While an error is
 * set, touches and focus changes leave it alone.
 */
package com.taldalia.avatar.ui.commonui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText implements View.OnFocusChangeListener {
	private Drawable clearDrawable;
	private boolean clearVisible;

	public ClearableEditText(Context context) {
		super(context);
		initView(context);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// the right compound drawable serves as the clear button
		clearDrawable = getCompoundDrawables()[2];

		setOnFocusChangeListener(this);
		
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				boolean visible = s.length() > 0;

				setClearDrawableVisible(visible);
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Starts hidden even if a right drawable came from XML.
		setClearDrawableVisible(false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getError() == null) {
			if (clearVisible && event.getAction() == MotionEvent.ACTION_UP) {
				float x = event.getX();
				// The hit area is the right drawable's strip. With width 300, paddingRight 10 and
				// totalPaddingRight 50, a release at x 250 to 290 clears the text.
				if (x >= getWidth() - getTotalPaddingRight() &&
					x <= getWidth() - getPaddingRight()) {
					clearText();
				}			
			}
		}
		return super.onTouchEvent(event);
	}

	private void clearText() {
		if (getText().length() > 0) {
			setText("");
		}
	}

	public void setClearDrawableVisible(boolean visible) {
		// The other three drawables are passed back unchanged, so only the right slot changes.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], 
				visible ? clearDrawable : null, 
				getCompoundDrawables()[3]);	
		clearVisible = visible;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (getError() != null) {
			return;
		}

		if (hasFocus) {
			if (getText().length() > 0) {
				setClearDrawableVisible(true);
			}
		}
		else {
			setClearDrawableVisible(false);
		}
	}

	@Override
	public void setError(CharSequence error, Drawable drawable) {
		// A non-null error also puts the clear drawable back, even when the field is empty.
		if (error != null) {
			setClearDrawableVisible(true);
		}

		super.setError(error, drawable);
		
	}

}
