/*
 * Collects values of any type under a fixed name.
 */
package app.browser;

import java.util.ArrayList;
import java.util.List;

public class NamedValues<T> {
  private final List<T> values = new ArrayList();
  private final String name;
  
  public NamedValues(String name) {
    this.name = name;
  }
  
  public void addValue(T value) {
    this.values.add(value);
  }
  
  public String[] toArray() {
    // Copies the values into a String array; if any value is not a String this throws
    // ArrayStoreException.
    return values.toArray(new String[0]);
  }
  
  public String getName() {
    return name;
  }
  
  public boolean isEmpty() {
    return values.isEmpty();
  }
}
