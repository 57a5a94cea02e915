package com.taldalia.avatarlauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.taldalia.avatarlauncher.folder.FolderFragmentManager;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.model.MultiAppShortcutInfo;
import com.taldalia.avatarlauncher.multiapp.utils.PluginInstaller;

/**
 * The "delete" button of the drop-target bar: a dropped shortcut, folder or widget is removed from
 * the home screen (a widget's id is released); for a dropped app the system is asked to uninstall
 * it (its icon goes once the package is removed).
 */
public class DeleteDropTarget extends ButtonDropTarget {
    private static final int DELETE_ANIMATION_DURATION = 200;
    /** Folders let items be taken out by a tap while set (as in overview). */
    public static boolean sTrashEnabled;

    /** Fades the dropped item's picture out; the drag view stays until it ends. */
    final ObjectAnimator deleteAnimation = new ObjectAnimator();
    private ColorStateList normalTextColors;

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        deleteAnimation.setPropertyName("alpha");
        deleteAnimation.setFloatValues(1f, 0f);
        deleteAnimation.setDuration(DELETE_ANIMATION_DURATION);
        deleteAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dragController.finishDrop();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        normalTextColors = getTextColors();
        hoverColor = getResources().getColor(R.color.delete_target_hover_tint);
    }

    private static boolean isDeletable(Object info) {
        return info instanceof ShortcutInfo || info instanceof FolderInfo || info instanceof LauncherAppWidgetInfo;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        accepting = source.supportsDeleteDropTarget() && isDeletable(info);
        setTextColor(normalTextColors);
        ((ViewGroup) getParent()).setVisibility(accepting ? View.VISIBLE : View.GONE);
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
    }

    @Override
    public void onDragExit(DragObject d) {
        super.onDragExit(d);
        setTextColor(normalTextColors);
    }

    /**
     * An app: the uninstall is asked and the item goes back. A shortcut, folder or widget: it is removed.
     * An item of the clone panel is not taken: a clone is removed from the cloning engine (lib.remove
     * takes its icons away), and the panel itself drops a clone placeholder.
     */
    @Override
    public boolean onDrop(DragObject d) {
        ItemInfo item = (ItemInfo) d.dragInfo;
        if (item instanceof MultiAppShortcutInfo) {
            ApkItem clone = ((MultiAppShortcutInfo) item).item;
            if (clone != null) {
                PluginInstaller.uninstall(launcher, clone.mPackageName, clone.userID, 0);
            }
            return false;
        }
        if (item.itemType == ItemInfo.ITEM_TYPE_APPLICATION && item instanceof ShortcutInfo) {
            String packageName = ((ShortcutInfo) item).getComponentName().getPackageName();
            Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                launcher.startActivity(uninstall);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (item instanceof FolderInfo) {
            AppConfig.deleteFolderAndItems(launcher, (FolderInfo) item);
            FolderFragmentManager folders = FolderFragmentManager.getInstance();
            folders.removeIcon(folders.findIconByInfo((FolderInfo) item));
        } else {
            AppConfig.deleteItem(launcher, item);
        }
        if (item instanceof LauncherAppWidgetInfo) {
            launcher.getAppWidgetHost().deleteAppWidgetId(((LauncherAppWidgetInfo) item).appWidgetId);
        }
        launcher.getModel().items.remove(item);
        dragController.prepareDrop();
        deleteAnimation.setTarget(d.dragView);
        deleteAnimation.start();
        return true;
    }
}
