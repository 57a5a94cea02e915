/*
 * Shows a full-screen prompt that, when tapped anywhere in its container, opens the home settings
 * screen and closes itself. The inner content view gets a rounded background, built at creation
 * from a drawable resource with a corner size taken from a dimension resource. Each resume and
 * pause is reported to MobclickAgent so analytics sessions match the activity's visible time.
 * Every close goes through the overridden finish, so the custom exit animation plays whichever way
 * the activity ends.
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

public class HomeGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so whatever it sets on the window is in place before the
        // layout is attached.
        NetworkUtils.initWindow(getWindow());
        setContentView(R.layout.activity_home_guide);
        setupContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setupContent() {
        findViewById(R.id.home_guide_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeUtils.openHomeSettings(HomeGuideActivity.this);
                // Closing right after launching settings goes through the overridden finish below,
                // so the exit animation is used.
                finish();
            }
        });

        //radius
        int strokeSize = getResources()
                .getDimensionPixelSize(R.dimen.home_guide_radius);
        View content = findViewById(R.id.home_guide_content);
        // The dimension is read as whole pixels, so the corner radius follows screen density.
        Bitmap bitmap = BitmapUtils.createRoundedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_gudie_bg),
                strokeSize, true, 3);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        content.setBackground(drawable);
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
