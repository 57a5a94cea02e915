package com.taldalia.avatar.models.weather;

/** One day of the daily forecast. */
public class Forecast {
    /** e.g. "2026-12-16T07:00:00+08:00". */
    public String Date;
    public Temperature Temperature;
    public Phrase Day;
    public Phrase Night;
    public String MobileLink;

    public String getDate() {
        return Date;
    }

    public Temperature getTemperature() {
        return Temperature;
    }

    public Phrase getDay() {
        return Day;
    }

    public Phrase getNight() {
        return Night;
    }

    public String getMobileLink() {
        return MobileLink;
    }

    public static class Temperature {
        public Measure Minimum;
        public Measure Maximum;

        public Measure getMinimum() {
            return Minimum;
        }

        public Measure getMaximum() {
            return Maximum;
        }
    }

    /** The day's or the night's weather: icon number and phrases. */
    public static class Phrase {
        public int Icon;
        public String IconPhrase;
        public String ShortPhrase;

        /** Rain, snow, sleet, storms or ice: icons 12-29 (day) and 39-44 (night). */
        public boolean isBadWeather() {
            return (Icon >= 12 && Icon <= 29) || (Icon >= 39 && Icon <= 44);
        }
    }
}
