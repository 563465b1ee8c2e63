// Stand-in for Sketch 2.x's me.panpf.sketch.cache.MemoryCache (the Sketch image loader is not
// served): decoded bitmaps by uri, in an LruCache of an eighth of the heap. The callers reach it
// as Sketch.d(context).c().l(); a(boolean) is setDisabled.
package me.panpf.sketch.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {

    private final LruCache<String, Bitmap> cache;
    private boolean disabled;

    public MemoryCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Real name setDisabled: a disabled cache keeps nothing and answers nothing.
     */
    public void a(boolean disabled) {
        this.disabled = disabled;
        if (disabled) {
            clear();
        }
    }

    public boolean isDisabled() {
        return disabled;
    }

    public Bitmap get(String key) {
        return disabled ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (!disabled && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
