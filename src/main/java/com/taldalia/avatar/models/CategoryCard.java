package com.taldalia.avatar.models;

import java.io.Serializable;

/**
 * A card of one content category (left page banners, albums): the category it shows, as the
 * server's JSON gives it.
 */
public class CategoryCard implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A content category, known by its id. */
    public static class Category implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String name;
    }

    private Category category;

    public Category getCategory() {
        return category;
    }
}
