/*
 * Works out how much a resource is scaled on this screen by comparing the density the resource was
 * stored for with the display's dpi.
 */
package chart.data;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Arrays;
import java.util.List;

abstract class e_2 {
    /**
     * A resource stored at 160 dpi shown on a 480 dpi display gives 3.0; DENSITY_NONE or an
     * unknown display density gives 1.0.
     */
    static float a(Resources res, int id) {
        TypedValue value = new TypedValue();
        res.getValue(id, value, true);
        int targetDensity = value.density;
        // an unset density means the default one, DENSITY_NONE means no scaling
        if (targetDensity == 0) {
            targetDensity = DisplayMetrics.DENSITY_DEFAULT;
        } else if (targetDensity == TypedValue.DENSITY_NONE) {
            targetDensity = 0;
        }
        int displayDensity = res.getDisplayMetrics().densityDpi;
        if (targetDensity > 0 && displayDensity > 0) {
            return displayDensity / (float) targetDensity;
        }
        return 1.0F;
    }

    static final List a = Arrays.asList("raw", "drawable", "mipmap");
}
