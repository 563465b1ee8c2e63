// Stand-in for Sketch 2.x's me.panpf.sketch.cache.BitmapPool (the Sketch image loader is not
// served). The stand-in decodes into new bitmaps, so the pool holds nothing; it only keeps its
// disabled flag. The callers reach it as Sketch.d(context).c().e(); a(boolean) is setDisabled.
package me.panpf.sketch.cache;

public class BitmapPool {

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
