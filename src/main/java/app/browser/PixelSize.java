package app.browser;

import android.content.res.Resources;

import app.common.ThumbnailSize;

/**
 * Mutable pixel width and height with value equality and scaling that returns new objects.
 */
public class PixelSize {
  private int width;
  private int height;
  
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PixelSize)) return false;
    PixelSize px = (PixelSize)o;
    return width == px.width && height == px.height;
  }
  
  @Override
  public int hashCode() {
    // Combines both sides with factor 31: a 100x50 size hashes to 3100 + 50 = 3150.
    return (31 * width) + height;
  }
  
  public PixelSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
  
  /**
   * Resolves the thumbnail size into pixels for the given resources.
   */
  public PixelSize(Resources res, ThumbnailSize size) {
    this.width = size.getWidthPx(res);
    this.height = size.getHeightPx(res);
  }
  
  public PixelSize scaleUniform(float ratio) {
    return scale(ratio, ratio);
  }
  
  public PixelSize scale(float ratioW, float ratioH) {
    // Returns a new size and leaves this one unchanged; each side rounds to nearest, so 101x51
    // scaled by 0.5 gives 51x26.
    return new PixelSize(Math.round(ratioW * width), Math.round(ratioH * height));
  }
  
  public int getHeight() {
    return height;
  }
  public int getWidth() {
    return width;
  }
  public void setHeight(int height) {
    this.height = height;
  }
  
  public void setWidth(int width) {
    this.width = width;
  }
  
  @Override
  public String toString() {
    return "" + width + "x" + height;
  }
}
