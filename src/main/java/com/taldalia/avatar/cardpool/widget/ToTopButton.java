/*
 * An image button that starts hidden and slides in from below with show or slides out downward
 * with hide. The visible flag makes repeated calls in the same direction do nothing, so a caller
 * can invoke either one often without restarting the animation. Each call cancels any running
 * slide before starting its own.
 */
package com.taldalia.avatar.cardpool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ToTopButton extends ImageView{
	
	private boolean visible;

	public ToTopButton(Context context) {
		super(context);	
		resetState();
	}

	public ToTopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetState();
	}

	public ToTopButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resetState();
	}
	
	/**
	 * The view starts GONE with the flag matching, so the first show animates.
	 */
	private void resetState(){
		setVisibility(View.GONE);
		visible = false;
	}
	
	public void show(){
		if(!visible){
			if(animation != null)
				animation.cancel();
			// Y moves from one parent height below its place to its place, over animationDuration
			// milliseconds with deceleration.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(animationDuration);
			animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
			startAnimation(animation);
			setVisibility(View.VISIBLE);
			visible = true;
		}
	}
	
	public void hide(){
		if(visible){
			if(animation != null)
				animation.cancel();
			// The reverse slide, from its place to one parent height lower, with acceleration.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
			animation.setDuration(animationDuration);
			animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
			startAnimation(animation);
			setVisibility(View.GONE);
			visible = false;
		}
	}
	
	/**
	 * Slide length in milliseconds, shared by show and hide.
	 */
	private int animationDuration = 500;
	private Animation animation;
}
