/*
 * LinearLayout that copies its pressed and hovered state onto a sibling view, looked up in its
 * parent by an id from the DrawableStateProxyView styleable attribute. The layout itself is not
 * focusable, and onHoverEvent returns false.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DrawableStateProxyView extends LinearLayout{
    private int targetId;
    private View targetView;

    public DrawableStateProxyView(Context context) {
	this(context, null);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.ProxyViewStyleables.DrawableStateProxyView, defStyle, 0);
	// Defaults to -1 when the attribute is not set.
	targetId = a.getResourceId(0, -1);
	a.recycle();
	
	setFocusable(false);
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The target is looked up on the first state change and cached; if it is not found, the
        // lookup is tried again on the next change. The parent is cast to View.
        if (targetView == null) {
            targetView = ((View) getParent()).findViewById(targetId);
        }
        if (targetView != null) {
            targetView.setPressed(isPressed());
            targetView.setHovered(isHovered());
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }
}
