package ui.layout;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Holds the content size and the bounds rectangle placed inside it.
 *
 */
public class Viewport {

  protected final Matrix matrix = new Matrix();

  protected RectF bounds = new RectF();

  protected float contentWidth = 0;
  protected float contentHeight = 0;

  private float scale = 1.0f;
  private float maxScale = Float.MAX_VALUE;
  private float minScale = 1.0f;
  private float fitScale = Float.MAX_VALUE;
  private float zoomStep = 1.0f;
  private float zoomFactor = 1;
  private float offsetLeft = 0.f;
  private float offsetTop = 0.f;
  private float offsetRight = 0.f;
  private float offsetBottom = 0.f;
  protected float[] matrixValues = new float[9];
  protected Matrix savedMatrix = new Matrix();

  protected final float[] tempValues = new float[9];

  /**
   * The insets are read before the size changes. For example, width 100 with right 90 gives a
   * right inset of 10, so a new width of 200 puts right at 190. Reading them after the assignment
   * would measure against the new size.
   */
  public void setContentSize(float contentWidth, float contentHeight) {
    float left = getLeftEdge();
    float top = getTopEdge();
    float right = getRightOverflow();
    float bottom = getBottomOverflow();
    this.contentHeight = contentHeight;
    this.contentWidth = contentWidth;
    setBounds(left, top, right, bottom);
  }

  public float getBottom() {
    return bounds.bottom;
  }

  public float getLeft() {
    return bounds.left;
  }

  public float getRight() {
    return bounds.right;
  }

  public float getTop() {
    return bounds.top;
  }

  public float getWidth() {
    return bounds.width();
  }

  public float getContentHeight() {
    return contentHeight;
  }

  public float getContentWidth() {
    return contentWidth;
  }

  public PointF getCenter() {
    // Returns a pooled PointF, which the caller may recycle.
    return PointF.obtain(bounds.centerX(), bounds.centerY());
  }

  public RectF getBounds() {
    // Returns the live rectangle, so changing it changes this viewport.
    return bounds;
  }

  public float getMinDimension() {
    return Math.min(bounds.width(), bounds.height());
  }

  /**
   * Returns the distance between the bottom of the bounds and the content height.
   */
  public float getBottomOverflow() {

    return contentHeight - bounds.bottom;
  }

  /**
   * Returns the left edge of the bounds.
   */
  public float getLeftEdge() {

    return bounds.left;
  }

  /**
   * Returns the distance between the right of the bounds and the content width.
   */
  public float getRightOverflow() {

    return contentWidth - bounds.right;
  }

  /**
   * Returns the top edge of the bounds.
   */
  public float getTopEdge() {

    return bounds.top;
  }

  /**
   * Sets the bounds from the given insets of the content area.
   */
  public void setBounds(float left, float top, float right, float bottom) {
    // Left and top are absolute, while right and bottom are distances in from the content's far
    // edges.
    bounds.set(left, top, contentWidth - right, contentHeight - bottom);
  }

}
