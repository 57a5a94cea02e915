/*
 * Lays out a ring of round text buttons, one per module, around a center point, with an optional
 * start button in the middle. buildCircleItems computes each button's top-left corner, stores it
 * in that button's InnerCircleInfo tag, and onLayout later places every child at the corner its
 * tag holds. Tapping a ring button toggles its module open or closed but never closes the last
 * open one. Tapping the start button hands the listener every module in the list. Both
 * setInncerCirInfo and a count must be set before any button appears, and setDealClick and
 * setAddStart affect later clicks and builds.
 */
package com.taldalia.avatar.cardpool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldalia.avatar.R;
import com.taldalia.avatar.cardpool.model.InnerCircleInfo;
import com.taldalia.avatar.cardpool.model.LeftPageModule;

import java.util.ArrayList;

public class MyCircleView extends FrameLayout {

	public interface OnStartListener {
		public void onStart(ArrayList<LeftPageModule> leftPageModules);
	}

	/**
	 * Ring buttons are built only for the first itemCount entries, but the open count and the
	 * start callback read the whole list.
	 */
	private ArrayList<InnerCircleInfo> innerCircleInfos;

	private Context context;

	private int itemCount;
	/**
	 * Center of the ring in this view's pixel coordinates.
	 */
	private double centerX;
	private double centerY;
	private float innerCircleRadius;
	private float circleRadius;
	/**
	 * Scales step angles before Math.sin and Math.cos, which take radians.
	 */
	private final double degreeToRadian = 0.017444444444444446;
	private final int CIRCLESLOTS = 7;
	
	private OnStartListener startListener;
	
	private boolean dealClickEnabled=true;
	private boolean addStartEnabled=true;

