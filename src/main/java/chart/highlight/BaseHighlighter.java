/*
 * Turns a touch point on a pie or radar chart into a slice index. Points beyond the radius give
 * null. On a pie chart the angle is divided by the animator's Y phase, so touches during the
 * opening animation map to the correct slice. The index is checked against the largest data set's
 * entry count before a subclass builds the Highlight.
 */
package chart.highlight;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.PieRadarChartBase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHighlighter implements Highlighter {
  protected PieRadarChartBase chart;
  protected List highlights = new ArrayList();

  public BaseHighlighter(PieRadarChartBase chart) {
    this.chart = chart;
  }

  protected abstract Highlight createHighlight(int index, float x, float y);

  @Override // chart.highlight.Highlighter
  public Highlight getHighlight(float x, float y) {
    if (this.chart.distanceToCenter(x, y) > this.chart.getRadius()) {
      return null;
    }
    float angle = this.chart.getAngleForPoint(x, y);
    PieRadarChartBase base = this.chart;
    if (base instanceof PieChart) {
      angle /= ((PieChart) base).getAnimator().getPhaseY();
    }
    int index = this.chart.getIndexForAngle(angle);
    // Rejects negative indexes and any index past the largest data set.
    if (index < 0 || index >= this.chart.getData().getMaxEntryCountSet().getEntryCount()) {
      return null;
    }
    return createHighlight(index, x, y);
  }
}
