// Stand-in for Sketch 2.x's me.panpf.sketch.Configuration (the Sketch image loader is not served):
// the caches shared by every image view. Obfuscated getters as the callers use them:
// l() = getMemoryCache(), e() = getBitmapPool(), a() = getDiskCache().
package me.panpf.sketch;

import me.panpf.sketch.cache.BitmapPool;
import me.panpf.sketch.cache.DiskCache;
import me.panpf.sketch.cache.MemoryCache;

public class Configuration {

    private final MemoryCache memoryCache = new MemoryCache();
    private final BitmapPool bitmapPool = new BitmapPool();
    private final DiskCache diskCache = new DiskCache();

    public MemoryCache l() {
        return memoryCache;
    }

    public BitmapPool e() {
        return bitmapPool;
    }

    public DiskCache a() {
        return diskCache;
    }
}
