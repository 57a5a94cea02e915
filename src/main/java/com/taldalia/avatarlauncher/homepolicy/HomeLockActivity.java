/*
 * Shows a full-screen prompt that, when tapped anywhere in its container, opens the launcher's
 * desktop settings through HomePolicy and closes itself. The inner content view gets a rounded
 * background built from a drawable resource, using the same radius dimension and image as the
 * guide prompt. Resume and pause are reported to MobclickAgent for analytics sessions. Every close
 * goes through the overridden finish, so the custom exit animation plays however the activity
 * ends.
 */
package com.taldalia.avatarlauncher.homepolicy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import base.utils.BitmapUtils;
import base.utils.NetworkUtils;

import com.taldalia.avatarlauncher.R;
import com.umeng.analytics.MobclickAgent;

public class HomeLockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NetworkUtils.initWindow(getWindow());
        setContentView(R.layout.activity_home_lock);
        setupContent();
    }

    private void setupContent() {
        findViewById(R.id.home_lock_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts DesktopSettingActivity with this activity as context, then closes the
                // prompt.
                HomePolicy.getInstance().openDesktopSettings(HomeLockActivity.this);
                finish();
            }
        });

        //radius
        int strokeSize = getResources()
                .getDimensionPixelSize(R.dimen.home_guide_radius);
        View content = findViewById(R.id.home_lock_content);
        Bitmap bitmap = BitmapUtils.createRoundedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_gudie_bg),
                strokeSize, true, 3);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        content.setBackground(drawable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero means no enter animation for the screen underneath; only this activity's exit is
        // animated.
        overridePendingTransition(0, R.anim.sacle_exit_bottom);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
