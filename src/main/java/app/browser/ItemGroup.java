/*
 * Holds an optional title and a mutable list of menu entries; getChildren returns the list itself,
 * so callers fill the group through it.
 */
package app.browser;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
  private final List<MenuEntry> children = new ArrayList();
  private String title;
  
  public ItemGroup() {
  }
  
  public ItemGroup(String title) {
    this.title = title;
  }
  
  public List<MenuEntry> getChildren() {
    return children;
  }
  
  public String getTitle() {
    return title;
  }
}
