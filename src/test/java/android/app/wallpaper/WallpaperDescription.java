package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager has fields of this Android 16 type, which SDK 35
 * lacks, so WallpaperManager can't load in tests without it. Tests only: nothing uses it.
 */
public final class WallpaperDescription {
}
