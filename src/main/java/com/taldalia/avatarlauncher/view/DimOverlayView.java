/*
 * A View that fills a rectangle the size of the default display with translucent black on every
 * draw, starting at the view's own top-left corner. The display size is taken once, in the
 * constructor.
 */
package com.taldalia.avatarlauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * View that draws a screen-sized semi-opaque overlay.
 */
public class DimOverlayView extends View {
	
	private ColorDrawable overlayDrawable;
	/**
	 * ARGB hex: alpha 0xBF is 191 of 255, so the fill is black at about 75% opacity.
	 */
	private static final String OVERLAY_COLOR = "#BF000000";
	private int screenWidth;
	private int screenHeight;

	public DimOverlayView(Context context) {
		this(context, null);
	}

	public DimOverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DimOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDisplay();
	}

	private void initDisplay() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		overlayDrawable = new ColorDrawable(Color.parseColor(OVERLAY_COLOR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawOverlay(canvas);
	}

	private void drawOverlay(Canvas canvas) {
		// The bounds come from the display size, not from the view's measured size, so the fill
		// may extend past or fall short of the view.
		Rect rect = new Rect(0, 0, screenWidth, screenHeight);
		overlayDrawable.setBounds(rect);
		overlayDrawable.draw(canvas);
	}

}
