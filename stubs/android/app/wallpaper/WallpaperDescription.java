// Stand-in for the platform class of API 36, which the SDK 35 jar lacks: Robolectric 4.18.1's
// wallpaper shadow names it in its fields and methods, so WallpaperManager cannot load without it.
// Nothing here calls it.
package android.app.wallpaper;

/**
 * Unlike the platform class, this stub has no members and no way to build an instance.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
