package charting.dataset;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

import m1.e_2;
import m1.h_2;

import ui.layout.c_2;

/**
 * Mostly getters, but setColor, setLineWidth and setValueFormatter make implementations mutable
 * through this interface.
 */
public interface ChartDataSet {

    List getEntryList();

    float getValueSpace();

    boolean isHighlightEnabled();

    h_2 getMode();

    int getColorCount();

    c_2 getValueFormatter();

    boolean isDrawValues();

    float getLineWidth();

    float getCircleRadius();

    DashPathEffect getDashPathEffect();

    boolean isDashed();

    e_2.c_2 getFillFormat();

    String getLabel();

    float getFillAlpha();

    void setColor(int color);

    boolean isVisible();

    float getFillLineWidth();

    o1.c_2 getValueTextFormatter();

    float getHighlightLineWidth();

    Entry getEntryForIndex(int i);

    float getCircleHoleRadius();

    int getColorAt(int i);

    Typeface getValueTypeface();

    boolean isVisibleAsSet();

    /**
     * Takes o1.c_2, while getValueFormatter returns ui.layout.c_2; these are different types.
     */
    void setValueFormatter(o1.c_2 valueFormatter);

    int getCircleColor(int i);

    void setLineWidth(float width);
}
