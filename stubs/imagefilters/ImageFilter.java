// Stand-in for the Sketch image loader's image processor (the library is not served), under the
// name the callers use: it gets the decoded bitmap before it is shown. This one hands the bitmap
// on unchanged.
package imagefilters;

import android.graphics.Bitmap;

public class ImageFilter {

    public Bitmap process(Bitmap bitmap) {
        return bitmap;
    }
}
