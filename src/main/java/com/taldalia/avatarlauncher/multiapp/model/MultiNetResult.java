package com.taldalia.avatarlauncher.multiapp.model;

/**
 * Result holder with a numeric state, a success flag and error text.
 */
public class MultiNetResult {

    public int state;
    public boolean success;
    public String errStr;
}
