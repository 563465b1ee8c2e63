/*
 * Declares what one chart data set offers: its entries, as a raw List and by index as the charting
 * library's Entry, plus line, circle, fill, highlight, visibility and value-text styling. The
 * interface has three setters: setColor, setValueFormatter and setLineWidth. Colors are read per
 * index through getColorAt and getCircleColor.
 */
package charting.dataset;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

import chart.format.ValueFormatter;
import components.AxisSide;
import components.FormStyle;

import ui.layout.PointF;

public interface ChartDataSet {

    List getEntryList();

    float getValueSpace();

    boolean isHighlightEnabled();

    AxisSide getMode();

    int getEntryCount();

    PointF getValueFormatter();

    boolean isDrawValues();

    float getLineWidth();

    float getCircleRadius();

    DashPathEffect getDashPathEffect();

    boolean isDashed();

    FormStyle.Form getFillFormat();

    String getLabel();

    float getFillAlpha();

    void setColor(int color);

    boolean isVisible();

    float getFillLineWidth();

    ValueFormatter getValueTextFormatter();

    float getHighlightLineWidth();

    Entry getEntryForIndex(int i);

    float getCircleHoleRadius();

    int getColorAt(int i);

    Typeface getValueTypeface();

    boolean isVisibleAsSet();

    /**
     * Takes a ValueFormatter, while getValueFormatter returns a PointF; these are different types.
     */
    void setValueFormatter(ValueFormatter valueFormatter);

    int getCircleColor(int i);

    void setLineWidth(float width);
}
