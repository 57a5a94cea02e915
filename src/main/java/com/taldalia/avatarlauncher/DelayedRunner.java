package com.taldalia.avatarlauncher;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its callback once after a delay on the main thread, unless cancelled first; a new
 * postDelayed replaces the pending one.
 */
public class DelayedRunner implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DelayedCallback callback;
    private boolean pending;

    public void setCallback(DelayedCallback callback) {
        this.callback = callback;
    }

    public void postDelayed(int delayMs) {
        cancel();
        pending = true;
        handler.postDelayed(this, delayMs);
    }

    public void cancel() {
        handler.removeCallbacks(this);
        pending = false;
    }

    public boolean isPending() {
        return pending;
    }

    @Override
    public void run() {
        pending = false;
        if (callback != null) {
            callback.onDelayed(this);
        }
    }
}
