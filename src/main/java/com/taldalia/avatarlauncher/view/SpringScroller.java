/*
 * A scroller that tracks x and y with two Rebound springs from one SpringSystem and turns their
 * double values into rounded integer positions. Callers seed positions with setStartAndEnd or
 * flingWithVelocity, pull an out-of-range position back with clampToRange, and halt both springs
 * with stop. Each frame they read getX, getY and the rest flags. The springs' listener callbacks
 * point back at this object but take no action.
 */
package com.taldalia.avatarlauncher.view;

import android.content.Context;
import android.view.animation.Interpolator;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringConfigRegistry;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

/**
 * Scroller driven by two Rebound springs, one for each axis.
 */
public class SpringScroller implements SpringListener {

	/**
	 * This special spring configuration is used to create the rubber band
	 * behavior when a position is out of range.
	 */
	private static final SpringConfig rubberBandConfig = SpringConfig.fromOrigamiTensionAndFriction(25, 15);
	/**
	 * This spring configuration is used to create the fling behavior.
	 */
	private static final SpringConfig coastingConfig = SpringConfig.fromOrigamiTensionAndFriction(0, 0.5);


	// This is the spring that animates the horizontal portion of fling and bounce.
	private final Spring horizontalSpring;
	// This the spring that animates the vertical portion of the fling and bounce.
	private final Spring verticalSpring;
	private final SpringSystem springSystem = SpringSystem.create();

	
	public SpringScroller(Context context) {
		this(context, null);
	}
	public SpringScroller(Context context, Interpolator interpolator) {
		this(context, interpolator, true);
	}
	public SpringScroller(Context context, Interpolator interpolator, float bounceCoefficientX, float bounceCoefficientY) {
		this(context, interpolator, true);
	}
	public SpringScroller(Context context, Interpolator interpolator, float bounceCoefficientX, float bounceCoefficientY,
			boolean flywheel) {
		this(context, interpolator, flywheel);
	}
	public SpringScroller(Context context, Interpolator interpolator, boolean flywheel) {
		
		// The registry is a process-wide singleton, so every new scroller registers the two
		// configurations again under the same names.
		SpringConfigRegistry.getInstance().addSpringConfig(rubberBandConfig, "rubber-banding");
		SpringConfigRegistry.getInstance().addSpringConfig(coastingConfig, "coasting");

		this.horizontalSpring = springSystem.createSpring().addListener( this
				);
		this.verticalSpring = springSystem.createSpring().addListener(this);
	

	}
	public final void setProgress(float progress) {
	}

	/**
	 * Return whether or not both springs in this system are at rest.
	 */
	public final boolean isAtRest() {
		return this.horizontalSpring.isAtRest() && this.verticalSpring.isAtRest();
	}

	public final int getX() {
		// Rounds half up, so a spring value of 12.5 reads as 13 and 12.4 as 12.
		return (int) Math.round(this.horizontalSpring.getCurrentValue());
	}

	public final int getY() {
		return (int) Math.round(this.verticalSpring.getCurrentValue());
	}


	public float getVelocity() {
		// The combined speed is the Euclidean length of both velocities, truncated to an int: vX 3
		// and vY 4 give 5, and a length of 3.9 gives 3.
		double vX = this.horizontalSpring.getVelocity();
		double vY = this.verticalSpring.getVelocity();
		return (int) Math.sqrt(vX * vX + vY * vY);
	}
	public final int getStartX() {
		return (int) Math.round(this.horizontalSpring.getStartValue());
	}

	public final int getStartY() {
		return (int) Math.round(this.verticalSpring.getStartValue());
	}

	public final int getEndX() {
		return (int) Math.round(this.horizontalSpring.getEndValue());

	}

	public final int getEndY() {
		return (int) Math.round(this.verticalSpring.getEndValue());
	}
	public boolean isMoving() {
		// True while either spring is still in motion, the exact opposite of isAtRest.
		return horizontalSpring.isAtRest() == false || verticalSpring.isAtRest() == false;
	}

	public void setStartAndEnd(int startX, int startY, int endX, int endY) {
		// Setting the current value first stops the spring there; the new end value then starts it
		// moving toward endX.
		this.horizontalSpring.setCurrentValue(startX).setEndValue(endX);
		this.verticalSpring.setCurrentValue(startY).setEndValue(endY);


	}



	/**
	 * 设置两个Spring的currentValue；若水平值超出范围，把水平Spring的终点设为边界，
	 * 否则若竖直值超出范围，把竖直Spring的终点设为边界，并使用回弹配置
	 */
	public boolean clampToRange(int mCurrentX, 
			int mCurrentY, 
			int mOriginX, 
			int mFinalX, 
			int mOriginY, 
			int mFinalY) {
		
		// Passing false keeps each spring's velocity and end value, so an ongoing motion continues
		// from the new position.
		horizontalSpring.setCurrentValue(mCurrentX,false);
		verticalSpring.setCurrentValue(mCurrentY,false);
		// The horizontal axis is checked first, and y is not examined when x is out of range, so
		// at most one axis is pulled back per call. With origin 0 and final 100 on both axes, x =
		// 130 sets the horizontal end to 100, while x = 50, y = -20 sets the vertical end to 0.
		if (mCurrentX <= mFinalX && mCurrentX >= mOriginX) {
			if (mCurrentY > mFinalY || mCurrentY < mOriginY) {
				if (mCurrentY > mFinalY) {
					this.verticalSpring.setEndValue(mFinalY);
				} else if (mCurrentY < mOriginY) {
					this.verticalSpring.setEndValue(mOriginY);
				}
				this.verticalSpring.setSpringConfig(rubberBandConfig);
			}
		} else {
			if (mCurrentX > mFinalX) {
				this.horizontalSpring.setEndValue(mFinalX);
			} else if (mCurrentX < mOriginX) {
				this.horizontalSpring.setEndValue(mOriginX);
			}
			this.horizontalSpring.setSpringConfig(rubberBandConfig);
		}
		// Returns true on every path.
		return true;
	}

	public void flingWithVelocity(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// Zero tension gives no pull toward an end value, so each spring coasts from its start at
		// the given velocity and slows only through friction.
		horizontalSpring.setSpringConfig(coastingConfig)
		.setCurrentValue(startX)
		.setVelocity(velocityX);
		verticalSpring.setSpringConfig(coastingConfig)
		.setCurrentValue(startY)
		.setVelocity(velocityY);
	}
	public void onBounce(int position, int delta, int limit){
	}

	public void onSettle(int position, int delta, int limit) {

	}

	public void stop() {
		// Both springs stop where they are, so isAtRest is true afterwards.
		horizontalSpring.setAtRest();
		verticalSpring.setAtRest();
	}



	@Override
	public void onSpringUpdate(Spring spring) {


	}
	@Override
	public void onSpringActivate(Spring spring) {
	}
	@Override
	public void onSpringAtRest(Spring spring) {
	}


	@Override
	public void onSpringEndStateChange(Spring spring) {

	}

	

}
