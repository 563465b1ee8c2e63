/*
 * Describes one menu row: icon, title, optional subtitle, the Action to run, and checked and
 * enabled flags. Entries start enabled and unchecked, and each setter returns the entry so a row
 * can be set up in one chained expression.
 */
package app.browser;

import android.graphics.drawable.Drawable;

import app.common.Action;

public class MenuEntry {
  private Drawable icon;
  private String title;
  private String subtitle;
  private Action action;
  private boolean checked;
  private boolean enabled = true;
  
  public MenuEntry() {
  }
  
  /**
   * The subtitle stays null until setSubtitle is called.
   */
  public MenuEntry(Drawable icon, String title, Action action) {
    this.icon = icon;
    this.title = title;
    this.action = action;
  }
  
  public Action getAction() {
    return action;
  }
  
  public String getSubtitle() {
    return subtitle;
  }
  
  public Drawable getIcon() {
    return icon;
  }
  
  public String getTitle() {
    return title;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public boolean isChecked() {
    return checked;
  }
  
  public MenuEntry setAction(Action action) {
    this.action = action;
    return this;
  }
  
  public MenuEntry setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }
  
  public MenuEntry setSubtitle(String subtitle) {
    this.subtitle = subtitle;
    return this;
  }
  
  public MenuEntry setIcon(Drawable icon) {
    this.icon = icon;
    return this;
  }
  
  public MenuEntry setChecked(boolean checked) {
    this.checked = checked;
    return this;
  }
  
  public MenuEntry setTitle(String title) {
    this.title = title;
    return this;
  }
}
