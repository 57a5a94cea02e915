package com.taldalia.avatar.models.weather;

/** A weather service location (geoposition lookup): its key and its name in the asked language. */
public class Location {
    public String Key;
    public String LocalizedName;

    public String getKey() {
        return Key;
    }

    public String getLocalizedName() {
        return LocalizedName;
    }
}
