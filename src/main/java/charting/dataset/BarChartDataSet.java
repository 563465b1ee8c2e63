package charting.dataset;

import chart.data.f_2;

/**
 * Bar settings on top of ChartDataSet; the stack-label and fill getters return the same f_2.a_2
 * type.
 */
public interface BarChartDataSet extends ChartDataSet {

    boolean isBarBorderEnabled();

    float getBarBorderWidth();

    boolean isStacked();

    float getBarSpace();

    float getBarRadius();

    float getBarShadowAlpha();

    boolean isRoundedBars();

    int getStackSize();

    float getBarBorderRadius();

    float getBarCornerRadius();

    f_2.a_2 getStackLabels();

    f_2.a_2 getBarFillStyle();
}
