/*
 * Wraps Dialog so that showing plays an enter animation and dismissing plays an exit animation
 * before the window is removed. Both animations run on the view passed to setContentView(View), so
 * that overload must be called before show, dismiss or detach. dismissNow skips the animation; it
 * is the path used once the exit animation ends and when the window detaches.
 */
package com.taldalia.avatar.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taldalia.avatar.R;

public class AnimatedDialog extends Dialog {
    private View contentView;

    public AnimatedDialog(Context context) {
        super(context);
    }

    public AnimatedDialog(Context context, int theme) {
        super(context, theme);
    }

    public AnimatedDialog(Context context, boolean cancelable,
        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setContentView(View view) {
        contentView=view;
        super.setContentView(view);
    }

    @Override
    public void show() {
        contentView.startAnimation(AnimationUtils.loadAnimation(
            getContext(),R.anim.app_center_push_bottom_in));
        super.show();
    }

    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(
            getContext(),R.anim.app_center_push_bottom_out);
        // Keeps the view at its final frame so it does not jump back before the dialog is gone.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Posting defers the real dismissal until after the animation callback returns.
                contentView.post(new Runnable() {
                    public void run() {
                        dismissNow();
                        contentView.removeCallbacks(this);
                    }
                });

            }
        });
        contentView.startAnimation(animation);
    }

    public void dismissNow(){
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetachedFromWindow() {
        contentView.setAnimation(null);
        dismissNow();

        super.onDetachedFromWindow();
    }
}
