// Stand-in for Sketch 2.x's me.panpf.sketch.request.ErrorCause (the Sketch image loader is not
// served), under the obfuscated name the callers use: why an image could not be shown.
package n4;

public enum q_2 {
    URI_INVALID,
    NOT_FOUND,
    DECODE_FAIL
}
