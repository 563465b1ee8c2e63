/*
 * Sort orders by name, time, size and type, ascending as codes 1 to 4 and descending as 5 to 8,
 * each with a light and a dark drawable id.
 */
package app.common;

import app.files2.DrawableIds;

public enum SortOrder {
    /**
     * Each DOWN constant's code is its UP counterpart's plus 4, for example UP_TIME is 2 and
     * DOWN_TIME is 6.
     */
    UP_NAME(1),
    UP_TIME(2),
    UP_SIZE(3),
    UP_TYPE(4),
    DOWN_NAME(5),
    DOWN_TIME(6),
    DOWN_SIZE(7),
    DOWN_TYPE(8);

    public int value;

    SortOrder(int val) {
        this.value = val;
    }

    /**
     * A code outside 1 to 8 gives null.
     */
    public static SortOrder fromValue(int v) {
        for (SortOrder order : values()) {
            if (order.value == v) return order;
        }
        return null;
    }

    /**
     * Picks between the light and the dark drawable id by isLight; every constant has its own
     * case.
     */
    public int getLabelRes(boolean isLight) {
        switch (this) {
            case UP_NAME: return isLight ? DrawableIds.light_order_up_name : DrawableIds.dark_order_up_name;
            case UP_TIME: return isLight ? DrawableIds.light_order_up_time : DrawableIds.dark_order_up_time;
            case UP_SIZE: return isLight ? DrawableIds.light_order_up_size : DrawableIds.dark_order_up_size;
            case UP_TYPE: return isLight ? DrawableIds.light_order_up_type : DrawableIds.dark_order_up_type;
            case DOWN_NAME: return isLight ? DrawableIds.light_order_down_name : DrawableIds.dark_order_down_name;
            case DOWN_TIME: return isLight ? DrawableIds.light_order_down_time : DrawableIds.dark_order_down_time;
            case DOWN_SIZE: return isLight ? DrawableIds.light_order_down_size : DrawableIds.dark_order_down_size;
            case DOWN_TYPE: return isLight ? DrawableIds.light_order_down_type : DrawableIds.dark_order_down_type;
            default: throw new IllegalArgumentException("Unk. chooser order: " + this);
        }
    }
}
