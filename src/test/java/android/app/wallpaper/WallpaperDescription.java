package android.app.wallpaper;

/**
 * Host fix, tests only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 (SDK 36)
 * class in its fields and methods, which the SDK 35 jar lacks, so WallpaperManager could not load.
 * Nothing in it is used; it only lets the shadow load.
 */
public final class WallpaperDescription {
}
