// Stand-in for android.app.wallpaper.WallpaperDescription (Android 16, API 36), which the SDK 35
// android-all jar lacks. Robolectric 4.18.1's ShadowWallpaperManager names it in one method's
// parameters, so WallpaperManager cannot be initialised under SDK 35 without a class of that
// name. Nothing in the app or the tests uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
