/*
 * A drop-target button that opens the launcher's change-app panel for a shortcut dropped on it.
 * onDragStart judges the dragged item and shows or hides the parent container to match.
 * onDragEnter and onDragExit tint the text and run or reset the icon's cross-fade. onDrop resolves
 * the item to an ApkItem and calls ShowChangeAppLay. onFinishInflate must run before any drag
 * callback, since it sets the drawable and the saved text colors those callbacks use.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.taldalia.avatarlauncher.ButtonDropTarget;
import com.taldalia.avatarlauncher.DragSource;
import com.taldalia.avatarlauncher.DropTarget;
import com.taldalia.avatarlauncher.LauncherApp;
import com.taldalia.avatarlauncher.LauncherUtilities;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.ShortcutInfo;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.model.MultiAppShortcutInfo;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;

/**
 * DropTarget that shows the change-app panel for the dragged app.
 */
public class ChangeAppDropTarget extends ButtonDropTarget {
    /**
     * Text colors captured at inflate time, restored when a drag starts and when a drag exits
     * without completing.
     */
    private ColorStateList originalTextColors;
    /**
     * Cross-fading icon: it starts on drag enter and is reset on drag start and on an incomplete
     * exit.
     */
    private TransitionDrawable transitionDrawable;

    public ChangeAppDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeAppDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        originalTextColors = getTextColors();

        final Resources res = getResources();
        hoverColor = res.getColor(R.color.multiapp_target_hover_tint);

        // A drawable the inflated button already has is used as is; otherwise the selector
        // resource is loaded and set as the top compound drawable.
        transitionDrawable = (TransitionDrawable) getCurrentDrawable();
        if (transitionDrawable == null) {
            transitionDrawable =
                    (TransitionDrawable) res.getDrawable(R.drawable.changeapp_target_selector);
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, transitionDrawable, null, null);
        }
        if (transitionDrawable != null) {
            transitionDrawable.setCrossFadeEnabled(true);
        }
        // In landscape on a screen that is not large, the label is cleared so only the icon shows.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                !LauncherApp.getInstance().isLargeScreen()) {

            setText("");
        }

    }

    /**
     * 当drop时触发
     * dragObject.dragInfo表示被拖拽的对象
     */
    @Override
    public boolean onDrop(DropTarget.DragObject d) {
        // Multi-app items carry their own ApkItem in item, so no model lookup is needed.
        if (d.dragInfo instanceof MultiAppShortcutInfo) {
            MultiAppShortcutInfo multiApp = (MultiAppShortcutInfo) d.dragInfo;
            launcher.ShowChangeAppLay(multiApp.item, multiApp);
        } else if (d.dragInfo instanceof ShortcutInfo) {
            ShortcutInfo item = (ShortcutInfo) d.dragInfo;
            Intent intent = item.getIntent();
            // Virtual-URI shortcuts name their package in the URI's package parameter and carry a
            // user id. The ApkItem is looked up by both. A failed lookup only logs, and no panel
            // opens.
            if (MultiAppUtils.isVirtualUriIntent(intent)) {
                String pkgName = MultiAppUtils.getUriParamValue(intent, "package");
                int userId = MultiAppUtils.getUserId(intent);
                ApkItem pkgInfo = launcher.getModel().getApkItem(pkgName, userId);
                if (pkgInfo != null) {
                    launcher.ShowChangeAppLay(pkgInfo, (ShortcutInfo) d.dragInfo);
                } else {
                    Log.d("ChangeAppDropTarget", "acceptDrop get apkItem is null");
                }
            } else {
                // Other shortcuts get an ApkItem built from their component's package and class. A
                // null title or realName becomes an empty string, and -1 is passed as the last
                // argument.
                String enLabel = item.title != null ? item.title.toString() : "";
                String cnLabel = item.realName != null ? item.realName.toString() : "";
                ApkItem pkgInfo = new ApkItem(intent.getComponent().getPackageName(),
                        intent.getComponent().getClassName(),
                        enLabel, cnLabel, item.mIconPath, -1);
                launcher.ShowChangeAppLay(pkgInfo, (ShortcutInfo) d.dragInfo);
            }
        }
        // The drop reports false, and cleanup of the drag view is not deferred for a post-drop
        // animation.
        d.deferDragViewCleanupPostAnimation = false;
        return false;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // Acceptance is first judged by type and intent, then overridden for multi-app items
        // below.
        dropAccepted = isDropAccepted(info);
        if (info instanceof MultiAppShortcutInfo) {
            // multi-app items are judged only by their state
            final MultiAppShortcutInfo multiApp = (MultiAppShortcutInfo) info;
            // Example: a multi-app item with state 1 is refused, and any other state is accepted,
            // whatever isDropAccepted returned, including when the feature is disabled.
            dropAccepted = multiApp.state != 1;
        }

        // Clears visuals left from a previous drag before the parent is shown or hidden.
        transitionDrawable.resetTransition();
        setTextColor(originalTextColors);
        ((ViewGroup) getParent()).setVisibility(dropAccepted ? VISIBLE : GONE);
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        // Cleared so acceptance from this drag does not carry into the next one.
        dropAccepted = false;
    }

    @Override
    public void onDragEnter(DropTarget.DragObject d) {
        super.onDragEnter(d);
        setTextColor(hoverColor);
        d.dragView.setColor(hoverColor);
        transitionDrawable.startTransition(transitionDuration);
    }

    @Override
    public void onDragExit(DropTarget.DragObject d) {
        super.onDragExit(d);
        // When the drag completed on this target, the hover tint and transition are left in place.
        if (!d.dragComplete) {
            transitionDrawable.resetTransition();
            setTextColor(originalTextColors);
        }
    }

    /**
     * itemType 1 is accepted only for a virtual-URI intent and itemType 0 always. Other types and
     * non-ShortcutInfo objects are refused. When isDisabledFeature is true, the result is forced
     * to false.
     */
    private boolean isDropAccepted(Object info) {
        boolean ret = false;
        if (info != null && info instanceof ShortcutInfo) {
            final ShortcutInfo item = (ShortcutInfo) info;
            if (item.itemType == 1) {
                ret = MultiAppUtils.isVirtualUriIntent(item.getIntent());
            } else if (item.itemType == 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return !LauncherUtilities.isDisabledFeature() ? ret : false;
    }

}