	public MyCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		circleRadius = context.getResources().getDimension(R.dimen.circleView_circle_raduis);
		innerCircleRadius = context.getResources().getDimension(R.dimen.circleView_innercircle_raduis);
		// Integer halving of the screen width: 1080 pixels gives 540.
		centerX = context.getResources().getDisplayMetrics().widthPixels / 2;
		// Puts the top ring button's top edge at y = 0: for i = 0, y = centerY - circleRadius -
		// innerCircleRadius = 0.
		centerY = innerCircleRadius + circleRadius;
	}

	public void setInncerCirInfo(ArrayList<InnerCircleInfo> innerCircleInfos) {
		this.innerCircleInfos = innerCircleInfos;
		this.buildCircleItems();
	}

	public void setInnerCirNum(int num) {
		setCountAndCenter(num, 0, 0);
	}

	/**
	 * A zero cX or cY keeps the current center; any other value is taken as a full extent and
	 * halved with integer division, so 721 gives 360.
	 */
	public void setCountAndCenter(int num, int cX, int cY) {
		this.itemCount = num;
		if (cX != 0)
			centerX = cX / 2;
		if (cY != 0)
			centerY = cY / 2;
		buildCircleItems();
	}

	private void buildCircleItems() {
		// Without data or with a zero count nothing is rebuilt and existing children stay;
		// itemCount must not exceed the list size, or get(i) throws.
		if(innerCircleInfos==null||itemCount==0)return;
		this.removeAllViews();
		// Float division: 7 items give 51.43 degrees per step.
		float degreeDelta = 360f / itemCount;
		InnerCircleInfo cirInfo;
		// Each button is a square whose side is the inner circle's diameter.
		int innerSize = (int) (innerCircleRadius * 2);
		for (int i = 0; i < itemCount; i++) {
			cirInfo = innerCircleInfos.get(i);
			// Angles start at the top and go clockwise on screen, because y subtracts the cosine;
			// subtracting innerCircleRadius turns the ring point into the button's top-left
			// corner.
			cirInfo.x = centerX + circleRadius * Math.sin(i * degreeDelta * degreeToRadian) - innerCircleRadius;
			cirInfo.y = centerY - circleRadius * Math.cos(i * degreeDelta * degreeToRadian) - innerCircleRadius;
			LayoutInflater inflater = LayoutInflater.from(context);
			TextView textView = (TextView) inflater.inflate(R.layout.textview_circle, null);
			textView.setTag(cirInfo);
			textView.setText(cirInfo.pageModule.getTitle());
			textView.setTextColor(0xffffffff);
			// Every rebuild resets open status from the module's default flag, so earlier toggles
			// are lost.
			if(cirInfo.pageModule.getIsDefault()){
				cirInfo.pageModule.setopenStatus(1);
				textView.setBackgroundResource(R.drawable.circle_solidwhite30);
			}else{
				textView.setBackgroundResource(R.drawable.circle_empty);
				cirInfo.pageModule.setopenStatus(0);
			}
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dealClickEnabled){
						InnerCircleInfo tagInfo=(InnerCircleInfo) v.getTag();
						// The open count covers the whole list, so this refusal keeps at least one
						// module open.
						if(tagInfo.pageModule.isOpen()&&(getOpenNum()==1))Toast.makeText(context, R.string.least_select_one, Toast.LENGTH_SHORT).show();
						else{
							if(tagInfo.pageModule.isOpen())tagInfo.pageModule.setopenStatus(0);
							else tagInfo.pageModule.setopenStatus(1);
							if(tagInfo.pageModule.isOpen())v.setBackgroundResource(R.drawable.circle_solidwhite30);
							else v.setBackgroundResource(R.drawable.circle_empty);
						}
					}
				}
			});
			this.addView(textView, innerSize, innerSize);
		}
		// The start button sits at the center and gets its own InnerCircleInfo, which is not in
		// innerCircleInfos, only so that onLayout can position it.
		if(addStartEnabled){
			cirInfo = new InnerCircleInfo();
			cirInfo.x = centerX - innerCircleRadius;
			cirInfo.y = centerY - innerCircleRadius;
			LayoutInflater inflater = LayoutInflater.from(context);
			TextView textView = (TextView) inflater.inflate(R.layout.textview_circle, null);
			textView.setTag(cirInfo);
			textView.setText(R.string.cardpool_start);
			textView.setBackgroundResource(R.drawable.circle_solidwhite);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){notifyStartListener();}
			});
			this.addView(textView, innerSize, innerSize);
		}
	}

	/**
	 * Modules are passed in list order, each carrying its current open status; nothing happens
	 * without a listener.
	 */
	private void notifyStartListener(){
		int num=innerCircleInfos.size();
		ArrayList<LeftPageModule> leftPageModules=new ArrayList<LeftPageModule>();
		for(int i=0;i<num;i++){
			leftPageModules.add(innerCircleInfos.get(i).pageModule);
		}
		if(startListener!=null)startListener.onStart(leftPageModules);
	}
	
	private int getOpenNum(){
		int num=0;
		for(int i=0;i<innerCircleInfos.size();i++){
			if(innerCircleInfos.get(i).pageModule.isOpen())num++;
		}
		return num;
	}
	
	@Override
	protected void onLayout(boolean changed, int location, int top, int right, int bottom) {
		final int CHILDCOUNT = this.getChildCount();
		for (int i = 0; i < CHILDCOUNT; i++) {
			View child = this.getChildAt(i);
			int height = child.getMeasuredHeight();
			int width = child.getMeasuredWidth();
			InnerCircleInfo cirInfo = (InnerCircleInfo) child.getTag();
			int l, t, r, b;
			l = (int) cirInfo.x;
			t = (int) cirInfo.y;

			r = l + width;
			b = t + height;
			child.layout(l, t, r, b);
		}
	}

	public void setOnStartListener(OnStartListener ss) {
		this.startListener = ss;
	}
	
	/**
	 * When false, taps on ring buttons do nothing; the start button is unaffected.
	 */
	public void setDealClick(boolean b){
		this.dealClickEnabled=b;
	}
	
	/**
	 * Takes effect on the next build only; an existing start button stays.
	 */
	public void setAddStart(boolean b){
		this.addStartEnabled=b;
	}
}
