/*
 * Three chooser layouts, each with a stored integer code, a light and a dark drawable id, and a
 * successor for cycling through them.
 */
package app.common;

import app.files2.DrawableIds;

public enum ChooserDesign {
    LIST(1),
    LIST_WITH_DETAILS(2),
    GRID(3);

    public int value;
    ChooserDesign(int val) {
        this.value = val;
    }

    /**
     * Linear search over the constants; a code with no match, such as 0 or 4, yields null rather
     * than an exception.
     */
    public static ChooserDesign fromValue(int v) {
        for (ChooserDesign d : values()) {
            if (d.value == v) return d;
        }
        return null;
    }

    public int getDesignRes(boolean isLight) {
        switch (this) {
            case LIST: return isLight ? DrawableIds.light_design_list : DrawableIds.dark_design_list;
            case LIST_WITH_DETAILS: return isLight ? DrawableIds.light_design_list_with_details : DrawableIds.dark_design_list_with_details;
            case GRID: return isLight ? DrawableIds.light_design_grid : DrawableIds.dark_design_grid;
            default: throw new IllegalArgumentException("Unk. chooser design: " + this);
        }
    }

    /**
     * Cycles in declaration order and wraps around, so three calls starting at LIST come back to
     * LIST.
     */
    public ChooserDesign next() {
        switch (this) {
            case LIST: return LIST_WITH_DETAILS;
            case LIST_WITH_DETAILS: return GRID;
            case GRID: return LIST;
            default: throw new IllegalArgumentException("Unk. chooser design: " + this);
        }
    }

    public boolean isList() {
        return this == LIST || this == LIST_WITH_DETAILS;
    }
}
