/*
 * Size ranges for search filtering, each with a code 1 to 6; ranged constants carry a fixed label
 * while ANY and CUSTOM carry null.
 */
package app.common;

import android.content.Context;

import app.files2.StringIds;

public enum SizeFilter {
    ANY(1, null),
    FROM_0_TO_1_MB(2, "0 - 1 MB"),
    FROM_1_TO_10_MB(3, "1 - 10 MB"),
    FROM_10_TO_100_MB(4, "10 - 100 MB"),
    GREATER_100_MB(5, "> 100 MB"),
    CUSTOM(6, null);

    public final int value;
    private final String label;

    SizeFilter(int val, String label) {
        this.value = val;
        this.label = label;
    }

    public static SizeFilter fromValue(int v) {
        for (SizeFilter filter : values()) {
            if (filter.value == v) return filter;
        }
        return null;
    }

    /**
     * ANY and CUSTOM read localized strings, whereas the four ranges return their stored text as
     * is, so FROM_1_TO_10_MB shows "1 - 10 MB" in every locale.
     */
    public String getLabel(Context context) {
        switch (this) {
            case ANY: return context.getString(StringIds.any);
            case FROM_0_TO_1_MB:
            case FROM_1_TO_10_MB:
            case FROM_10_TO_100_MB:
            case GREATER_100_MB:
                return label;
            case CUSTOM: return context.getString(StringIds.custom);
            default: throw new IllegalArgumentException("Unk. search size: " + this);
        }
    }
}
