/*
 * Swaps the launcher's search bar for a bar of drop targets while an item is dragged, and swaps it
 * back afterwards. onFinishInflate finds the target views and builds the drop bar animator; setup
 * must run after it, because it registers every target with the DragController and builds the
 * search bar animator. The two animators are mirror images, so start() moves toward the drop
 * targets and reverse() moves back. A boolean resource picks a vertical slide or an alpha fade for
 * both. showDeleteTarget and showSearchBar switch between the drop bar and the icon trim layout,
 * and add or remove the delete target from the controller.
 */
package com.taldalia.avatarlauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

public class SearchDropTargetBar extends FrameLayout implements DragController.DragListener {


    private DragController mDragController;
    private Launcher mLauncher;
    private View mDropTargetBar;
    private View mSearchBar;
    /**
     * Goes from the search bar's resting state (translationY 0 or alpha 1) to its hidden state; it
     * stays null until setup runs.
     */
    private ObjectAnimator mSearchBarAnim;
    /**
     * Goes from hidden (translationY -distance or alpha 0) to showing; built in onFinishInflate.
     */
    private ObjectAnimator mDropTargetBarAnim;
    /**
     * True after animateSearchBarIn has moved the search bar to its animator's end state, and
     * false after animateSearchBarOut returns it.
     */
    private boolean mSearchBarShown;
    private ButtonDropTarget mInfoTarget;
    private ButtonDropTarget mDesktopTarget;
    private ButtonDropTarget mMultiAppTarget;
    private ButtonDropTarget mChangeAppTarget;
    private ButtonDropTarget mDeleteTarget;
    private ButtonDropTarget mFolderTarget;
    private IconDropTarget mIconTopTarget;
    private IconDropTarget mIconBottomTarget;
    private static final int TRANSITION_IN_DURATION = 200;
    /**
     * Only returned by getTransitionOutDuration; prepareAnimator gives both animators the in
     * duration, and reverse() runs for that same duration.
     */
    private static final int TRANSITION_OUT_DURATION = 175;
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private View mIconTrimLayout;

    private Drawable mSearchBarBackground;

    private boolean mUseDownTransition;
    /**
     * Search bar height in pixels, set only when the down transition is used; otherwise it stays
     * 0.
     */
    private int mTranslationDistance;

    public SearchDropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers each of the eight targets as both a drag listener and a drop target, and makes the
     * delete target the current one. Later, showDeleteTarget and showSearchBar remove and re-add
     * only the delete target.
     */
    public void setup(Launcher launcher, DragController dragController) {
        dragController.addDragListener(this);
        dragController.addDragListener(mInfoTarget);
        dragController.addDragListener(mDeleteTarget);
        dragController.addDragListener(mFolderTarget);
        dragController.addDragListener(mIconTopTarget);
        dragController.addDragListener(mIconBottomTarget);
        dragController.addDragListener(mDesktopTarget);
        dragController.addDragListener(mMultiAppTarget);
        dragController.addDragListener(mChangeAppTarget);
        dragController.addDropTarget(mInfoTarget);
        dragController.addDropTarget(mDeleteTarget);
        dragController.addDropTarget(mFolderTarget);
        dragController.addDropTarget(mIconTopTarget);
        dragController.addDropTarget(mIconBottomTarget);
        dragController.addDropTarget(mDesktopTarget);
        dragController.addDropTarget(mMultiAppTarget);
        dragController.addDropTarget(mChangeAppTarget);
        dragController.setCurrentDropTarget(mDeleteTarget);
        mInfoTarget.setLauncher(launcher);
        mDeleteTarget.setLauncher(launcher);
        mFolderTarget.setLauncher(launcher);
        mIconTopTarget.setLauncher(launcher);
        mIconBottomTarget.setLauncher(launcher);
        mDesktopTarget.setLauncher(launcher);
        mMultiAppTarget.setLauncher(launcher);
        mChangeAppTarget.setLauncher(launcher);
        mSearchBar = launcher.getQsbBar();
        mLauncher = launcher;
        // Mirrors the drop bar animator: with a 96 px distance, the search bar goes from 0 to -96
        // while the drop bar goes from -96 to 0, so one slides out as the other slides into its
        // place.
        if (mUseDownTransition) {
            mSearchBarAnim = LauncherAnimUtils.ofFloat(mSearchBar, "translationY", new float[]{0f, -mTranslationDistance});
        } else {
            mSearchBarAnim = LauncherAnimUtils.ofFloat(mSearchBar, "alpha", new float[]{1f, 0f});
        }
        prepareAnimator(mSearchBarAnim, mSearchBar);
    }

