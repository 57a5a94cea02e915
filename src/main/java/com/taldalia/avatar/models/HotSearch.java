package com.taldalia.avatar.models;

/**
 * A hot search word of /ldapi/search/hot, as Gson reads it.
 */
public class HotSearch {
    String word;

    public String getWord() {
        return word;
    }
}
