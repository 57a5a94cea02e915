package com.taldalia.avatarlauncher.multiapp.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens a clone from its home-screen shortcut (the intent of ApkItem.getIntent).
 */
public class ShortcutHandleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortcutHandleRunner.create(this).run();
    }

    void handleShortcut() {
        finish();
    }
}
