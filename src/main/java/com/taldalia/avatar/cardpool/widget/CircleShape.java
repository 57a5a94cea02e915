/*
 * View that fills a circle in a single settable colour, centred in the view, with a radius of half
 * its height.
 */
package com.taldalia.avatar.cardpool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleShape extends View {
	private int color;

	public CircleShape(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 0 is a fully transparent ARGB value, so nothing visible is drawn until setColor is
		// called.
		color = 0;
	}

	public void setColor(int color) {
		this.color = color;
		// Invalidating makes the view draw again with the new colour.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int r = getHeight() / 2;
		int centerX = getWidth()/ 2, centerY = getHeight() / 2;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		canvas.drawCircle(centerX, centerY, r, paint);
	}
}
