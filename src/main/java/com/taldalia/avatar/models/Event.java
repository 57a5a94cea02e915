package com.taldalia.avatar.models;

/**
 * A message on the app's event bus: a request code saying what happened and an optional target.
 */
public class Event<T> {

    private final int requestCode;
    private final T target;

    public Event(int requestCode) {
        this(requestCode, null);
    }

    public Event(int requestCode, T target) {
        this.requestCode = requestCode;
        this.target = target;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public T getTarget() {
        return target;
    }
}
