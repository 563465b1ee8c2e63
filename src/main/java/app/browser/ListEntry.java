/*
 * Holds the data for one selectable list row: icon, title, subtitle, an arbitrary tag, selected
 * and visible flags, and an optional pixel size and bounds. Setters return the entry for chaining,
 * and findSelected scans a list for the chosen row. An entry given its adapter can make that
 * adapter redraw.
 */
package app.browser;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;

import java.util.List;

public class ListEntry {
  private Drawable icon;
  private String title;
  private String subtitle;
  private Object tag;
  private boolean selected;
  /**
   * Rows start visible.
   */
  private boolean visible = true;
  private PixelSize size;
  private Rect bounds;
  private ArrayAdapter adapter;
  
  /**
   * Does nothing until setAdapter has been called.
   */
  public void refresh() {
    if (adapter != null) adapter.notifyDataSetChanged();
  }
  
  public ListEntry() {
  }
  
  public ListEntry(Drawable icon, String title, String subtitle, Object tag) {
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.tag = tag;
  }
  
  /**
   * Leaves the subtitle null.
   */
  public ListEntry(Drawable icon, String title, Object tag) {
    this(icon, title, null, tag);
  }
  
  /**
   * Leaves the icon null.
   */
  public ListEntry(String title, String subtitle, Object tag) {
    this(null, title, subtitle, tag);
  }
  
  /**
   * Returns the first selected entry in list order, or null when none is selected or the list is
   * empty; later selected entries are ignored.
   */
  public static ListEntry findSelected(List<ListEntry> entries) {
    for (int i = 0; i < entries.size(); i++) {
      ListEntry en = entries.get(i);
      if (en.isSelected()) return en;
    }
    return null;
  }
  
  public Drawable getIcon() {
    return icon;
  }
  
  public PixelSize getSize() {
    return size;
  }
  
  public Rect getBounds() {
    return bounds;
  }
  
  public Object getTag() {
    return tag;
  }
  
  public String getTitle() {
    return title;
  }
  
  public String getSubtitle() {
    return subtitle;
  }
  
  public boolean isVisible() {
    return visible;
  }
  
  public boolean isSelected() {
    return selected;
  }
  
  public void setAdapter(ArrayAdapter adapter) {
    this.adapter = adapter;
  }
  
  public ListEntry setIcon(Drawable icon) {
    this.icon = icon;
    return this;
  }
  
  public ListEntry setSize(PixelSize size) {
    this.size = size;
    return this;
  }
  
  public ListEntry setBounds(Rect bounds) {
    this.bounds = bounds;
    return this;
  }
  
  public ListEntry setTag(Object tag) {
    this.tag = tag;
    return this;
  }
  
  public ListEntry setSelected(boolean selected) {
    this.selected = selected;
    return this;
  }
  
  public ListEntry setTitle(String title) {
    this.title = title;
    return this;
  }
}
