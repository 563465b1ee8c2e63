package app.browser;

import android.graphics.drawable.BitmapDrawable;

import app.common.ThumbnailSize;

/**
 * Pairs a bitmap drawable with the thumbnail size it belongs to; both fields are public and can be
 * reassigned.
 */
public class SizedDrawable {
  
  public ThumbnailSize size;
  public BitmapDrawable drawable;
  
  public SizedDrawable(ThumbnailSize size, BitmapDrawable drawable) {
    this.size = size;
    this.drawable = drawable;
  }
}
