package charting.dataset;

/**
 * Bar settings on top of ChartDataSet; the stack-label and fill getters return the same String[]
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

    String[] getStackLabels();

    String[] getBarFillStyle();
}
