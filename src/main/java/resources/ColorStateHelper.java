package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

/**
 * Reads colour state list resources with the context's theme applied.
 */
public abstract class ColorStateHelper {

    /**
     * Throws Resources.NotFoundException when the id names no colour (state list) resource.
     */
    public static ColorStateList getColorStateList(Context context, int colorRes) {
        ColorStateList list = ContextCompat.getColorStateList(context, colorRes);
        if (list == null) throw new Resources.NotFoundException("Color state list: " + colorRes);
        return list;
    }
}
