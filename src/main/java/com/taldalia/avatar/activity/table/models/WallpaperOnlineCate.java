package com.taldalia.avatar.activity.table.models;

/** A wallpaper category of the store: the same fields as a theme category (id, alias, iconUrl). */
public class WallpaperOnlineCate extends ThemeOnlineCate {
}
