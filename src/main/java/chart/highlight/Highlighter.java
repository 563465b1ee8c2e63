package chart.highlight;

/**
 * Finds the value shown at a touch point of a chart.
 */
public interface Highlighter {

    Highlight getHighlight(float x, float y);
}
