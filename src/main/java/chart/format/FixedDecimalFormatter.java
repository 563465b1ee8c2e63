/*
 * Formats values with a fixed number of decimals and grouping separators. setDecimalDigits
 * rebuilds the pattern, so 2 digits gives "###,###,###,##0.00" and 1234.5 prints as 1,234.50,
 * while 0 or a negative count gives whole numbers.
 */
package chart.format;

import java.text.DecimalFormat;

public class FixedDecimalFormatter extends ValueFormatter {
    protected DecimalFormat decimalFormat;
    protected int decimalDigits;

    public FixedDecimalFormatter(int decimalDigits) {
        setDecimalDigits(decimalDigits);
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < decimalDigits; i++) {
            if (i == 0) {
                b.append(".");
            }
            b.append("0");
        }
        decimalFormat = new DecimalFormat("###,###,###,##0" + b.toString());
    }

    @Override
    public String formatValue(float value) {
        return decimalFormat.format(value);
    }
}
