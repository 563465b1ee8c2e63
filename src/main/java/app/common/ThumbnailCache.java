/*
 * Caches BitmapDrawable thumbnails keyed by name and ThumbnailSize, and hands out a ThumbnailStore
 * through getStorage.
 */
package app.common;

import android.graphics.drawable.BitmapDrawable;

public interface ThumbnailCache {
    BitmapDrawable get(String name, ThumbnailSize size);
    void put(String name, ThumbnailSize size, BitmapDrawable drawable);
    void clear();
    ThumbnailStore getStorage();
}
