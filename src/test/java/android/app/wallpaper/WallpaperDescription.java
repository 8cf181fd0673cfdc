package android.app.wallpaper;

/**
 * Empty on purpose: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which the
 * SDK 35 android-all jar lacks, and WallpaperManager fails with NoClassDefFoundError without it.
 */
public final class WallpaperDescription {
}
