// Stand-in for Sketch 2.x's me.panpf.sketch.request.ImageFrom (the Sketch image loader is not
// served), under the obfuscated name the callers use: where a shown image came from.
package n4;

public enum w_2 {
    LOCAL,
    MEMORY_CACHE
}
