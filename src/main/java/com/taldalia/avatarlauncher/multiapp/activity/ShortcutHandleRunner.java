/*
 * Wraps a ShortcutHandleActivity as a Runnable, so its handleShortcut can be handed to anything
 * that takes a Runnable; each create call builds a new wrapper for the given activity.
 */
package com.taldalia.avatarlauncher.multiapp.activity;

final class ShortcutHandleRunner implements Runnable {
    private final ShortcutHandleActivity activity;

    private ShortcutHandleRunner(ShortcutHandleActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(ShortcutHandleActivity activity) {
        return new ShortcutHandleRunner(activity);
    }

    @Override
    public void run() {
        activity.handleShortcut();
    }
}
