/*
 * Receives the outcome of a MultiAppStateUtils request: onResult gets a Boolean from postRecord or
 * an Integer state from checkRunState, and onError may receive null.
 */
package com.taldalia.avatarlauncher.multiapp.utils;

public interface ResultCallback {
    public void onResult(Object obj);
    public void onError(String msg);
}
