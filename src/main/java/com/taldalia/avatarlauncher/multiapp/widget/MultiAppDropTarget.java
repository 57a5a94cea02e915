/*
 * A drop-target button that reads the package info of a shortcut dropped on it and starts the
 * plugin installer with that app's label, package, APK path and version. onFinishInflate sets up
 * the cross-fade icon and saved text colors, onDragStart decides acceptance and shows or hides the
 * parent, and enter and exit handle the hover tint. Every drop whose source is the Workspace also
 * calls the workspace's onMultiAppDrop, whether or not an install started.
 */
package com.taldalia.avatarlauncher.multiapp.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatar.models.VaReqInfo;
import com.taldalia.avatarlauncher.ButtonDropTarget;
import com.taldalia.avatarlauncher.DragSource;
import com.taldalia.avatarlauncher.DropTarget;
import com.taldalia.avatarlauncher.LauncherApp;
import com.taldalia.avatarlauncher.LauncherUtilities;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.ShortcutInfo;
import com.taldalia.avatarlauncher.Workspace;
import com.taldalia.avatarlauncher.multiapp.model.MultiAppShortcutInfo;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;
import com.taldalia.avatarlauncher.multiapp.utils.PluginInstaller;

/**
 * DropTarget that starts the multi-app install flow for the dragged app.
 */
public class MultiAppDropTarget extends ButtonDropTarget {
    /**
     * Text colors captured at inflate time, restored on drag start and on an incomplete exit.
     */
    private ColorStateList originalTextColors;
    /**
     * Cross-fading icon: it starts on drag enter and is reset on drag start and on an incomplete
     * exit.
     */
    private TransitionDrawable transitionDrawable;

    public MultiAppDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiAppDropTarget(Context context, AttributeSet attrs, int defStyle) {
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
                    (TransitionDrawable) res.getDrawable(R.drawable.multiapp_target_selector);
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, transitionDrawable, null, null);
        }
        if (transitionDrawable != null) {
            transitionDrawable.setCrossFadeEnabled(true);
        }

        // In landscape on a screen that is not large, the label is cleared so only the icon shows.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !LauncherApp.getInstance().isLargeScreen()

                ) {

            setText("");
        }

    }

    @Override
    /**
     * 当drop时触发
     * dragObject.dragInfo表示被拖拽的对象
     */
    public boolean onDrop(DropTarget.DragObject d) {
        // Stays null for anything that is not a ShortcutInfo, and then no install starts.
        String packageName = null;
        if (d.dragInfo != null && d.dragInfo instanceof ShortcutInfo) {
            ShortcutInfo shortInfo = (ShortcutInfo) d.dragInfo;
            // itemType 0 takes the package from the component name. itemType 1 reads the package
            // parameter from a URI string extra, so a shortcut without that extra leaves the name
            // null.
            if (shortInfo.itemType == 0) {
                packageName = shortInfo.getComponentName().getPackageName();
            } else if (shortInfo.itemType == 1) {
                String mUri = shortInfo.getIntent().getStringExtra("_VA_|_uri_");
                if (mUri != null) {
                    packageName = MultiAppUtils.getParamValue(mUri, "package");
                }
            }

        }

        PackageInfo packageInfo = null;
        String packageLabel = null;
        //通过packageName获取label和版本号version
        if (packageName != null) {
            try {
                // Flag 0 asks for no extra package fields. An unknown package throws
                // NameNotFoundException, which is printed and leaves packageInfo null.
                packageInfo = launcher.getPackageManager().getPackageInfo(packageName, 0);
                // A label failure is caught on its own, so the install still starts, with a null
                // label.
                try {
                    packageLabel = packageInfo.applicationInfo
                            .loadLabel(launcher.getPackageManager()).toString();
                } catch (Exception e) {
                    // the label stays null
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The request uses the installed APK's sourceDir and versionName. The flags and the
        // trailing 1 differ from AddAppView's request, which passes true, true, false and 2.
        if (packageInfo != null) {
            //获取packageName、versionName等数据后启动安装流程
            VaReqInfo reqInfo = new VaReqInfo(
                    packageLabel,
                    packageInfo.packageName,
                    packageInfo.applicationInfo.sourceDir,
                    packageInfo.versionName,
                    true,
                    false,
                    false,
                    1
            );
            PluginInstaller.startWithUserId(launcher, reqInfo);
        }
        // Runs after every drop from the workspace, even when no package info was found.
        if (d.dragSource instanceof Workspace) {
            ((Workspace) d.dragSource).onMultiAppDrop();
        }
        // The drop reports false, and cleanup of the drag view is not deferred for a post-drop
        // animation.
        d.deferDragViewCleanupPostAnimation = false;
        return false;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        dropAccepted = isDropAccepted(info);
        // Multi-app items are refused here whatever isDropAccepted returned.
        if (info instanceof MultiAppShortcutInfo) {
            dropAccepted = false;
        }

        transitionDrawable.resetTransition();
        setTextColor(originalTextColors);
        ((ViewGroup) getParent()).setVisibility(dropAccepted ? View.VISIBLE : View.GONE);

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
     * A multi-app item with state 1 is refused at once. itemType 0 is accepted unless
     * isSystemAppIntent returns true, itemType 1 only for a virtual-URI intent, and anything else
     * is refused. A disabled feature forces false. Example: a type 0 shortcut for which
     * isSystemAppIntent returns false yields true.
     */
    private boolean isDropAccepted(Object info) {
        boolean ret = false;
        if (info != null && info instanceof ShortcutInfo) {
            if (info instanceof MultiAppShortcutInfo) {
                if (((MultiAppShortcutInfo) info).state == 1) {
                    return ret;
                }
            }
            final ShortcutInfo item = (ShortcutInfo) info;
            if (item.itemType == 0) {
                ret = !LauncherUtilities.isSystemAppIntent(getContext(), item.getIntent());
            } else if (item.itemType == 1) {
                ret = MultiAppUtils.isVirtualUriIntent(item.getIntent());
            } else {
                ret = false;
            }
        }
        return !LauncherUtilities.isDisabledFeature() ? ret : false;
    }

}
