// Stand-in for Sketch 2.x's me.panpf.sketch.zoom.ImageZoomer (the Sketch image loader is not
// served): the zoom state of one image view. The stand-in keeps the image fitted in the view (no
// pinch zoom) and does the rotation. Obfuscated names as the callers use them:
// l() = getRotateDegrees(), C(int) = rotateTo(int).
package me.panpf.sketch.zoom;

import me.panpf.sketch.viewfun.e_2;

public class ImageZoomer {

    private final e_2 view;
    private int rotateDegrees;

    public ImageZoomer(e_2 view) {
        this.view = view;
    }

    public int l() {
        return rotateDegrees;
    }

    /**
     * Turns the shown image to the given angle from its decoded orientation; the angle is kept as
     * given (it may be negative or above 360) and only its remainder by 360 is drawn.
     */
    public boolean C(int degrees) {
        rotateDegrees = degrees;
        view.applyRotation(degrees);
        return true;
    }
}
