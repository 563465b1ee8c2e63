/*
 * Age filter bounds, each a count plus a TimeSpan, defaulting to 0 through 10 DAYS. getDisplayText
 * uses the units' localized labels, while toString uses the units' own string form. The
 * millisecond getters multiply each count by its unit's value.
 */
package app.browser;

import android.content.Context;

import app.common.TimeSpan;

public class TimeRange {
    private int min;
    private TimeSpan minUnit = TimeSpan.DAYS;
    private int max = 10;
    private TimeSpan maxUnit = TimeSpan.DAYS;

    public String getDisplayText(Context context) {
        // Equal units print the unit once; for the defaults this is "0 - 10" followed by the DAYS
        // label.
        if (minUnit == maxUnit) {
            return min + " - " + max + " " + maxUnit.getLabel(context);
        }
        return min + " " + minUnit.getLabel(context) + " - " + max + " " + maxUnit.getLabel(context);
    }

    public String toString() {
        if (minUnit == maxUnit) {
            return min + " - " + max + " " + maxUnit;
        }
        return min + " " + minUnit + " - " + max + " " + maxUnit;
    }

    public long getMinMillis() {
        // The min count times minUnit.value; for example, the default max of 10 DAYS gives 10 *
        // DAYS.value.
        return min * minUnit.value;
    }

    public long getMaxMillis() {
        return max * maxUnit.value;
    }

    public int getMin() {
        return min;
    }

    public TimeSpan getMinUnit() {
        return minUnit;
    }

    public int getMax() {
        return max;
    }

    public TimeSpan getMaxUnit() {
        return maxUnit;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMaxUnit(TimeSpan maxUnit) {
        this.maxUnit = maxUnit;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMinUnit(TimeSpan minUnit) {
        this.minUnit = minUnit;
    }
}
