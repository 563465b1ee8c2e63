package chart.format;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;

public class PiePercentFormatter extends ValueFormatter {
    private PieChart mChart;

    public DecimalFormat valueFormat;

    public PiePercentFormatter() {
        valueFormat = new DecimalFormat("###,###,##0.0");
    }

    /**
     * The percent suffix appears only when mChart is set and isUsePercentValuesEnabled() returns true; otherwise only the
     * one-decimal number is returned, such as "12.5".
     */
    @Override
    public String formatLabel(float value, PieEntry pe) {
        if (mChart != null && mChart.isUsePercentValuesEnabled()) {
            return formatValue(value);
        } else {
            return valueFormat.format(value);
        }
    }

    @Override
    public String formatValue(float value) {
        return valueFormat.format(value) + " %";
    }
}
