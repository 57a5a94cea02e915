package com.taldalia.avatar.models;

/**
 * A region of the region table (region.db).
 */
public class RegionModel {
    private String name;

    public RegionModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
