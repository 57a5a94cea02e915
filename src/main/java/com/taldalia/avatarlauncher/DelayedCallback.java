package com.taldalia.avatarlauncher;

/** What a DelayedRunner runs when its delay is over. */
public abstract class DelayedCallback {
    public abstract void onDelayed(DelayedRunner runner);
}
