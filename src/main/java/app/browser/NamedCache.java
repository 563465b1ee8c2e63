/*
 * Pairs a name with a cached bitmap; both are set at construction and never change.
 */
package app.browser;

public class NamedCache {
  private String name;
  private CachedBitmap cachedBitmap;
  
  public NamedCache(String name, CachedBitmap cachedBitmap) {
    this.name = name;
    this.cachedBitmap = cachedBitmap;
  }
  
  public String getName() {
    return name;
  }
  
  public CachedBitmap getCachedBitmap() {
    return cachedBitmap;
  }
}
