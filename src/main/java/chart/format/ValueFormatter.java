/*
 * Base for chart formatters; formatLabel defaults to formatValue and ignores the pie entry.
 */
package chart.format;

import com.github.mikephil.charting.data.PieEntry;

public abstract class ValueFormatter {

    public abstract String formatValue(float value);

    public String formatLabel(float value, PieEntry entry) {
        return formatValue(value);
    }
}
