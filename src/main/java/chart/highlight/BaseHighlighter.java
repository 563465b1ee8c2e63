package chart.highlight;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.b_2;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHighlighter implements Highlighter {
  protected b_2 chart;
  protected List highlights = new ArrayList();

  public BaseHighlighter(b_2 chart) {
    this.chart = chart;
  }

  protected abstract Highlight createHighlight(int index, float x, float y);

  @Override // chart.highlight.Highlighter
  public Highlight getHighlight(float x, float y) {
    if (this.chart.q(x, y) > this.chart.getRadius()) {
      return null;
    }
    float angle = this.chart.r(x, y);
    b_2 base = this.chart;
    if (base instanceof PieChart) {
      angle /= ((PieChart) base).getAnimator().c();
    }
    int index = this.chart.s(angle);
    if (index < 0 || index >= this.chart.getData().k().J()) {
      return null;
    }
    return createHighlight(index, x, y);
  }
}
