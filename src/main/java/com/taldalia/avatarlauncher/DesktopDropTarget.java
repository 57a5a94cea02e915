/*
 * Drop target that is shown during a drag only when the source is a Folder or the all-multi-app
 * view is open, and that adds a desktop shortcut when a multi-app clone shortcut is dropped on it.
 * onFinishInflate sets up the hover color and a cross-fading icon. onDragStart decides whether the
 * target accepts and hides or shows the parent. onDragEnter highlights the target and closes an
 * open folder holder, and onDragExit restores the normal look unless the drop was accepted. The
 * drag callbacks use transitionDrawable and normalTextColors, so they rely on onFinishInflate
 * having run first.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.model.MultiAppShortcutInfo;
import com.taldalia.avatarlauncher.theme.util.ToastUtils;

public class DesktopDropTarget extends ButtonDropTarget {

	private ColorStateList normalTextColors;
	private TransitionDrawable transitionDrawable;

	public DesktopDropTarget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	 public DesktopDropTarget(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);

	    }
	 
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Get the normal text color
        normalTextColors = getTextColors();
        Resources r = getResources();
        hoverColor = r.getColor(R.color.destop_target_hover_tint);

        // When getCurrentDrawable returns null, the selector is loaded and set as the top compound
        // drawable, so the drag callbacks can call transitionDrawable without a null check.
        transitionDrawable = (TransitionDrawable) getCurrentDrawable();
        if (transitionDrawable == null) {
            transitionDrawable =
                    (TransitionDrawable) r.getDrawable(R.drawable.destop_target_selector);
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, transitionDrawable, null, null);
        }
        if (transitionDrawable != null) {
            transitionDrawable.setCrossFadeEnabled(true);
        }
        // In landscape on a non-tablet device the label is cleared, so only the icon shows.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !LauncherApp.getInstance().isTablet()){
            setText("");
        }

    }
	/**
    *
    * Adds a desktop shortcut for a dropped multi-app item.
    */
   @Override
   public boolean onDrop(DragObject d) {
       // The cast assumes dragInfo is an ItemInfo; any other type throws ClassCastException before
       // the type check below.
       final ItemInfo item = (ItemInfo) d.dragInfo;
       
       if(item instanceof MultiAppShortcutInfo){
    	   ApkItem apkItem = ((MultiAppShortcutInfo)item).item;
    	   // Passes the clone's ApkItem to LauncherController with the "add" action, then confirms
    	   // with a short toast.
    	   LauncherController.handleshortcut(apkItem,"add");
    	   ToastUtils.getInstance().showResId(R.string.add_shortcut, Toast.LENGTH_SHORT);

       }
       
       // Returns false in every case, including after the shortcut has been added.
       return false;
   }
   
   @Override
	 public void onDragStart(DragSource source, Object info, int dragAction) {
	     boolean isAcceptedDragSource ;
	     if(source instanceof Folder)
	     {
	    	 isAcceptedDragSource = true;
	     }else if(LauncherController.isAllMultiAppViewOpen()){
	    	 isAcceptedDragSource = true;
	     }else {
	    	 isAcceptedDragSource = false;
	     }
	     // These item checks run after the source check, so state 1 or a clone that has its home
	     // icon hides the target even for a drag from a Folder.
	     if(info instanceof MultiAppShortcutInfo){
	    	 if(((MultiAppShortcutInfo)info).state == 1){
					isAcceptedDragSource = false;
	    	 }else if(launcher.getModel().hasClone(((MultiAppShortcutInfo)info).item)){
					isAcceptedDragSource = false;
	    	 }
	    	 
	     }
	     
	     
	     // Each drag starts from the un-highlighted icon and the normal text color, so a hover
	     // state left by an earlier drag does not carry over.
	     accepting = isAcceptedDragSource;
	     transitionDrawable.resetTransition();
	     setTextColor(normalTextColors);

	     // Hide/Show the drop target
	     ((ViewGroup) getParent()).setVisibility(
	             accepting ? View.VISIBLE : View.GONE);
	 }
   
   @Override
   public void onDragEnd() {
       super.onDragEnd();
       accepting = false;
   }

   @Override
	public void onDragEnter(DragObject d) {
		super.onDragEnter(d);
       setTextColor(hoverColor);
       d.dragView.setColor(hoverColor);
       transitionDrawable.startTransition(transitionDuration);
       
       // Entering the target closes any open folder holder so it does not cover the target.
       if(LauncherController.isFolderHolderOpen()){
    	   LauncherController.closeFolder(false);
       }
   }
   
   @Override
   public void onDragOver(DragObject d) {
	   super.onDragOver(d);
   }
   
   @Override
   public void onDragExit(DragObject d) {
       super.onDragExit(d);
       // After an accepted drop the hover look is kept; it is reset only when the drag leaves
       // without a drop.
       if (!d.accepted) {
           transitionDrawable.resetTransition();
           setTextColor(normalTextColors);
       }
   }
   

}
