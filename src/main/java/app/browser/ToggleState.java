/*
 * A mutable on/off flag that starts off; the FileEntry listing loops stop once it is enabled.
 */
package app.browser;

public class ToggleState {
  private boolean enabled;
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
}
