/*
 * A drop target that opens an app's system details screen when a dragged app or shortcut is
 * checked against it, while never accepting the drop itself. onDragStart shows or hides the parent
 * container, depending on whether the drag source supports app info, and resets the cross-fading
 * background and the text colour. onDragEnter tints the text and fades the background in, and
 * onDragExit undoes that unless the drag finished.
 */
package com.taldalia.avatarlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatarlauncher.CellLayout.CellInfo;
import com.taldalia.avatarlauncher.compat.UserHandleCompat;

public class InfoDropTarget extends ButtonDropTarget {

    private ColorStateList defaultTextColors;
    private TransitionDrawable transitionDrawable;


    public InfoDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Kept so that drag start and drag exit can restore the normal colours after hover
        // tinting.
        defaultTextColors = getTextColors();
        final Resources r = getResources();
        hoverTextColor = r.getColor(R.color.info_target_hover_tint);
        transitionDrawable = (TransitionDrawable) getCurrentDrawable();

        // When the view has no drawable, the info selector is loaded and installed as the start
        // drawable, so the drag callbacks have a transition to run.
        if(transitionDrawable == null) {
            transitionDrawable = (TransitionDrawable) r.getDrawable(R.drawable.info_target_selector);
            setCompoundDrawablesRelativeWithIntrinsicBounds(transitionDrawable, null, null, null);
        }
        if (transitionDrawable != null) {
            transitionDrawable.setCrossFadeEnabled(true);
        }
        // If we're in landscape mode, then we don't show the text.
        final boolean landscapeMode = r.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        if (landscapeMode && !LauncherApp.getInstance().isCompactLayout()) {
            setText("");
        }
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject d) {
        ComponentName compName = null;

        // The first matching type supplies the component name: the app's own component, then a
        // shortcut's intent target, then the generic item field.
        if (d.dragInfo instanceof AppInfo) {
            compName = ((AppInfo) d.dragInfo).componentName;
        } else if (d.dragInfo instanceof ShortcutInfo) {
            compName = ((ShortcutInfo) d.dragInfo).intent.getComponent();
        } else if (d.dragInfo instanceof ItemInfo) {
            compName = ((ItemInfo) d.dragInfo).componentName;
        }

        // Only CellInfo carries its own user; any other item is shown for the current user.
        UserHandleCompat user = (d.dragInfo instanceof CellInfo) ?
                ((CellInfo) d.dragInfo).user : UserHandleCompat.current();

        if (compName != null) {
            // The details screen opens here, during the drop check. The method then reports the
            // drop as neither consumed nor accepted.
            launcherController.startApplicationDetailsActivity(compName, user);
        }

        d.dropConsumed = false;
        return false;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // The drag source decides, for each drag, whether this target takes part; when it does
        // not, the whole parent is hidden for that drag.
        isDragActive = source.supportsAppInfoDropTarget();
        transitionDrawable.resetTransition();
        setTextColor(defaultTextColors);
        ((ViewGroup)getParent()).setVisibility(isDragActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        isDragActive = false;
    }

    @Override
    public void onDragEnter(DropTarget.DragObject d) {
        super.onDragEnter(d);
        // Shortcuts whose flags are zero keep their normal text colour, while every other item is
        // tinted. The background fade starts in both cases.
        if (d.dragInfo instanceof ShortcutInfo) {
            if (((ShortcutInfo) d.dragInfo).flags != 0) {
                setTextColor(hoverTextColor);
            }
        } else {
            setTextColor(hoverTextColor);
        }
        transitionDrawable.startTransition(transitionDuration);
    }

    @Override
    public void onDragExit(DropTarget.DragObject d) {
        super.onDragExit(d);
        // After a completed drag the hover look stays as it is; a plain exit restores the
        // background and the text colours.
        if (!d.dragComplete) {
            transitionDrawable.resetTransition();
            setTextColor(defaultTextColors);
        }
    }
}
