/*
 * A RelativeLayout that reports size changes and intercepted touch events to optional listeners
 * set on it.
 */
package base.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
	private SizeChangeListener resizeListener;

	/**
	 * The only constructor, so the view needs an AttributeSet, as when inflated from layout XML.
	 */
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 大小改变时通知监听器。
	 * @param w            变更后的宽度
	 * @param h            变更后的高度
	 * @param oldw         变更前的宽度
	 * @param oldh         变更前的高度
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs after the base class has applied the new size.
		if(resizeListener != null){
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}
	
	/**
	 * 拦截触摸事件时通知监听器。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The listener's return value is ignored, so it only observes; RelativeLayout still
		// decides interception.
		if(touchListener != null){
			touchListener.onInterceptTouch(event);
		}
		return super.onInterceptTouchEvent(event);
	}

	// set相对布局改变大小此部分
	public void setOnResizeListener(SizeChangeListener l) {
		resizeListener = l;
	}
	
	// 此部分为相对布局拦截触摸事件此部分
	private TouchInterceptListener touchListener;
	
	public void setOnInterceptTouchListener(TouchInterceptListener l){
		touchListener = l;
	}
	
	public interface SizeChangeListener {
		abstract void onResize(int w, int h, int oldw, int oldh);
	}

	public interface TouchInterceptListener {
		abstract boolean onInterceptTouch(MotionEvent ev);
	}
}
