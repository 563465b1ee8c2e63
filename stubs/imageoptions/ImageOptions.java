// Stand-in for the Sketch image loader's redisplay callback (the library is not served), under the
// name the callers use; in Sketch 2.x it is me.panpf.sketch.request.RedisplayListener, whose
// onPreCommit(uri, options) lets the caller change the options before the image is shown again.
package imageoptions;

public interface ImageOptions {

    void apply(String uri, ImageRequest request);
}
