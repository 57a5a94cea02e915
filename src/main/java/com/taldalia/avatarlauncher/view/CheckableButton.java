/*
 * A Button whose background sits inside a layer drawable that darkens it while pressed and fades
 * it while disabled. Its colour and checked border both live on one shape drawable, which is
 * loaded on first use and shared by every setter. The colour setters tint that shape and
 * setChecked adds or removes a black stroke on it. Each change then goes back through
 * setBackground, so the press and disabled feedback is applied again.
 */
package com.taldalia.avatarlauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.taldalia.resources.AppResources;

public class CheckableButton extends Button
{
    
  /**
   * Darkens the wrapped drawable while pressed and fades it while disabled.
   */
  protected class PressStateDrawable extends LayerDrawable
  {
	/**
	 * Multiplies each colour channel by LTGRAY's 0xCC (about 0.8) and adds 1, so a channel of 200
	 * becomes 200*204/255+1 = 161.
	 */
	protected ColorFilter pressedFilter = new LightingColorFilter(
			Color.LTGRAY, 1);
	protected int disabledAlpha = 100;
	protected int enabledAlpha = 255;

	public PressStateDrawable(Drawable drawable)
	{
	  super(new Drawable[] { drawable });
	}

	@Override
	public boolean isStateful()
	{
	  return true;
	}

	@Override
	protected boolean onStateChange(int[] states)
	{
	  boolean enabled = false;
	  boolean pressed = false;

	  // Only the enabled and pressed states are read; any other state in the set is ignored.
	  for (int state : states)
	  {
		if (state == android.R.attr.state_enabled)
		  enabled = true;
		else if (state == android.R.attr.state_pressed)
		  pressed = true;
	  }

	  // mutate() keeps the filter and alpha below from changing other drawables that share this
	  // one's constant state. The pressed branch leaves alpha at whatever value an earlier state
	  // set.
	  mutate();
	  if (enabled && pressed)
	  {
		setColorFilter(pressedFilter);
	  }
	  else if (!enabled)
	  {
		setColorFilter(null);
		setAlpha(disabledAlpha);
	  }
	  else
	  {
		setColorFilter(null);
		setAlpha(enabledAlpha);
	  }
	  invalidateSelf();

	  // Passing the states on lets the wrapped layer react to them as well.
	  return super.onStateChange(states);
	}

  }

  private GradientDrawable bgDrawable;
  
  private boolean checked = false;

  private GradientDrawable getBgDrawable() {
	  
	  if(bgDrawable == null) {
		  // The resource is cast to a shape drawable and mutated once, so colour and stroke edits
		  // stay on this button's copy and don't reach other users of the same resource.
		  bgDrawable = (GradientDrawable)getResources().getDrawable(AppResources.DrawableResources.btn_shape);
		  bgDrawable.mutate();
	  }
	  return bgDrawable;
  }
  
  public CheckableButton(Context context, AttributeSet attrs, int defStyle)
  {
	super(context, attrs, defStyle);
  }

  public CheckableButton(Context context, AttributeSet attrs)
  {
	this(context, attrs, 0);
  }

  public CheckableButton(Context context)
  {
	this(context, null);
  }

  @Override
  public void setBackground(Drawable background)
  {
	  // A plain colour is moved onto the shared shape drawable, so the shape and any checked
	  // stroke are kept.
	  if(background instanceof ColorDrawable) {
			  GradientDrawable drawable = getBgDrawable();
			  if(drawable != null) {
				  drawable.setColor(((ColorDrawable)background).getColor());
				  background = drawable;
			  }
	  }
	// Every non-null background is wrapped, so pressed and disabled feedback works for any drawable.
	super.setBackground(background == null ? null : new PressStateDrawable(background));
  }
  
  @Override  
  public void setBackgroundColor(int color) {  
	  GradientDrawable drawable = getBgDrawable();
	  if(drawable != null) {
		  drawable.setColor(color);
	  }
	  
	  // Going through setBackground wraps the shape in a new press-state layer.
	  setBackground(drawable);
  }
  /**
   * 画边框部分
   */
 public void setChecked(boolean checked){
	 // When the state doesn't change, nothing is restroked or redrawn.
	 if(this.checked != checked){
		 this.checked = checked;
		 GradientDrawable drawable = getBgDrawable();
		 if(drawable != null) {
			 if(this.checked){
				 drawable.setStroke(6, Color.BLACK);
			 }else{
				 drawable.setStroke(0, 0);
			 }
			 setBackground(drawable);
		 }
	 }
 }
 
 public boolean isChecked(){
	 return checked;
 }


}
