/*
 * Hosts the home screen with its card-pool fragment and controls how the task enters and leaves
 * the foreground. Each incoming intent, whether at creation or through onNewIntent, resets
 * fromLauncher. When the launcher extra is present, the intent records that extra and plays the
 * matching entry animation. The startToBack action also sends the task to the back at once. A
 * gesture detector sees every touch before normal dispatch, so a leftward fling can close the
 * screen. Back presses and that fling both broadcast a closed event, move the task back and play
 * the exit animation chosen by the stored launcher extra.
 */
package com.taldalia.avatar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.taldalia.avatar.cardpool.fragment.CardPoolFragment;

public class HomeActivity extends Activity {

    public static final String ACTION_START_TO_BACK = "com.taldalia.avatar.startToBack";

    public static final String ACTION_FLOW = "com.taldalia.avatar.flow";
    public static final String ACTION_MINE = "com.taldalia.avatar.mine";
    public static final String ACTION_DISCOVER = "com.taldalia.avatar.discover";


    private CardPoolFragment cardPoolFragment;

    boolean fromLauncher;

    private String launcherExtra;

    private GestureDetector swipeBackDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_activity_home);
        cardPoolFragment =(CardPoolFragment)  getFragmentManager()
                .findFragmentById(R.id.CardPoolFragment);
        handleIntent(getIntent());
        swipeBackDetector = new GestureDetector(this, new SwipeBackGestureListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and normal dispatch always follows, so child views
        // still get every touch even when a fling triggers the exit.
        swipeBackDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // handle animation for only launcher
        fromLauncher = false;
        if (intent != null) {
            // launcherExtra is cleared only when an intent arrives. A null intent keeps the old
            // extra, but fromLauncher is still false, so applyTransition does nothing.
            launcherExtra = null;
            if (intent.hasExtra("com.taldalia.launcher")) {
                fromLauncher = true;
                launcherExtra = intent.getStringExtra("com.taldalia.launcher");
                applyTransition(launcherExtra, true);
            }
            if (ACTION_START_TO_BACK.equals(intent.getAction())) {
                moveTaskToBack(true);
            }

        }

    }

    private void applyTransition(String launcherextra, boolean moveIn) {
        // Runs only for a launcher-started intent that carries an extra. moveIn picks the entry
        // pair of animations, otherwise the exit pair. Any extra other than slide_to_left plays no
        // custom animation.
        if (fromLauncher && launcherextra != null) {
            // only one extra now
            if ("slide_to_left".equals(launcherextra)) {
                if (moveIn) {
                    overridePendingTransition(R.anim.launcher_slide_in_right, R.anim.launcher_slide_out_right);
                } else {
                    overridePendingTransition(R.anim.launcher_slide_in_left, R.anim.launcher_slide_out_left);
                }
            }
        }
    }

    private class SwipeBackGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int MIN_SWIPE_DISTANCE = 40;
        private static final int MAX_VERTICAL_OFFSET = 200;
        private static final int FLING_THRESHOLD = 80;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean consumed = false;
            // Any exception while comparing the two events is logged, and the fling is reported as
            // not consumed.
            try {
                // A fling counts when it drifts at most 200 px vertically and travels more than 40
                // px to the left. For example, start (300,100) and end (250,150) give offset 50
                // and diff 50, so the screen exits. Velocity is not consulted.
                float verticalOffset = Math.abs(e1.getY() - e2.getY());
                float horizontalDiff = e1.getX() - e2.getX();

                if (verticalOffset > MAX_VERTICAL_OFFSET) {
                    // mostly vertical movement: ignored
                } else if (horizontalDiff > MIN_SWIPE_DISTANCE) {
                    exitToBackground();
                    consumed = true;
                }
            } catch (Exception e) {
                Log.e("Home", "Error on gestures");
            }
            return consumed;
        }
    }


    @Override
    public void onBackPressed() {
        exitToBackground();
    }

    private void exitToBackground() {
        // The closed broadcast goes out before the task moves back. applyTransition must follow
        // moveTaskToBack so the exit animation is attached to that move.
        sendBroadcast(new Intent("com.taldalia.avatar.closed"));
        moveTaskToBack(true);
        applyTransition(launcherExtra, false);
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish, because overridePendingTransition must
        // follow the call that starts the transition.
        super.finish();
        applyTransition(launcherExtra, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
