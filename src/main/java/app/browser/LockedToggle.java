package app.browser;

public class LockedToggle extends ToggleState {
  
  /**
   * A final no-op, so no caller can set or clear the state through it.
   */
  @Override
  public final void setEnabled(boolean enabled) {
  }
  
  /**
   * Sets the state to enabled; setEnabled can't change it afterwards.
   */
  public void forceEnabled() {
    super.setEnabled(true);
  }
}
