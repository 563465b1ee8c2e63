/*
 * Single-method listener that receives an on or off state.
 */
package app.model;

public interface BooleanCallback {
    public void onToggle(boolean isToggled);
}
