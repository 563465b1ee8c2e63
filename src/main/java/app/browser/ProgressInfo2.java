package app.browser;

/**
 * Caption of one item of a running operation: its title (the name or source path of the item) and
 * the path it is written to, which progress dialogs and notifications show as their second line.
 */
public class ProgressInfo2 {
  private final String title;
  private final String path;
  
  public ProgressInfo2(String title, String path) {
    this.title = title;
    this.path = path;
  }
  
  public String getTitle() {
    return title;
  }
  
  public String getPath() {
    return path;
  }
  
  @Override
  public String toString() {
    return title + " -> " + path;
  }
}
