package chart.highlight;

import com.github.mikephil.charting.charts.PieChart;

public class PieHighlighter extends BaseHighlighter {
  public PieHighlighter(PieChart pieChart) {
    super(pieChart);
  }

  @Override // chart.highlight.BaseHighlighter
  protected Highlight createHighlight(int index, float x, float y) {
    q1.a_2 dataSet = ((n1.e_2) ((PieChart) this.chart).getData()).r();
    n1.b_2 entryForIndex = dataSet.n(index);
    return new Highlight(index, entryForIndex.c(), x, y, 0, dataSet.I());
  }
}
