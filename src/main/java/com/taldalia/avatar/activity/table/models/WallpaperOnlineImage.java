package com.taldalia.avatar.activity.table.models;

/**
 * One picture of a WallpaperOnline listing, as the server sends it in its images list: the same
 * address and purpose ("preview", "show" or "thumbnail") as a theme's picture.
 */
public class WallpaperOnlineImage extends ThemeOnlineNewImage {
}
