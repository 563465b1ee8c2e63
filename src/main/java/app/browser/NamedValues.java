package app.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * Named list kept in insertion order; duplicates and nulls are kept.
 */
public class NamedValues {
  private final List<String> values = new ArrayList();
  private final String name;
  
  public NamedValues(String name) {
    this.name = name;
  }
  
  public void addValue(String value) {
    this.values.add(value);
  }
  
  /**
   * Returns a new array on each call.
   */
  public String[] toArray() {
    return values.toArray(new String[0]);
  }
  
  public String getName() {
    return name;
  }
  
  public boolean isEmpty() {
    return values.isEmpty();
  }
}
