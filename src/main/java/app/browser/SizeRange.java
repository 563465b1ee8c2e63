/*
 * Size filter bounds, each a count plus a FileSizeUnit, defaulting to 0 MB through 1 MB. The byte
 * getters multiply the count by the unit's byte factor. toString prints the unit once when both
 * bounds share it.
 */
package app.browser;

import app.common.FileSizeUnit;

public class SizeRange {
    private int min;
    private FileSizeUnit minUnit = FileSizeUnit.MB;
    private int max = 1;
    private FileSizeUnit maxUnit = FileSizeUnit.MB;

    public String toString() {
        // With equal units, min 0 and max 1 print the max unit's label only once, after "0 - 1".
        if (minUnit == maxUnit) {
            return min + " - " + max + " " + maxUnit.label;
        }
        return min + " " + minUnit.label + " - " + max + " " + maxUnit.label;
    }

    public long getMinBytes() {
        // The min count times minUnit.bytes; for example, 2 with MB gives 2 * MB.bytes.
        return min * minUnit.bytes;
    }

    public long getMaxBytes() {
        return max * maxUnit.bytes;
    }

    public int getMin() {
        return min;
    }

    public FileSizeUnit getMinUnit() {
        return minUnit;
    }

    public int getMax() {
        return max;
    }

    public FileSizeUnit getMaxUnit() {
        return maxUnit;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMaxUnit(FileSizeUnit maxUnit) {
        this.maxUnit = maxUnit;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMinUnit(FileSizeUnit minUnit) {
        this.minUnit = minUnit;
    }
}
