package com.taldalia.avatar.models.weather;

/** A temperature as the weather service gives it: a value and its unit. */
public class Measure {
    public double Value;
    public String Unit;

    /** The value rounded to whole degrees. */
    public int getIntValue() {
        return (int) Math.round(Value);
    }
}
