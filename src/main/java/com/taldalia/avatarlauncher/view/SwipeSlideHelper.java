/*
 * Moves a view sideways by shifting its left and right edges, and brings it back to the left edge
 * recorded by initBounds, which must run before drag or any settle. drag stores the direction and
 * clamps movement so the view never crosses the recorded left on the way back. startSettle runs an
 * animator whose updates, handled here, step the view back and close the last pixels on the final
 * frame. finish snaps the view back at once, and pause halts the run or clears it. startBounce is
 * separate: it animates translationX out and back.
 */
package com.taldalia.avatarlauncher.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.Animator.AnimatorPauseListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.taldalia.avatarlauncher.util.DebugLog;

@SuppressLint("NewApi")
public class SwipeSlideHelper implements AnimatorListener,
		AnimatorPauseListener, AnimatorUpdateListener {
	private boolean draggingLeft;
	private static final String TAG = SwipeSlideHelper.class.getSimpleName();
	/**
	 * Settles for positions above DURATION_LIMIT take LONG_DURATION, so position 3 runs 1000 ms
	 * and position 2 runs 900 ms; bounces always use LONG_DURATION.
	 */
	private static final int LONG_DURATION = 1000;
	private static final int SHORT_DURATION = 900;
	private static final int DURATION_LIMIT = 2;

	private ValueAnimator settleAnimator;
	private ValueAnimator bounceAnimator;

	private int totalDelta;// 累计拖动过的距离
	private int delta = 0;// 在初始时设置为0，拖动时每次设置为移动的距离
	public View view;
	private int position = -1;//设置激活动画时当前view的位置
	/**
	 * Filled once, by the first initBounds call while it is empty; reset never clears it, so later
	 * positions keep this first rectangle.
	 */
	private Rect initialBounds = new Rect();// 记录原始Item视图的初始化矩形结构
	public boolean animating = false;
	private float lastFraction = 0;// 记录最后一次的动画值

	public SwipeSlideHelper(View view) {
		this.view = view;
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}

	public int getDelta() {
		return delta;
	}

	/**
	 * 获取view一共拖动过的距离
	 * 
	 * @return 一共拖动过的距离
	 */
	public int getTotalOffset() {
		// A recorded left of 0, which also covers bounds never set, falls back to the summed drag
		// distance; otherwise the offset is measured, so left 130 against 100 gives 30.
		return (initialBounds.left == 0) ? totalDelta : Math.abs(view
				.getLeft() - initialBounds.left);
	}

	/**
	 * Clears only the per-step values and keeps totalDelta and position, so a resumed settle
	 * starts its stepping from zero.
	 */
	private void resetDelta() {
		lastFraction = 0.0f;
		delta = 0;
	}
	
	private void reset(){
		totalDelta = 0;
		delta = 0;
		lastFraction = 0.0f;
		settleAnimator = null;
		position = -1;
	}

	/**
	 * 动画执行中断
	 */
	public void pause() {
		// Pausing fires onAnimationPause, which clears the step values; with no running settle,
		// all tracking is reset instead.
		if(settleAnimator!= null && settleAnimator.isRunning()){
			settleAnimator.pause();
		}else{
			reset();
		}
	}

	/**
	 * 动画立即结束
	 */
	public void finish() {
		
		// With no settle animator the view is snapped back directly. A paused one is ended, which
		// also triggers onAnimationEnd; a running one is left alone.
		if (settleAnimator == null) {
			DebugLog.log(TAG, "mAnimator == null,完成动画");
			settleToLimit();
		} else if (settleAnimator != null && settleAnimator.isPaused()) {
			DebugLog.log(TAG, "mAnimator != null,完成动画");
			settleAnimator.end();
			settleAnimator = null;
			reset();
		}
	}

	/**
	 * 直接把View移回初始的left位置
	 */
	private void settleToLimit() {
		// Left drags keep the view at or right of the recorded left, so it moves back by the gap:
		// left 130 against 100 shifts by -30. A view already past the limit on the other side
		// stays put.
		if (draggingLeft) {
			if (view.getLeft() < initialBounds.left) {
				return;
			} else {
				int deltaX = Math.abs(view.getLeft() - initialBounds.left);
				DebugLog.log(TAG, "deltaX:" + deltaX);
				view.offsetLeftAndRight(-deltaX);
			}
		} else {
			if (view.getLeft() > initialBounds.left) {
				return;
			} else {
				int deltaX = Math.abs(view.getLeft() - initialBounds.left);
				DebugLog.log(TAG, "deltaX:" + 0);
				view.offsetLeftAndRight(deltaX);
			}
		}
	}

	/**
	 * 每次拖动Item时，暂存拖动过的距离
	 * 
	 * @param newDelta
	 *            每次拖动过的距离
	 */
	public void accumulateDelta(int newDelta) {
		delta = newDelta;
		// totalDelta adds absolute steps, so -5 then +3 gives 8, while delta keeps only the latest
		// signed step.
		totalDelta = totalDelta + Math.abs(newDelta);
	}

	/**
	 * 获取当前拖动Item的delta值
	 */
	public int getCurrentDelta() {
		return delta;
	}

	/**
	 * 记录位置并初始化矩形
	 * 
	 * @param position
	 */
	public void initBounds(int position) {
		if (this.position < 0) {
			reset();
			this.position = position;
		}
		if (initialBounds.isEmpty()) {
			DebugLog.d(TAG, "初始化View的矩形结构");
			initialBounds.set(view.getLeft(), view.getTop(), view.getRight(),
					view.getBottom());
		}
	}
	
	
	public void startBounce(boolean left, int delta, int position) {
		if(left) {
			DebugLog.log(TAG, "开始动画，动画距离:" + delta + ",位置:"+ position );
			// translationX goes from 0 to delta and back to 0 in one linear second. Translation
			// leaves getLeft unchanged, so the left-based checks elsewhere don't see it.
			bounceAnimator = ObjectAnimator
					.ofFloat(view,"translationX", 0.0f,delta,0.0f);
		} else {
			DebugLog.log(TAG, "开始动画，动画距离:" + delta + ",位置:"+ position );
			bounceAnimator = ObjectAnimator
					.ofFloat(view,"translationX", 0.0f,-delta,0.0f);
		} 
		
		AnimatorListener mAnimatorListener = new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {

			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {

			}
			
			@Override
			public void onAnimationEnd(Animator animator) {

			}
			
			@Override
			public void onAnimationCancel(Animator animator) {

			}
		};
		bounceAnimator.setDuration(LONG_DURATION);
		bounceAnimator.addListener(mAnimatorListener);
		bounceAnimator.setInterpolator(new LinearInterpolator());
		bounceAnimator.start();
		
	}
	
	/**
	 * 开始动画
	 */
	public void startSettle() {
		 //开始动画前，这时候view的left属性值应大于或等于初始化的left
		if (draggingLeft) {
			if (view.getLeft() < initialBounds.left) {
				return;
			}
			// Left settles animate from 0 down to -deltaX and right settles from deltaX down to 0;
			// these values only feed the stepping in onAnimationUpdate.
			int deltaX = Math.abs(view.getLeft() - initialBounds.left);
			DebugLog.d(TAG, "开始动画，偏移量:" + deltaX + ",位置:"+ position );
			settleAnimator = ObjectAnimator.ofFloat(SwipeSlideHelper.this,
					"mDeltaX", 0.0f, -deltaX);
		//开始动画前，这时候view的left属性值应小于或等于初始化的left
		} else {	
			if (view.getLeft() > initialBounds.left) {
				return;
			}
			int deltaX = Math.abs(view.getLeft() - initialBounds.left);
			DebugLog.d(TAG, "开始动画，偏移量:" + deltaX + ",位置:"+ position);
			settleAnimator = ObjectAnimator.ofFloat(SwipeSlideHelper.this,
					"mDeltaX", deltaX, 0.0f);
		}

		if (position > DURATION_LIMIT) {
			settleAnimator.setDuration(LONG_DURATION);
		} else {
			settleAnimator.setDuration(SHORT_DURATION);
		}
		settleAnimator.setInterpolator(new DecelerateInterpolator());
		// Registering this object as update, end and pause listener is what moves the view and
		// clears state when the run ends.
		settleAnimator.addUpdateListener(this);
		settleAnimator.addListener(this);
		settleAnimator.addPauseListener(this);
		settleAnimator.start();
	}

	/**
	 * 拖动处理
	 * @param translationX
	 */
	public boolean drag(int translationX, boolean droggingLeft) {
		this.draggingLeft = droggingLeft;
		//左滑动的的处理,限定滑动时view的left属性值始终大于或者等于初始化的left
		if (draggingLeft) {
			// Moving toward the limit is clamped: with a recorded left of 100, left 110 and
			// translationX -15, only -10 is applied, totalDelta is cleared, and false reports that
			// the limit was reached. Moving away is never limited.
			if (translationX < 0) {
				if (view.getLeft() <= initialBounds.left) {
					totalDelta = 0;
					return false;
				} else {
					int distance = view.getLeft() - initialBounds.left;
					if (distance < Math.abs(translationX)) {
						view.offsetLeftAndRight(-distance);
						totalDelta = 0;
						return false;
					} else {
						view.offsetLeftAndRight(translationX);
					}
				}
			} else {
				view.offsetLeftAndRight(translationX);
				DebugLog.d(TAG, "开始拖动:"+translationX+",位置:"+position);
			}
			//右滑动的拖动处理 此时view的left属性值始终小于或者等于initialBounds.left
		} else {
			if (translationX > 0) {
				if (view.getLeft() >= initialBounds.left) {
					totalDelta = 0;
					return false;
				} else {
					int distance = initialBounds.left - view.getLeft();
					// Here reaching the limit exactly also counts as hitting it and returns false.
					if (distance <= Math.abs(translationX)) {
						view.offsetLeftAndRight(distance);
						totalDelta = 0;
						return false;
					} else {
						view.offsetLeftAndRight(translationX);
					}
				}
			} else {
				view.offsetLeftAndRight(translationX);
				DebugLog.d(TAG, "开始拖动:"+translationX+",位置:"+position);
			}
		}
		return true;
	}
	
	

	@Override
	public void onAnimationPause(Animator animator) {
		resetDelta();
	}

	@Override
	public void onAnimationResume(Animator animator) {
	}

	/**
	 * 纠正在收回作业过程中，fraction的误差值
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		if (animator != null) {
			//纠正在收回过程中，fraction的误差值
			if (animator.getAnimatedFraction() == 1.0f) {
				if(draggingLeft == false) {
					if(initialBounds.left < view.getLeft()) {
						DebugLog.d(TAG, "右边回收动画异常,位置:" + position);
					} else {
						int distance = initialBounds.left - view.getLeft();
						DebugLog.log(TAG, "右边回收矫正偏移量:"+distance+",位置:"+position);
						for (; distance > 0; distance--) {
							view.offsetLeftAndRight(1);
						}
					}
				}else if(draggingLeft == true) {
					if(view.getLeft() < initialBounds.left) {
						DebugLog.d(TAG, "左边回收动画异常,位置:" + position);
					}else
					{
						int distance = view.getLeft() - initialBounds.left;
						DebugLog.log(TAG, "左边回收矫正偏移量:"+distance+",位置:"+position);
						for (; distance > 0; distance--) {
							view.offsetLeftAndRight(-1);
						}
					}
				} 
			} else {
				float fraction = (Float) animator.getAnimatedValue();
				if(draggingLeft == false) {
					// Right settles skip their first frame and only store the value; the animated
					// values are positive, so later frames pass this check.
					if (lastFraction > 0) {
						int delta = (Math.abs(Math.round(fraction
								- lastFraction))) + 1;
						if (view.getLeft() < initialBounds.left) {
							int distance = initialBounds.left
									- view.getLeft();
							if (distance > Math.abs(delta)) {
								view.offsetLeftAndRight(delta);
							} else {
								view.offsetLeftAndRight(distance);
							}
						}
						lastFraction = fraction;
					} else {
						lastFraction = fraction;
					}
				}else if(draggingLeft == true) {
					// Each step is the rounded change plus 1, capped at the remaining gap: going
					// from 0 to -12.4 gives 13, and with 8 pixels left only -8 is applied.
					int delta = Math.abs(Math
							.round(fraction - lastFraction)) + 1;
					if (view.getLeft() > initialBounds.left) {
						int distance = view.getLeft()
								- initialBounds.left;
						if (distance > Math.abs(delta)) {
							view.offsetLeftAndRight(-delta);
							DebugLog.log(TAG, "左边回收偏移量:"+delta+",位置:"+position);
						} else {
							view.offsetLeftAndRight(-distance);
							DebugLog.log(TAG, "左边回收偏移量:"+distance+",位置:"+position);
						}
					}
					lastFraction = fraction;
				}
			}
		}
	}

	@Override
	public void onAnimationStart(Animator animator) {
		if(view != null){
			// A hardware layer is used during the run and dropped at end or cancel; only the end
			// also resets tracking.
			view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
		}
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		reset();
		if(view != null){
			view.setLayerType(View.LAYER_TYPE_NONE,null);
			view.invalidate();
		}
	}

	@Override
	public void onAnimationCancel(Animator animator) {
		if(view != null){
			view.setLayerType(View.LAYER_TYPE_NONE,null);
		}
	}

	@Override
	public void onAnimationRepeat(Animator animator) {

	}
}
