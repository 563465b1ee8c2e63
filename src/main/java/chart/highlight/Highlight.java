package chart.highlight;

import com.github.mikephil.charting.components.YAxis;

/**
 * One highlighted value: its x (for a pie, the slice index) and y, the touch point in pixels,
 * the data set it belongs to and the axis that data set is plotted against.
 */
public class Highlight {
    private final float x;
    private final float y;
    private final float xPx;
    private final float yPx;
    private final int dataSetIndex;
    private final YAxis.AxisDependency axis;

    public Highlight(float x, float y, float xPx, float yPx, int dataSetIndex, YAxis.AxisDependency axis) {
        this.x = x;
        this.y = y;
        this.xPx = xPx;
        this.yPx = yPx;
        this.dataSetIndex = dataSetIndex;
        this.axis = axis;
    }

    public float getX() {
        return x;
    }
}
