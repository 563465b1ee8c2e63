/*
 * Keeps thumbnail drawables in memory keyed by file id, each tagged with the ThumbnailSize it was
 * made for, under an LRU limit counted in bitmap bytes. Bitmaps that leave the cache by eviction,
 * removal, replacement or clear are passed to ImageUtils.addToPool. All cache access goes through
 * the synchronized get, put and clear.
 */
package app.files2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.collection.LruCache;
import app.browser.SizedDrawable;
import app.common.ThumbnailCache;
import app.common.ThumbnailSize;
import app.common.ThumbnailStore;

public class BitmapDrawableCache implements ThumbnailCache {
    private final LruCache<String, SizedDrawable> cache;
    private final ThumbnailStore config;
    
    public BitmapDrawableCache(int maxSize, ThumbnailStore whitelistStorage) {
        this.cache =
                new LruCache<String, SizedDrawable>(
                        maxSize) {
                    @Override
                    protected int sizeOf(String key, SizedDrawable value) {
                        // Weighing each entry by its bitmap byte count makes maxSize a byte
                        // budget; for example, a 96x96 ARGB_8888 bitmap counts as 36864.
                        return value
                                .drawable.
                                getBitmap()
                                .getByteCount();
                    }

                    @Override
                    protected void entryRemoved(boolean evicted, String key,
                            SizedDrawable oldValue, SizedDrawable newValue) {
                        Bitmap bitmap = oldValue.drawable.getBitmap();
                        ImageUtils.addToPool(bitmap);
                    }
                };
        this.config = whitelistStorage;
    }

    @Override
    public synchronized BitmapDrawable get(String fileId,
            ThumbnailSize size) {
        SizedDrawable result = cache.get(fileId);
        // A hit stored for another size counts as a miss and is removed; for example, a SMALL
        // entry asked for as BIG returns null and its bitmap goes to the pool.
        if (result == null || result.drawable == null || result.drawable.getBitmap() == null || result.size != size) {
            cache.remove(fileId);
            return null;
        }
        return result.drawable;
    }

    @Override
    public synchronized void put(String fileId, ThumbnailSize size,
            BitmapDrawable thumb) {
        cache.put(fileId, new SizedDrawable(size, thumb));
    }

    @Override
    public synchronized void clear() {
        cache.evictAll();
    }

    @Override
    public ThumbnailStore getStorage() {
        return config;
    }

}
