/*
 * ScrollView that stops its ancestors from intercepting a gesture once a finger goes down on it.
 * It also consumes every touch event that reaches its onTouchEvent.
 */
package com.taldalia.avatar.models;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollerView extends ScrollView {

	public MyScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public interface onItemTouchListener {

		boolean onInterceptTouchEvent(MyGridView e, MotionEvent args);

		void onTouchEvent(MyGridView e, MotionEvent motionevent);
	}

	private onItemTouchListener listener;
	private
	onItemTouchListener mActiveOnItemTouchListener; 
	public void setOnItemTouchListener(onItemTouchListener onItemTouchListener) {
		this.listener = onItemTouchListener;
	};
	private boolean dispatchOnItemTouchIntercept(final MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN) {
            mActiveOnItemTouchListener = null;
        }

        if (listener != null) {
        }
        return false;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Masked action: a second finger gives ACTION_POINTER_DOWN, not ACTION_DOWN, so only the
		// first touch of a gesture makes the request.
		final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
        // getParent() must be non-null. The framework clears this request when each new gesture
        // starts, so it is made again on every ACTION_DOWN.
        case MotionEvent.ACTION_DOWN:
        		// Keep the parent from taking over this gesture
        		getParent().requestDisallowInterceptTouchEvent(true);
				break;
        default:
        		break;
        }
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true whatever the scroll result is keeps the rest of each gesture coming to
		// this view.
		super.onTouchEvent(ev);
		return true;
	}
}
