/*
 * Date ranges offered as a filter, each with a stable integer code from 1 to 8 and a localized
 * label looked up from string resources.
 */
package app.common;

import android.content.Context;

import app.files2.StringIds;

public enum DateFilter {
    ANY(1),
    TODAY(2),
    YESTERDAY(3),
    THIS_WEEK(4),
    THIS_MONTH(5),
    THIS_YEAR(6),
    PAST_YEARS(7),
    CUSTOM(8);

    public final int value;

    DateFilter(int val) {
        this.value = val;
    }

    /**
     * Returns null for a code outside 1 to 8, so callers must handle the miss; for example
     * fromValue(4) gives THIS_WEEK.
     */
    public static DateFilter fromValue(int v) {
        for (DateFilter filter : values()) {
            if (filter.value == v) return filter;
        }
        return null;
    }

    /**
     * Every constant has its own case, each reading one StringIds resource through the given
     * Context.
     */
    public String getLabel(Context context) {
        switch (this) {
            case ANY: return context.getString(StringIds.any);
            case TODAY: return context.getString(StringIds.today);
            case YESTERDAY: return context.getString(StringIds.yesterday);
            case THIS_WEEK: return context.getString(StringIds.this_week);
            case THIS_MONTH: return context.getString(StringIds.this_month);
            case THIS_YEAR: return context.getString(StringIds.this_year);
            case PAST_YEARS: return context.getString(StringIds.past_years);
            case CUSTOM: return context.getString(StringIds.custom);
            default: throw new IllegalArgumentException("Unk. search size: " + this);
        }
    }
}
