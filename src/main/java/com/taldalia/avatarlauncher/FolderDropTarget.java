/*
 * Drop target shown during drags of ItemInfo items with itemType 0, 1, 2, 3 or 18. It never
 * accepts a drop: onDrop notifies a Workspace source, animates the drag view shrinking into this
 * target's icon, and turns the parent background white. The end of the animation tells a Workspace
 * source that the drop finished, completes the drop on dragController, and exits spring-loaded
 * mode. onDragExit also turns the parent background white when the drag leaves without a drop.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.taldalia.avatarlauncher.widget.DragLayer;

public class FolderDropTarget extends ButtonDropTarget {

	private ColorStateList normalTextColors;
	private TransitionDrawable transitionDrawable;

	public FolderDropTarget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Only this constructor sets launcher, casting the context to Launcher. When the
		// three-argument constructor is called directly, launcher stays null and onDrop only
		// returns false.
		launcher = (Launcher) context;

	}
	 private Context context;
	 public FolderDropTarget(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        this.context = context;
	    }
	 private Launcher launcher;
	 
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Get the normal text color
        normalTextColors = getTextColors();
        Resources r = getResources();
        hoverColor = r.getColor(R.color.info_target_hover_tint);

        // transitionDrawable is taken from getCurrentDrawable as is; animateDropBack and
        // onDragExit use it without a null check.
        transitionDrawable = (TransitionDrawable) getCurrentDrawable();
        if (transitionDrawable != null) {
        }
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !LauncherApp.getInstance().isTablet()){
            setText("");
        }

    }
	 
	 // detect if an item can be dropped on this target
    protected boolean acceptsItem(Object item) {
        // Anything that is not an ItemInfo with one of these five itemType values hides the target
        // for the drag.
        return item instanceof ItemInfo && (((ItemInfo)item).itemType == 3
        		|| ((ItemInfo)item).itemType == 2
        		|| ((ItemInfo)item).itemType == 1
        		|| ((ItemInfo)item).itemType == 0
        		|| ((ItemInfo)item).itemType == 18);
    }
    
 // Checks if the drag comes from Workspace, Folder or Hotseat
    private boolean isWorkspaceLike(DragObject d) {
    	// Counts Workspace, Folder and Hotseat as workspace-like sources.
    	return d.dragSource instanceof Workspace || d.dragSource instanceof Folder || d.dragSource instanceof Hotseat;
    }

    
    // Checks if we're dragging a folder from Workspace, Folder or Hotseat
    private boolean isDraggingWorkspaceItem(DragObject d) {
        return (isWorkspaceLike(d) && (d.dragInfo instanceof FolderInfo));
    }
    

    /**
     *
     * Animates the dropped view into this target and never accepts the drop.
     */
    @Override
    public boolean onDrop(DragObject d) {
    	if (launcher != null) {
    		// A Workspace source is told before the animation starts and again, with
    		// finishFolderTargetDrop(false), when it ends.
    		if(d.dragSource instanceof Workspace){
    			((Workspace)d.dragSource).onFolderTargetDrop();
    		}
            animateDropBack(d);
            ((ViewGroup)getParent()).setBackgroundColor(Color.WHITE);
        }
    	return false;
    }
    
    /**
     * Animates the dragged view shrinking into this target's icon.
     */
    private void animateDropBack(final DragObject d) {
        DragLayer dragLayer = launcher.getDragLayer();

        Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);

        // The end rect comes from the drag view's measured size and the icon's intrinsic size.
        Rect to = computeTargetRect(d.dragView.getMeasuredWidth(), d.dragView.getMeasuredHeight(),
                transitionDrawable.getIntrinsicWidth(), transitionDrawable.getIntrinsicHeight());
        // The scale is the width ratio: a 200 px drag view shrinking to a 50 px rect gives 0.25.
        final float scale = (float)to.width() / from.width();

        // prepareDrop here and finishDrop in the end runnable bracket the drop animation.
        dragController.prepareDrop();

        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
            	if(d.dragSource instanceof Workspace){
            		((Workspace)d.dragSource).finishFolderTargetDrop(false);
            	}
            		dragController.finishDrop();
                launcher.exitSpringLoadedDragMode();
            }
        };
        // The animation runs for 285 ms and calls onAnimationEndRunnable when it ends.
        dragLayer.animateView(d.dragView, from, to, scale, 1f, 1f, 0.1f, 0.1f,
                285, new DecelerateInterpolator(2f),
                new LinearInterpolator(), onAnimationEndRunnable, 0, null);
    }
    
    @Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
	    // Unlike the other drop targets, the icon transition is not reset here, only the text
	    // color.
	    boolean isAcceptedDragSource = acceptsItem(info);
	    accepting = isAcceptedDragSource;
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
   }

   @Override
   public void onDragExit(DragObject d) {
       super.onDragExit(d);
       // After an accepted drop the look is kept; otherwise the icon, text color and parent
       // background are restored.
       if (!d.accepted) {
           transitionDrawable.resetTransition();
           setTextColor(normalTextColors);
           
           ((ViewGroup)getParent()).setBackgroundColor(Color.WHITE);
       }
   }
   

}
