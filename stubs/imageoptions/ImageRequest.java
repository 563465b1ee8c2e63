// Stand-in for the Sketch image loader's display options (the library is not served), under the
// name the callers use (Sketch 2.x: me.panpf.sketch.request.DisplayOptions): the filter applied to
// the decoded image and whether an animated image (GIF) is played.
package imageoptions;

import imagefilters.ImageFilter;

public class ImageRequest {

    private ImageFilter filter;
    private boolean animated;

    public ImageRequest setFilter(ImageFilter filter) {
        this.filter = filter;
        return this;
    }

    public ImageRequest setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public ImageFilter getFilter() {
        return filter;
    }

    public boolean isAnimated() {
        return animated;
    }
}
