/*
 * Builds the Highlight for a pie chart slice. It uses the chart's single pie data set, takes the
 * entry at the chosen index, and records that entry's Y value, the touch point and the data set's
 * axis dependency.
 */
package chart.highlight;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieHighlighter extends BaseHighlighter {
  public PieHighlighter(PieChart pieChart) {
    super(pieChart);
  }

  @Override // chart.highlight.BaseHighlighter
  protected Highlight createHighlight(int index, float x, float y) {
    IPieDataSet dataSet = ((PieChart) this.chart).getData().getDataSet();
    Entry entryForIndex = dataSet.getEntryForIndex(index);
    return new Highlight(index, entryForIndex.getY(), x, y, 0, dataSet.getAxisDependency());
  }
}