    /**
     * The end listener added in prepareAnimator turns the layer off again, so each call must be
     * followed by a start or reverse that ends.
     */
    private void enableHardwareLayer(View v) {
        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Shared setup for both animators: an accelerate curve, a 200 ms duration, and an end listener
     * that drops the hardware layer. The listener also fires after cancel().
     */
    private void prepareAnimator(ObjectAnimator anim, final View v) {
        anim.setInterpolator(ACCELERATE_INTERPOLATOR);
        anim.setDuration(TRANSITION_IN_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDropTargetBar = findViewById(R.id.drag_target_bar);
        mIconTrimLayout = findViewById(R.id.icon_trim_layout);
        // Most targets are looked up inside the drop bar, but the two icon targets are looked up
        // from this whole view.
        mInfoTarget = (ButtonDropTarget) mDropTargetBar.findViewById(R.id.info_target_text);
        mDeleteTarget = (ButtonDropTarget) mDropTargetBar.findViewById(R.id.delete_target_text);
        mFolderTarget = (ButtonDropTarget) mDropTargetBar.findViewById(R.id.folder_target_text);
        mIconTopTarget = (IconDropTarget) findViewById(R.id.icon_top_target_text);
        mIconBottomTarget = (IconDropTarget) findViewById(R.id.icon_bottom_target_text);
        mDesktopTarget = (ButtonDropTarget) mDropTargetBar.findViewById(R.id.desktop_target_text);
        mMultiAppTarget = (ButtonDropTarget) mDropTargetBar.findViewById(R.id.multiapp_target_text);
        mChangeAppTarget = (ButtonDropTarget) mDropTargetBar.findViewById(R.id.changeapp_target_text);

        mIconTopTarget.setMode(3);
        mIconBottomTarget.setMode(4);

        mInfoTarget.setSearchDropTargetBar(this);
        mDeleteTarget.setSearchDropTargetBar(this);
        mFolderTarget.setSearchDropTargetBar(this);
        mIconTopTarget.setSearchDropTargetBar(this);
        mIconBottomTarget.setSearchDropTargetBar(this);
        mDesktopTarget.setSearchDropTargetBar(this);
        mMultiAppTarget.setSearchDropTargetBar(this);
        mChangeAppTarget.setSearchDropTargetBar(this);
        mUseDownTransition = getResources().getBoolean(R.bool.config_useDropTargetDownTransition);
        if (mUseDownTransition) {
            mTranslationDistance = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().searchBarHeightPx;
            // Sets the hidden start state now so the drop bar stays out of sight until its
            // animator first runs.
            mDropTargetBar.setTranslationY(-mTranslationDistance);
            mDropTargetBarAnim = LauncherAnimUtils.ofFloat(mDropTargetBar, "translationY", new float[]{-mTranslationDistance, 0f});
        } else {
            mDropTargetBar.setAlpha(0f);
            mDropTargetBarAnim = LauncherAnimUtils.ofFloat(mDropTargetBar, "alpha", new float[]{0f, 1f});
        }
        prepareAnimator(mDropTargetBarAnim, mDropTargetBar);
    }

    /**
     * Reverses both animators every time, unlike onDragEnd, which reverses the search bar only
     * while mSearchBarShown is false.
     */
    public void animateOut() {
        enableHardwareLayer(mDropTargetBar);
        mDropTargetBarAnim.reverse();
        enableHardwareLayer(mSearchBar);
        mSearchBarAnim.reverse();
    }

    /**
     * Reverses the search bar animation, or resets the search bar at once.
     * @param animate Whether to animate the bar
     */
    public void animateSearchBarOut(boolean animate) {
        // A non-animated call made while the animator is mid-run still resets the bar, even if the
        // flag already says it is out. For example, mSearchBarShown false and running gives a
        // cancel followed by translationY 0.
        boolean skipAnimation = !animate && mSearchBarAnim.isRunning();
        if (mSearchBarShown || skipAnimation) {
            if (animate) {
                enableHardwareLayer(mSearchBar);
                mSearchBarAnim.reverse();
            } else {
                // The animator is cancelled first so its next frame cannot overwrite the value set
                // just below.
                mSearchBarAnim.cancel();
                if (mUseDownTransition) {
                    mSearchBar.setTranslationY(0);
                } else {
                    mSearchBar.setAlpha(1f);
                }
            }
            mSearchBarShown = false;
        }
    }

    /**
     * Starts the search bar animation, or moves the search bar to its end state at once.
     * @param animate Whether to animate the bar
     */
    public void animateSearchBarIn(boolean animate) {
        // Same rule as animateSearchBarOut: if no animation is asked for while one is running, the
        // bar jumps to its end state even when the flag is already true.
        boolean skipAnimation = !animate && mSearchBarAnim.isRunning();
        if ((!mSearchBarShown || skipAnimation)) {
            if (animate) {
                enableHardwareLayer(mSearchBar);
                mSearchBarAnim.start();
            } else {
                mSearchBarAnim.cancel();
                if (mUseDownTransition) {
                    mSearchBar.setTranslationY(-mTranslationDistance);
                } else {
                    mSearchBar.setAlpha(0f);
                }
            }
            mSearchBarShown = true;
        }
    }

    public int getTransitionInDuration() {
        return TRANSITION_IN_DURATION;
    }

    public int getTransitionOutDuration() {
        return TRANSITION_OUT_DURATION;
    }

    // DragController.DragListener implementation
    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // While the workspace suppresses the bar, neither animator runs and visibility is left
        // unchanged.
        if (mLauncher != null && mLauncher.getWorkspace().isDropTargetBarSuppressed()) {
            return;
        }
        enableHardwareLayer(mDropTargetBar);
        mDropTargetBarAnim.start();
        // If animateSearchBarIn already moved the search bar, its animator is left alone so it
        // does not replay from the start.
        if (!mSearchBarShown) {
            enableHardwareLayer(mSearchBar);
            mSearchBarAnim.start();
        }
        // hide icon trim when in overview state
        if (mLauncher != null && mLauncher.getWorkspace().getState() != Workspace.State.OVERVIEW)
            setVisibility(View.VISIBLE);
    }

    /**
     * The null checks allow this to be called before inflation has found the icon targets.
     */
    public void setIconTrimListener(IconDropTarget.IconTrimListener listener) {
        if (mIconTopTarget != null) {
            mIconTopTarget.setIconTrim(listener);
        }
        if (mIconBottomTarget != null) {
            mIconBottomTarget.setIconTrim(listener);
        }
    }

    /**
     * Hides the drop bar and shows the icon trim layout, then unregisters the delete target so
     * drops no longer reach it; showSearchBar undoes each step. mLauncher is used without a null
     * check here, so setup must already have run.
     */
    public void showDeleteTarget() {
        // hide icon trim when in overview state
        if (mLauncher != null && mLauncher.getWorkspace().getState() != Workspace.State.OVERVIEW)
            setVisibility(View.VISIBLE);
        if (mDropTargetBar != null) {
            mDropTargetBar.setVisibility(View.GONE);
        }
        if (mIconTrimLayout != null) {
            mIconTrimLayout.setVisibility(View.VISIBLE);
        }
        mDragController = mLauncher.getDragController();
        if (null != mDragController) {
            mDragController.removeDragListener(mDeleteTarget);
            mDragController.removeDropTarget(mDeleteTarget);
            mDragController.setCurrentDropTarget(null);
        }
    }

    /**
     * Hides this whole view but restores the drop bar for the next drag, and registers the delete
     * target again as current.
     */
    public void showSearchBar() {
        setVisibility(View.GONE);
        if (mDropTargetBar != null) {
            mDropTargetBar.setVisibility(View.VISIBLE);
        }
        if (mIconTrimLayout != null) {
            mIconTrimLayout.setVisibility(View.GONE);
        }
        mDragController = mLauncher.getDragController();
        if (null != mDragController) {
            mDragController.addDragListener(mDeleteTarget);
            mDragController.addDropTarget(mDeleteTarget);
            mDragController.setCurrentDropTarget(mDeleteTarget);
        }
    }

    /**
     * One-shot flag: the next onDragEnd leaves both animators where they are and clears the flag.
     */
    private boolean mSkipNextHide = false;
    public void skipNextHide() {
        mSkipNextHide = true;
    }

    @Override
    public void onDragEnd() {
        // A suppressed drag end returns before the flag is cleared, so a pending skip carries over
        // to a later drag.
        if (mLauncher != null && mLauncher.getWorkspace().isDropTargetBarSuppressed()) {
            return;
        }
        if (!mSkipNextHide) {
            enableHardwareLayer(mDropTargetBar);
            mDropTargetBarAnim.reverse();
            if (!mSearchBarShown) {
                enableHardwareLayer(mSearchBar);
                mSearchBarAnim.reverse();
            }
        } else {
            mSkipNextHide = false;
        }
        // The bar is hidden on every unsuppressed drag end, whether or not the animations were
        // skipped.
        setVisibility(View.GONE);
    }

    /**
     * Saves the search bar background and removes it while neither flag is set;
     * restores the saved background once either flag is set.
     */
    public void setSearchBarBackground(boolean showingSearchBar, boolean immediate) {
        if (mSearchBar != null) {
            Drawable d = mSearchBar.getBackground();
            // With both flags false and a background present, the background is saved and removed.
            // If either flag is set, the saved one (if any) is put back. If there is no background
            // and both flags are false, nothing happens.
            if (d == null || showingSearchBar || immediate) {
                if (mSearchBarBackground != null && (showingSearchBar || immediate)) {
                    mSearchBar.setBackground(mSearchBarBackground);
                }
            } else {
                mSearchBarBackground = d;
                mSearchBar.setBackgroundResource(0);
            }
        }
    }

    /** Gets the search bar bounds in screen coordinates */
    public Rect getSearchBarBounds() {

        // mSearchBar is assigned in setup, so this returns null before then.
        if (mSearchBar != null) {
            final int[] pos = new int[2];
            mSearchBar.getLocationOnScreen(pos);

            final Rect rect = new Rect();
            rect.left = pos[0];
            rect.top = pos[1];
            // Adds the view's size to its screen position; for example, position (0, 48) with size
            // 1080×96 gives the rect (0, 48, 1080, 144).
            rect.right = pos[0] + mSearchBar.getWidth();
            rect.bottom = pos[1] + mSearchBar.getHeight();
            return rect;
        } else {
            return null;
        }
    }

    public void cancelDeleteAnimation() {
        // Only a delete target that is a DeleteDropTarget has a delete animation to cancel.
        if (mDeleteTarget != null && mDeleteTarget instanceof DeleteDropTarget) {
            ((DeleteDropTarget) mDeleteTarget).deleteAnimation.cancel();
        }
    }
}
