/*
 * An item group that also holds a list of cell strings and a column count fixed at construction; a
 * count below 1 throws IllegalArgumentException.
 */
package app.browser;

import java.util.ArrayList;
import java.util.List;

public class GridGroup extends ItemGroup {
  private final List<String> cells = new ArrayList();
  private int columnCount;
  
  public GridGroup(int columnCount) {
    this(null, columnCount);
  }
  
  public GridGroup(String title, int columnCount) {
    super(title);
    this.columnCount = columnCount;
    if (columnCount < 1) {
      throw new IllegalArgumentException("Invalid column number: " + columnCount);
    }
  }
  
  public int getColumnCount() {
    return columnCount;
  }
  
  /**
   * Returns the live list, so callers add cells to it directly.
   */
  public List<String> getCells() {
    return cells;
  }
}
