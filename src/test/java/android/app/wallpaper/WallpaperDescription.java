package android.app.wallpaper;

/**
 * Robolectric 4.18's wallpaper shadow names this Android 16 class in its methods; the SDK 35 jar the
 * tests run on has none, so WallpaperManager could not load. This empty class stands in for it.
 */
public final class WallpaperDescription {
}
