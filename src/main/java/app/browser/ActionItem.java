/*
 * Holds what one action row shows: start and end icons, title, subtitle, detail text and a click
 * listener kept as its result. The two setters and withEndIconAndResult return the item itself so
 * calls can be chained. Once given its list adapter through setAdapter, an item can ask that
 * adapter to redraw after a change.
 */
package app.browser;

import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;

import app.files2.DebouncedClickListener;

public class ActionItem {
  private Drawable startIcon;
  private Drawable endIcon;
  private String title;
  private String subtitle;
  private String detail;
  private DebouncedClickListener result;
  private ArrayAdapter adapter;
  
  public ActionItem() {
  }
  
  /**
   * Does nothing until setAdapter has been called; after that it makes the adapter redraw its
   * rows.
   */
  public void refresh() {
    if (adapter != null) adapter.notifyDataSetChanged();
  }
  
  /**
   * Clears any detail text while setting the end icon and listener, and returns this item for
   * chaining.
   */
  public ActionItem withEndIconAndResult(Drawable endIcon, DebouncedClickListener result) {
    this.detail = null;
    this.endIcon = endIcon;
    this.result = result;
    return this;
  }
  
  public ActionItem(Drawable icon, String title, String subtitle, Drawable endIcon) {
    this.startIcon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.endIcon = endIcon;
  }
  
  /**
   * Leaves both icons null.
   */
  public ActionItem(String title, String subtitle) {
    this(null, title, subtitle, null);
  }
  public Drawable getEndIcon() {
    return endIcon;
  }
  public DebouncedClickListener getResult() {
    return result;
  }
  public String getDetail() {
    return detail;
  }
  public ArrayAdapter getAdapter() {
    return adapter;
  }
  public Drawable getStartIcon() {
    return startIcon;
  }
  public String getTitle() {
    return title;
  }
  public String getSubtitle() {
    return subtitle;
  }
  public void setAdapter(ArrayAdapter adapter) {
    this.adapter = adapter;
  }
  
  public ActionItem setTitle(String title) {
    this.title = title;
    return this;
  }
  
  public ActionItem setSubtitle(String subtitle) {
    this.subtitle = subtitle;
    return this;
  }
}
