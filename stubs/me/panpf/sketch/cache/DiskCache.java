// Stand-in for Sketch 2.x's me.panpf.sketch.cache.DiskCache (the Sketch image loader is not
// served). The stand-in only shows local files and content uris, which need no download cache,
// so the cache holds nothing. The callers reach it as Sketch.d(context).c().a().
package me.panpf.sketch.cache;

public class DiskCache {

    private boolean disabled;

    /**
     * Real name setDisabled.
     */
    public void a(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void clear() {
    }
}
