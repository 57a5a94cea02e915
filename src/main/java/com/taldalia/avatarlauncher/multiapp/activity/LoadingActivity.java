/*
 * Shows the icon and label of an app entry and starts a background load for it. onCreate reads the
 * package name and user id (default -1) from the intent, looks up the ApkItem in MultiAppUtils'
 * config, and finishes at once if none matches. startLoad then runs LoadingStarter on a shared
 * TaskRunner and passes the outcome to a LoadingCallback made for this activity; launchApkItem
 * hands the resolved item to MultiAppLauncher.launchIfRunning.
 */
package com.taldalia.avatarlauncher.multiapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import async.task.runner.TaskRunner;

import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppLauncher;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends Activity {

    private ApkItem apkItem;

    private static final String packageArgumentKey = "PACKAGE_ARGUMENT";
    private static final String intentKey = "KEY_INTENT";
    private static final String userKey = "KEY_USER";

    /**
     * Static, so one runner is shared by every instance of this activity.
     */
    private static final TaskRunner loader = new TaskRunner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        String packageName = getIntent().getStringExtra(packageArgumentKey);
        int user = getIntent().getIntExtra(userKey, -1);
        apkItem = MultiAppUtils.getConfig().getApkItem(packageName, user);
        if (apkItem == null) {
            finish();
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.app_icon);
            if (imageView != null) {
                imageView.setImageBitmap(apkItem.getIcon(this));
            }
            TextView textView = (TextView) findViewById(R.id.app_name);
            if (textView != null) {
                textView.setText(apkItem.mLabel);
            }
        }
        // Reached even after finish() above; startLoad does nothing when no item was found.
        startLoad();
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

    private void startLoad() {

        if (apkItem != null) {
            loader.run(LoadingStarter.getInstance()).then(LoadingCallback.create(this));
        }
    }

    /**
     * The argument is ignored; the item resolved in onCreate is the one launched.
     */
    final void launchApkItem(Void launchParameter) {
        MultiAppLauncher.launchIfRunning(apkItem);
    }

    static void ensureMinDelay() {
        long delay = 500;  //最短延迟时间
        // startTime and useTime are read back to back, so useTime is about 0 and the thread sleeps
        // close to the full delay: useTime 0 gives waitTime 500.
        long startTime = System.currentTimeMillis();
        long useTime = System.currentTimeMillis() - startTime;
        long waitTime = delay - useTime;
        if (useTime < delay) {
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
