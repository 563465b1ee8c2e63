/*
 * Three square thumbnail sizes of 32, 64 and 96 per side, whose pixel dimensions come from passing
 * the stored length and the caller's Resources to AppUtils.dpToPx.
 */
package app.common;

import android.content.res.Resources;

import app.files2.AppUtils;

public enum ThumbnailSize {
    SMALL(32, 32),
    MEDIUM(64, 64),
    BIG(96, 96);

    private int width, height;

    ThumbnailSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public int getHeightPx(Resources r) {
        return AppUtils.dpToPx(r, height);
    }

    public int getWidthPx(Resources r) {
        return AppUtils.dpToPx(r, width);
    }
}
