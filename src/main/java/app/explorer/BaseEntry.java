/*
 * Holds an integer flags code that starts as AdType.NONE.code. isFlagged is true whenever that
 * code maps to a type other than NONE.
 */
package app.explorer;

import app.model.AdType;

public abstract class BaseEntry {
    protected int flags;

    public BaseEntry() {
        this.flags = AdType.NONE.code;
    }

    public boolean isFlagged() {
        return AdType.fromCode(flags) != AdType.NONE;
    }

    public int getFlags() {
        return flags;
    }
}
