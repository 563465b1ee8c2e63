// Stand-in for Sketch 2.x's me.panpf.sketch.request.CancelCause (the Sketch image loader is not
// served), under the obfuscated name the callers use: why a display request was dropped.
package n4;

public enum d_2 {
    BE_REPLACED_ON_SET_DRAWABLE
}
