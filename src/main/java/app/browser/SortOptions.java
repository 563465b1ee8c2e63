/*
 * Sort setting made of a ButtonType order, NONE by default, and a reversed flag; the setters
 * return this for chaining.
 */
package app.browser;

import app.common.ButtonType;

public class SortOptions {
    private ButtonType order = ButtonType.NONE;

    private boolean reversed;

    public ButtonType getOrder() {
        return order;
    }

    public boolean isReversed() {
        return reversed;
    }

    public SortOptions setOrder(ButtonType order) {
        this.order = order;
        return this;
    }

    public SortOptions setReversed(boolean reversed) {
        this.reversed = reversed;
        return this;
    }
}
