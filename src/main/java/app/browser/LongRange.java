/*
 * Immutable pair of long bounds, stored as given without any ordering check.
 */
package app.browser;

public class LongRange {
  public final long min;
  public final long max;
  
  public LongRange(long min, long max) {
    this.min = min;
    this.max = max;
  }
}
