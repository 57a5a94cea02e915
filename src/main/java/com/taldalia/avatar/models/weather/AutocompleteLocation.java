package com.taldalia.avatar.models.weather;

/** One city the weather service offers for a typed part of its name. */
public class AutocompleteLocation extends Location {
    public Area AdministrativeArea;

    public Area getAdministrativeArea() {
        return AdministrativeArea;
    }

    /** The province or state the city lies in. */
    public static class Area {
        public String LocalizedName;

        public String getLocalizedName() {
            return LocalizedName;
        }
    }
}
