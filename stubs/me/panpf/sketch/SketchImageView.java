// Stand-in for Sketch 2.x's me.panpf.sketch.SketchImageView (the Sketch image loader is not
// served): the image view of the gallery pages. Everything it does is in its base,
// me.panpf.sketch.viewfun.e_2 (FunctionPropertyView), as in Sketch.
package me.panpf.sketch;

import android.content.Context;
import android.util.AttributeSet;

import me.panpf.sketch.viewfun.e_2;

public class SketchImageView extends e_2 {

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
